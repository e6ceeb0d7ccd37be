/*
 * Calendar event activity read from JSON with its start and end times, all-day flag and location.
 */
package com.evrinex.sdk.model.entities.activity;

import com.evrinex.helpers.model.entities.EntityInitFullyFromJsonFieldInCursor;
import com.fasterxml.jackson.annotation.JsonProperty;

@EntityInitFullyFromJsonFieldInCursor
public class EventAct extends ActivityEntity {

    /**
     * Has no column binding of its own and is filled only from JSON.
     */
    public String description;

    @JsonProperty("start_time_ms")
    public Long startTimeMs;

    @JsonProperty("end_time_ms")

    public Long endTimeMs;

    @JsonProperty("is_all_day")
    public Boolean isAllDay;

    @JsonProperty("location")
    public String location;

    @Override
    public String getEntityType() {
        return ACTIVITY_TYPE_EVENT;
    }
}
