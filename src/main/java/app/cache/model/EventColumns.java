/*
 * Parent of EventDao; its static block lists the Events column names in a local array.
 */
package app.cache.model;

import android.provider.BaseColumns;

public class EventColumns implements BaseColumns {
    static {
        final String[] allColumns = {"event_id", "creation_date", "message"};
    }
}
