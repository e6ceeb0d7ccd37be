/*
 * Reply from an external login: the external_token string plus the actions node, which is kept
 * only as its JSON text.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * External login response
 */
public class ExternalLoginResponse extends BaseResponse implements Serializable {

	@JsonProperty("external_token")
	public String externalToken;

	@JsonIgnore
	public String actionsJson;

	@SuppressWarnings("unused")
	@JsonSetter("actions")
	public void setActions(JsonNode actions) {
		// A null node leaves actionsJson as it was, which is null on a freshly parsed object.
		if (actions != null) {
			actionsJson = actions.toString();
		}
	}
}
