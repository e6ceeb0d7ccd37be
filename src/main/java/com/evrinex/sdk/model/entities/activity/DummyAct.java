/*
 * Fallback subtype that Jackson uses for activity types it has no mapping for; it reports "99" and
 * is never clickable.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;

/**
 * Dummy Activity for mapping unspecified activity types.
 */
@EntityInitFullyFromJsonFieldInCursor
public class DummyAct extends ActivityEntity{
    public static final long serialVersionUID = 516469716775107573L;

    @Override
    public String getEntityType() {
        return ACTIVITY_TYPE_DUMMY;
    }
    @Override
    public boolean isClickable() {
        return false;
    }
}
