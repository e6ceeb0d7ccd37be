/*
 * Binds the body views of an event row: the calendar month and day boxes, the subject, the
 * description, the location and the time. Each is a TextView with @BindView, next to the shared
 * fields inherited from BaseActivityHolder.
 */
package app.activities.holder;

import android.widget.TextView;

import app.ui.list.binding.BindView;

import com.evrinex.bim360team.R;

public class EventActivityHolder extends BaseActivityHolder {

    /**
     * The month and day are separate text views, which lets the calendar box show each part on its
     * own.
     */
    @BindView(resId = R.id.activity_event_calendar_month)
    public TextView calendarMonth;
    @BindView(resId = R.id.activity_event_calendar_day)
    public TextView calendarDay;
    @BindView(resId = R.id.item_list_activities_event_subject)
    public TextView subject;
    @BindView(resId = R.id.item_list_activities_event_description)
    public TextView description;
    @BindView(resId = R.id.item_list_activities_event_location)
    public TextView location;
    @BindView(resId = R.id.item_list_activities_event_time)
    public TextView time;
}
