/*
 * Reply giving a login URL and its request_token. The actions node is kept as raw JSON text in the
 * actions field and is not parsed here.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class LoginUrlResponse extends BaseResponse implements Serializable {

    @JsonProperty("url")
    public String url;
    @JsonProperty("request_token")
    public String requestToken;
    @JsonIgnore
    public String actions;
	public static final long serialVersionUID = 7952251483676484033L;

	@SuppressWarnings("unused")
	@JsonSetter("actions")
	public void setActions(JsonNode root) {
		// A null node leaves actions unchanged.
		if (root != null) {
			actions = root.toString();
		}
	}
}
