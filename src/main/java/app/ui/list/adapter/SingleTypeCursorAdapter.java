package app.ui.list.adapter;

import android.content.Context;
import android.database.Cursor;

import app.ui.list.binding.ItemDefinition;

/**
 * Cursor adapter that handles a single view type.
 */
public class SingleTypeCursorAdapter extends BaseCursorAdapter {
    public final ItemDefinition definition;

    /**
     * Constructor.
     *
     * @param context    The context
     * @param definition The {@link ItemDefinition} class instance to be used when inflating the views.
     */
    public SingleTypeCursorAdapter(Context context, ItemDefinition definition) {
        super(context);
        this.definition = definition;
    }

    @Override
    public ItemDefinition getDefinition(Cursor cursor) {
        // Every row uses this one definition, so inflation and binding always agree on the holder
        // class.
        return definition;
    }
}
