/*
 * Wiki activity that holds a URL and content text and exposes the "content" action from the shared
 * actions cache.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.evrinex.sdk.model.entities.NovaActions;

@EntityInitFullyFromJsonFieldInCursor
public class WikiAct extends ActivityEntity {

    public static final long serialVersionUID = -7613456454879303865L;

    public String url;
    public String content;

    @Override
    public String getEntityType() {
        return ACTIVITY_TYPE_WIKI;
    }

    public NovaActions.NovaSingleAction getContentAction() {
        // Returns whatever NovaActions gives for a missing content action, so callers must check
        // the result.
        return getNovaActions().getActionByActionName(NovaActions.NovaActionsEnum.content);
    }
}
