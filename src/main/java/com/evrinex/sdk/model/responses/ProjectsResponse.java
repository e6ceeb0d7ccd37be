/*
 * Paginated response whose items are project entities; all paging behaviour comes from
 * PaginatedResponse.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.sdk.model.entities.ProjectEntity;

import app.service.response.pagination.PaginatedResponse;

public class ProjectsResponse extends PaginatedResponse<ProjectEntity> {
}
