/*
 * Reply with a version string and a nodes node that is kept as trimmed JSON text. NODES names the
 * JSON key the setter is bound to.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

public class NodeResponse extends BaseResponse {
	public static final String NODES = "nodes";
	
	@JsonIgnore
    public String nodes;
	public String version;

    @JsonSetter(NODES)
	public void setNodes(JsonNode node) {
		// A null node leaves nodes unchanged.
		if (node != null) {
			nodes = node.toString().trim();
		}
	} 
}
