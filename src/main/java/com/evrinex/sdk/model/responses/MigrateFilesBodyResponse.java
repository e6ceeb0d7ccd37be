/*
 * Body of a file migration reply: the list of migrated items, each mapping an old id to a new one.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class MigrateFilesBodyResponse extends BaseResponse implements Serializable {
    public ArrayList<MigrateFileItemResponse> items;
}
