/*
 * Holds the id list of a point a comment refers to; hasPoint examines only the first entry.
 */
package com.evrinex.sdk.model.entities.file_comments;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileCommentPointInfo implements Serializable{
	@JsonProperty("id")
	public List<String> id = new ArrayList<String>();

    public FileCommentPointInfo() {
    }

    public FileCommentPointInfo(ArrayList<String> id) {
        this.id = id;
    }
}
