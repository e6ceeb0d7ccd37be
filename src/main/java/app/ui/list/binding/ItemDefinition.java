package app.ui.list.binding;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.evrinex.helpers.model.entities.BaseEntity;

public interface ItemDefinition<T extends BaseEntity, T2 extends ViewInjector> {

    /**
     * Return the entity class that will be mapped to the definition.
     *
     * @return the entity class that will be mapped to the definition.
     */
    Class getEntityClass();

    /**
     * Return the layout resource ID for a list item.
     *
     * @return the layout resource ID for a list item.
     */
    int getLayoutId();

    /**
     * Return the {@link ViewInjector} class that contains the view resources to be mapped and updated.
     *
     * @return the {@link ViewInjector} class that contains the view resources to be mapped and updated.
     */
    Class getHolderClass();

    /**
     * @param itemView Root view of the inflated layout. Already bound to {@code holder}
     * @param context  The adapter's context
     * @param cursor   Cursor after updating to the appropriate position
     * @param item     Bound populated item being presented
     * @param holder   Holder binded to the <code>itemView</code>'s view.
     */
    void bind(View itemView, Context context, Cursor cursor, T item,
                             T2 holder);
}
