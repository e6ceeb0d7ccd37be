/*
 * Reply for a single activity: the ActivityEntity under activity_info and the participating users
 * under users_info, both bound by key.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.activity.ActivityEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ActivityResponse extends BaseResponse implements Serializable {

	public static final long serialVersionUID = -367947334310L;

	/**
	 * Same key as in ActivitiesResponse, but here it is bound to one entity rather than a page.
	 */
	@JsonProperty("activity_info")
	public ActivityEntity activityInfo;

	/**
	 * List of users that participated in the activity
	 */
	@JsonProperty("users_info")
	public BaseApiEntitiesList<UserInfoEntity> userInfo;
	
}
