/*
 * Reply holding a file's comments as a list of FileCommentEntity; Jackson binds the comments key
 * by the field name.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.io.Serializable;

public class FileCommentsResponse extends BaseResponse implements Serializable {


	public static final long serialVersionUID = 2601114509508630574L;
	
	public BaseApiEntitiesList<FileCommentEntity> comments;
}
