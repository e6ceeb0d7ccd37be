/*
 * Paginated list of storage entities, made Serializable with a fixed serialVersionUID so that
 * previously serialized instances still deserialize.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.sdk.model.entities.StorageEntity;

import app.service.response.pagination.PaginatedResponse;

import java.io.Serializable;

public class StorageResponse extends PaginatedResponse<StorageEntity> implements Serializable {
    public static final long serialVersionUID = -367947639986281910L;
}
