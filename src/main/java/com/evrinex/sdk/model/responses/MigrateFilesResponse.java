/*
 * Outer migration reply whose body field holds the list of migrated items.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;

import java.io.Serializable;

public class MigrateFilesResponse extends BaseResponse implements Serializable{
    public MigrateFilesBodyResponse body;
}
