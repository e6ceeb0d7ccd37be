/*
 * Handles a click by working out when the next health check should happen and storing that time as
 * an ISO 8601 string under HEALTH_NEXT_SCHEDULED_TIME in the owner's preferences.
 */
package app.analytics;

import android.view.View;

import com.evrinex.a360.model.HealthStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.prefs.PreferenceStore;
import app.ui.util.ViewUtils;

public class HealthScheduleClickListener implements android.view.View.OnClickListener {

    public final PreferenceStore owner;

    public final HealthStatus healthStatus;

    public HealthScheduleClickListener(PreferenceStore owner, HealthStatus healthStatus) {
        this.owner = owner;
        this.healthStatus = healthStatus;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore owner = this.owner;
        HealthStatus healthStatus = this.healthStatus;

        // Without an owner, a status or either of its bounds, nothing is stored.
        if (owner == null || healthStatus == null || healthStatus.startTime == null || healthStatus.endTime == null) {
            return;
        }

        // before the status period starts, the next check is at the coming midnight; otherwise at its end
        Date currentTime = new Date();
        Date newDate;
        if (currentTime.before(healthStatus.startTime)) {
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(currentTime);
            // Adding a day and then zeroing the hour, minute and second gives the start of the
            // next calendar day; at 15:42:10, for example, it yields 00:00:00 of the following
            // day. Milliseconds are not cleared and keep the current value.
            myCal.setTimeInMillis(myCal.getTimeInMillis() + TimeUnit.DAYS.toMillis(1));
            myCal.set(Calendar.HOUR_OF_DAY, 0);
            myCal.set(Calendar.MINUTE, 0);
            myCal.set(Calendar.SECOND, 0);
            newDate = myCal.getTime();
        } else {
            // Used from the start time onward, even when endTime has already passed.
            newDate = healthStatus.endTime;
        }

        String newISOString = ViewUtils.formatIso8601(newDate);
        // apply() commits the edit to memory at once and writes it to disk asynchronously.
        owner.prefs.edit().putString("HEALTH_NEXT_SCHEDULED_TIME", newISOString).apply();
    }
}
