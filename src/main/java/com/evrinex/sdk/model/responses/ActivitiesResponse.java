/*
 * Reply holding one page of activities together with the users who took part in them. By
 * implementing PaginationAware it hands its activity_info page to pagination code, so that page
 * can be read like any other paginated response.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.service.response.pagination.PaginatedResponse;
import app.service.response.pagination.PaginationAware;

import java.io.Serializable;

public class ActivitiesResponse extends BaseResponse implements Serializable, PaginationAware {
	
	public static final long serialVersionUID = -36794733331910L;

	@JsonProperty("activity_info")
	public ActivitiesInfo activityInfo;

	/**
	 * List of users that participated in the activity
	 */
	@JsonProperty("users_info")
	public BaseApiEntitiesList<UserInfoEntity> userInfo;

	/**
	 * Returns the activity page itself, or null when activity_info was absent from the JSON.
	 */
	@Override
	public PaginatedResponse getPaginationResponse() {
		return activityInfo;
	}
}
