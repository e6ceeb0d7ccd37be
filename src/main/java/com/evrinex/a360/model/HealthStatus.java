/*
 * Turns a health-status JSON string into typed fields. parseHealthStatus parses through
 * HealthStatusModel, then convertHealthModel maps the badge text to Status and the ISO 8601
 * strings to Dates. If parsing yields no model, every field keeps its previous value.
 */
package com.evrinex.a360.model;

import app.ui.util.ViewUtils;

import java.util.Date;

public class HealthStatus {

    public enum Status {
        eUp, eDown, eDegraded
    };

    public Status statusBadge;

    public String statusNote;

    public Date lastUpdateTime;

    public Date startTime;

    public Date endTime;

    private void convertHealthModel(final HealthStatusModel model) {

        if (model == null) {
            return;
        }
        statusBadge = getStatusFromString(model.statusBadge);
        statusNote = model.statusNote;

        lastUpdateTime = ViewUtils.parseIso8601(model.lastUpdateTime);

        // Maintenance times change only when the response includes that block; otherwise earlier
        // values remain.
        if (model.upcomingMaintenance != null) {
            startTime = ViewUtils.parseIso8601(model.upcomingMaintenance.startTime);
            endTime = ViewUtils.parseIso8601(model.upcomingMaintenance.endTime);
        }
    }

    /**
     * Matches text case-insensitively, so "DOWN" gives eDown. Null or any other text gives null,
     * leaving statusBadge null.
     */
    private Status getStatusFromString(String str) {
        Status retVal = null;

        if (str != null) {
            if (str.equalsIgnoreCase("Operational")) {
                retVal = Status.eUp;
            }
            else if (str.equalsIgnoreCase("Degraded")) {
                retVal = Status.eDegraded;
            }
            else if (str.equalsIgnoreCase("Down")) {
                retVal = Status.eDown;
            }
        }

        return retVal;
    }

    public void parseHealthStatus(final String healthStatusString) {

        final HealthStatusModel healthStatusModel = HealthStatusModel.parseHealthStatusResponse(healthStatusString);
        convertHealthModel(healthStatusModel);
    }

}
