package app.viewer;

import android.view.View;

import com.evrinex.helpers.model.entities.BaseEntity;

/**
 * The clicked entity's id, the entity and the view arrive together in one call.
 */
public interface EntityClickListener {
    void onEntityClick(long id, BaseEntity entity, View v);

    /**
     * The entity's details were asked for (a part's properties).
     */
    void onEntityClicked(BaseEntity entity);

    /**
     * The entity's actions menu was asked for, to be shown at anchor.
     */
    void showActionsMenu(Long id, BaseEntity entity, View anchor);
}
