/*
 * Captures the external service data object of a refresh response as raw JSON text, without
 * mapping it to a type.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

public class RefreshUrlResponse extends BaseResponse implements Serializable {

    /**
     * Usable as an annotation value because a final String field initialized with a literal is a
     * constant expression, even though it is not static.
     */
    public final String EXTERNAL_SERVICE_DATA = "external_service_data";

    @JsonIgnore
    public String downloadFileDataRaw;

    @JsonSetter(EXTERNAL_SERVICE_DATA)
    public void setDownloadFileDataRaw(JsonNode data) {
        if (data != null) {
            downloadFileDataRaw = data.toString();
        }
    }
}
