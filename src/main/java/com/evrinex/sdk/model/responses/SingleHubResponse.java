/*
 * Wraps one hub entity read from the hub_info key; the fixed serialVersionUID keeps Java
 * serialization stable while the class changes compatibly.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.evrinex.sdk.model.entities.HubEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SingleHubResponse extends BaseResponse implements Serializable {

    @JsonProperty("hub_info")
    public HubEntity hubEntity;
    public static final long serialVersionUID = 3068822261162727701L;
}
