/*
 * One migrated item, mapping its old id to its new id, with the actions node stored as raw JSON
 * text.
 */
package com.evrinex.sdk.model.responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class MigrateFileItemResponse implements Serializable {
	/**
	 * old_id and new_id are bound by key, and either stays null if its key is absent.
	 */
	@JsonProperty("old_id")
	public String oldId;
	@JsonProperty("new_id")
	public String newId;

	@JsonIgnore
	public String actionsJson;

	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		actionsJson = actions.toString();
	}
}
