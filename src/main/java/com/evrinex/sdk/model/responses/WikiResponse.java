/*
 * Paginated wiki entries, extended with a list of user info entities that Jackson reads from the
 * users_info key alongside the page.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.WikiEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.service.response.pagination.PaginatedResponse;

public class WikiResponse extends PaginatedResponse<WikiEntity> {

    @JsonProperty("users_info")
    public BaseApiEntitiesList<UserInfoEntity> userInfo;
}
