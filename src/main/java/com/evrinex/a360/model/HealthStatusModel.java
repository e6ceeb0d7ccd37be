/*
 * Jackson-bound shape of a health-status response, with an optional nested maintenance window.
 * parseHealthStatusResponse maps JSON text onto it and returns null when parsing fails.
 */
package com.evrinex.a360.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

public class HealthStatusModel {

    @JsonProperty("name")
    public String name;

    @JsonProperty("statusBadge")
    public String statusBadge;

    @JsonProperty("statusNote")
    public String statusNote;

    @JsonProperty("lastUpdateTime")
    public String lastUpdateTime;

    @JsonProperty("sinceTime")
    public String sinceTime;

    @JsonProperty("upcomingMaintenance")
    public UpcomingMaintenance upcomingMaintenance;

    public class UpcomingMaintenance {

        @JsonProperty("startTime")
        public String startTime;

        @JsonProperty("endTime")
        public String endTime;
    }

    /**
     * Exceptions are printed, not rethrown. With default ObjectMapper settings, a JSON field not
     * declared here makes parsing fail, and the result is null.
     */
    public static HealthStatusModel parseHealthStatusResponse(final String responseData) {
        HealthStatusModel model = null;
        try {
            final ObjectMapper mapper = new ObjectMapper();
            model = mapper.readValue(responseData, HealthStatusModel.class);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
