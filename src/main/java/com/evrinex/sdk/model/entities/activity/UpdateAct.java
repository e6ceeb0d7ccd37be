/*
 * Update activity with no fields of its own; it is never clickable.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;

@EntityInitFullyFromJsonFieldInCursor
public class UpdateAct extends ActivityEntity {
    public static final long serialVersionUID = 6428669024502450139L;

    @Override
    public String getEntityType() {
        return ACTIVITY_TYPE_UPDATE;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

}
