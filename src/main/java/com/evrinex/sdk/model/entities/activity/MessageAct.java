/*
 * Plain message activity whose text is held in body.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;

@EntityInitFullyFromJsonFieldInCursor
public class MessageAct extends ActivityEntity {

    public String body;

    @Override
    public String getEntityType() {
        return ACTIVITY_TYPE_MESSAGE;
    }
}
