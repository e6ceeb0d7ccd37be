package app.ui.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.widget.CursorAdapter;

import com.evrinex.helpers.model.entities.BaseEntity;

import app.prefs.ViewIds;

import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

/**
 * Cursor adapter that delegates inflating and binding of each row to an {@link ItemDefinition}.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    /**
     * Constructor.
     *
     * @param context The context
     */
    public BaseCursorAdapter(final Context context) {
        // Constructed with a null cursor and flags 0.
        super(context, null, 0);
    }

    // Binds the current cursor row to the view through its definition and stored holder
    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Resolved again on every bind. It must match the definition used when this view was
        // inflated, or bind gets a holder of another class.
        ItemDefinition definition = getDefinition(cursor);
        // A new entity is built from the current row on each bind. The holder is null if bindViews
        // failed when the view was inflated.
        definition.bind(v, context, cursor,
                (BaseEntity) BaseEntity.createFromCursor(definition.getEntityClass(), cursor),
                (ViewInjector) v.getTag(ViewIds.TAG_VIEW_HOLDER)
        );
    }

    // Inflates the row layout and stores its holder as a tag
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ItemDefinition definition = getDefinition(cursor);
        // With attachToRoot false, the parent only supplies layout params; the view is not added
        // to it here.
        View item = LayoutInflater.from(parent.getContext()).inflate(
                definition.getLayoutId(),
                parent, false);
        item.setTag(ViewIds.TAG_VIEW_HOLDER, ViewInjector.bindViews(definition.getHolderClass(), item));
        return item;

    }

    /**
     * Return the {@link ItemDefinition} to be used for the current row of the {@link Cursor}.
     *
     * @param cursor The data cursor
     * @return the {@link ItemDefinition} of the current item.
     */
    public abstract ItemDefinition getDefinition(Cursor cursor);
}
