/*
 * Describes the model objects a comment refers to: ids plus isolated and hidden id lists, an
 * explode scale, stroke colour and path. Each entry is tagged with an object id type (LMV code 0,
 * external code 1) and a type, where TYPE_OBJECT is 0. The constructors cover a given id list, an
 * empty list with an id type, and a single external id. getObjectIdValue returns the first id, or
 * null when the list is empty or null.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileCommentObjectInfo implements Serializable{
	public static final int TYPE_OBJECT = 0;
	public static final long serialVersionUID = -2574682580689725053L;
	@JsonProperty("id")
	public List<String> id = new ArrayList<String>();
	@JsonProperty("isolated")
	public List<String> isolated = new ArrayList<String>();
	@JsonProperty("hidden")
	public List<String> hidden = new ArrayList<String>();
	@JsonProperty("explode_scale")
	public Double explodeScale = 0d;
	//TODO: improve object_id_type type
	@JsonProperty("object_id_type")
	public int objectIdType;
	@JsonProperty("type")
	public Integer type;

    @JsonProperty("stroke_color")
    public String strokeColor;

    @JsonProperty("path")
    public String path;

	public FileCommentObjectInfo() {
	}

	/**
	 * Replaces the default list with the caller's; objectIdType stays 0, the LMV code.
	 */
	public FileCommentObjectInfo(ArrayList<String> id, int type) {
		this.id = id;
		this.type = type;
	}

	public FileCommentObjectInfo(int objectIdType, int type) {
		this.objectIdType = objectIdType;
		this.type = type;
	}

	public FileCommentObjectInfo(int objectIdType, String externalId, int type) {
		this.objectIdType = objectIdType;
		// Appends to the default empty list, so the id list holds exactly this one id.
		this.id.add(externalId);
		this.type = type;
	}

	public enum CommentObjectTypeEnum {
		ID_TYPE_LMV(0), ID_TYPE_EXTERNAL(1);

		public final int code;

		CommentObjectTypeEnum(int c) {
			code = c;
		}
	}

	@JsonIgnore
	public boolean isObjectTypeExternal() {
		return this.objectIdType == CommentObjectTypeEnum.ID_TYPE_EXTERNAL.code;
	}

	@JsonIgnore
	public boolean isObjectTypeLmv() {
		return this.objectIdType == CommentObjectTypeEnum.ID_TYPE_LMV.code;
	}

	@JsonIgnore
	public String getObjectIdValue() {
		String objectIdValue = null;
		if (this.id != null && this.id.size() > 0) {
			objectIdValue = this.id.get(0);
		}
		return objectIdValue;
	}
}
