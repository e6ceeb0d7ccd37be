/*
 * Link activity holding a URL, note, description and thumbnail that are read from JSON.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;

@EntityInitFullyFromJsonFieldInCursor
public class LinkAct extends ActivityEntity {
    public String url;
    public String note;
    public String description;
    public String thumbnail;

    @Override
    public String getEntityType() {
        return ACTIVITY_TYPE_LINK;
    }
}
