/*
 * A paginated list of ActivityEntity items; all of its paging behaviour comes from
 * PaginatedResponse.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.sdk.model.entities.activity.ActivityEntity;

import app.service.response.pagination.PaginatedResponse;

public class ActivitiesInfo extends PaginatedResponse<ActivityEntity>{}
