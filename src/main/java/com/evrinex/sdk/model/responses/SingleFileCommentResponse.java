/*
 * Wraps a single file comment; with no JsonProperty, Jackson uses the field name comment_info
 * itself as the JSON key.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

import java.io.Serializable;

public class SingleFileCommentResponse extends BaseResponse implements Serializable{

    public static final long serialVersionUID = 669894146848647485L;
    public FileCommentEntity comment_info;
}
