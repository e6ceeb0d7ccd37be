/*
 * Reply that adds only the analytics_id string to the BaseResponse fields.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.model.responses.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AnalyticsResponse extends BaseResponse {

    @JsonProperty("analytics_id")
    public String analyticsId;

}
