/*
 * Base for paginated API responses. Jackson stores the raw "actions" node as a JSON string, and a
 * next page is assumed whenever that string is non-empty. PaginationAware callers get the response
 * itself.
 */
package app.service.response.pagination;

import android.text.TextUtils;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public abstract class PaginatedResponse<T extends BaseEntity> extends BaseResponse implements PaginationAware {

    /**
     * Pagination data, taken from the 'actions' node
     */
    @JsonIgnore
    public String actionsJson;

    /**
     * Entries response
     */
    public BaseApiEntitiesList<T> entries;

    @Override
    public PaginatedResponse getPaginationResponse() {
        return this;
    }

    @JsonSetter("actions")
    public void setActions(JsonNode actions) {
        // A missing or JSON-null "actions" node leaves actionsJson null, which means no next page;
        // an empty object still serializes to "{}" and counts as a next page.
        if (actions != null && !actions.isNull()) {
            actionsJson = actions.toString();
        }
    }

    public boolean isNextPageExist() {
        return !TextUtils.isEmpty(actionsJson);
    }
}
