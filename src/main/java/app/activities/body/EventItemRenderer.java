/*
 * Renders a calendar-event activity. After the shared binding it fills a calendar badge with the
 * short month name and day of month taken from the event start time. It then sets the subject,
 * description, location, and the start time as a device-relative date string.
 */
package app.activities.body;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import app.account.AppHelper;
import app.activities.ActivityClickListener;
import app.activities.holder.EventActivityHolder;

import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.activity.EventAct;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventItemRenderer extends ActivityItemRenderer<EventAct, EventActivityHolder> {

    public EventItemRenderer(ActivityClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public void prepareHolder(EventActivityHolder holder) {
        // Subject, description and location are each kept to a single line.
        ViewUtils.setSingleLine(holder.subject);
        ViewUtils.setSingleLine(holder.description);
        ViewUtils.setSingleLine(holder.location);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activities_post_body_3_event;
    }

    @Override
    public void bind(View containerView, Context context, Cursor cursor,
                     EventAct activity,
                     EventActivityHolder holder) {
        super.bind(containerView, context, cursor, activity, holder);
        Date date = new Date(activity.startTimeMs);
        // The calendar uses the default time zone, so the badge day follows the device; an event
        // starting on the 5th shows "5".
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        // The month name comes in the default locale's short form and is uppercased for the badge.
        holder.calendarMonth.setText(month.toUpperCase());
        String day = String.format("%d", cal.get(Calendar.DAY_OF_MONTH));
        holder.calendarDay.setText(day);

        holder.subject.setText(activity.subject);
        holder.description.setText(activity.description);
        holder.location.setText(activity.location);

        // This time field shows the start time, while the shared date field above shows when the
        // activity was created.
        String dateString = AppHelper.formatRelativeDateForDevice(context, activity.startTimeMs);
        holder.time.setText(dateString);

    }

    @Override
    public Class getHolderClass() {
        return EventActivityHolder.class;
    }

    @Override
    public Class getEntityClass() {
        return EventAct.class;
    }
}
