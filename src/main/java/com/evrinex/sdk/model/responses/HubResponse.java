/*
 * Reply listing hubs under hubs_info, with the actions node stored only as raw JSON text.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.entities.BaseApiEntitiesList;
import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.HubEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class HubResponse extends BaseResponse implements Serializable {

	public static final long serialVersionUID = 6942471296138165559L;

	/**
	 * Bound by key to a list of HubEntity.
	 */
	@JsonProperty("hubs_info")
	public BaseApiEntitiesList<HubEntity> hubsList;

	@JsonIgnore
	public String actionsJson;

	@SuppressWarnings("unused")
	@JsonSetter("actions")
	public void setActions(JsonNode root) {
		// A null node leaves actionsJson unchanged.
		if (root != null) {
			actionsJson = root.toString();
		}
	}
}
