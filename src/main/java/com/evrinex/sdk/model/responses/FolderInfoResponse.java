package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.FolderEntity;

import java.io.Serializable;

public class FolderInfoResponse extends BaseResponse implements Serializable {

	public static final long serialVersionUID = -3469633069879782783L;
	/**
	 * The field name doubles as the JSON key "folder_info".
	 */
	public FolderEntity folder_info;

}
