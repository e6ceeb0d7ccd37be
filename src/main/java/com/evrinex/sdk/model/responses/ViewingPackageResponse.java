/*
 * Describes a viewing package: its status, a signed URL, a size and an ETag, each bound to an
 * explicit JSON key.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ViewingPackageResponse extends BaseResponse implements Serializable {

    @JsonProperty("status")
    public String status;

    @JsonProperty("signedUrl")
    public String signedUrl;

    /**
     * Primitive long, so a missing size reads as 0.
     */
    @JsonProperty("size")
    public long size;

    @JsonProperty("eTag")
    public String eTag;
}
