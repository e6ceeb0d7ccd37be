package app.ui.list.adapter;

import android.content.Context;
import android.database.Cursor;

import app.ui.list.ViewTypeRegistry;
import app.ui.list.binding.ItemDefinition;

/**
 * Cursor adapter that dynamically changes the view type based on a column in the cursor, using the map from
 * the {@link ViewTypeRegistry#getViewTypes()} implementation.
 */
public class MappedCursorAdapter extends BaseCursorAdapter {
    public final ViewTypeRegistry registry;
    public final String columnName;

    /**
     * Constructor.
     *
     * @param context       The context
     * @param viewTypes     {@link ViewTypeRegistry} that provides the view types and the item definitions in the dataset.
     * @param typeFieldName The name of the <code>int</code> column that has the view type.
     */
    public MappedCursorAdapter(Context context, ViewTypeRegistry viewTypes, String typeFieldName) {
        super(context);
        this.registry = viewTypes;
        this.columnName = typeFieldName;
    }

    @Override
    public ItemDefinition getDefinition(Cursor cursor) {
        // getColumnIndex returns -1 when columnName is absent, so every cursor must carry that
        // column.
        int viewType = cursor.getInt(cursor.getColumnIndex(columnName));
        // The cache lives on the registry, so adapters sharing one registry fill it once and then
        // share the same map.
        if (registry.viewTypeCache == null) {
            registry.viewTypeCache = registry.getViewTypes();
        }
        // A type value with no entry in the map gives a null definition.
        return registry.viewTypeCache.get(viewType);
    }

    @Override
    public int getViewTypeCount() {
        if (registry.viewTypeCache == null) {
            registry.viewTypeCache = registry.getViewTypes();
        }
        // The raw column value is used as the view type, so keys must be 0 to size-1; for example,
        // three definitions keyed 0, 1 and 2.
        return registry.viewTypeCache.size();
    }

    /**
     * Reads the view type from a {@link Cursor}.
     *
     * @return returns the view type
     */
    public int readViewType(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    @Override
    public int getItemViewType(int position) {
        // The cast expects getItem to return the cursor positioned at that row.
        return readViewType((Cursor) getItem(position));
    }
}
