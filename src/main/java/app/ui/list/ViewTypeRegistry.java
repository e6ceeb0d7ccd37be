package app.ui.list;

import app.ui.list.binding.ItemDefinition;

import java.util.Map;

/**
     * Registry used to bind the adapter with the various list item types
     */
public abstract class ViewTypeRegistry {
    // Filled lazily by the adapters from getViewTypes()
    public Map<Integer, ItemDefinition> viewTypeCache = null;

    /**
     * Keys must match the values in the adapter's type column and run from 0 to size-1.
     */
    public abstract Map<Integer, ItemDefinition> getViewTypes();
}
