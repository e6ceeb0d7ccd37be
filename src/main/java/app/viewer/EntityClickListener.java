package app.viewer;

import android.view.View;

import com.evrinex.helpers.model.entities.BaseEntity;

/**
 * The clicked entity's id, the entity and the view arrive together in one call.
 */
public interface EntityClickListener {
    void onEntityClick(long id, BaseEntity entity, View v);
}
