/*
 * Stores, reads and removes cached analytics events in the Events table through the shared
 * CacheDatabase. saveEvent, deleteEvents, getAllEvents, getEventCount and getFirstEvent each open
 * the database, do their work and close it in finally. countEvents and cursorToEvents expect a
 * handle that is already open. Results come back as return values (null or 0 on failure) or
 * through EventDaoCallback and CacheListener, carrying AdpException codes 3002 for save, 3003 for
 * a failed delete, 3004 for a failed read and 3005 for an empty table. saveEvent and deleteEvents
 * start the periodic scheduler when it has not been scheduled yet.
 */
package app.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.google.gson.Gson;

import app.cache.CacheDatabase;
import app.cache.listener.CacheListener;
import app.cache.model.EventColumns;
import app.cache.model.EventRecord;
import app.cache.model.EventSource;
import app.error.AdpException;
import app.sync.PeriodicTaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventDao extends EventColumns implements EventSource {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static EventDao INSTANCE;
    /**
     * Holds the list read by the most recent fetchEvents.
     */
    public List<EventRecord> events = new ArrayList<>();

    public static EventDao getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventDao();
        }
        return INSTANCE;
    }

    // get all events if success otherwise not
    public synchronized void fetchEvents(final EventDaoCallback callback) {
        try {
            if (events != null) {
                events = new ArrayList<>();
            }
            // getAllEvents returns a new list, or null on failure. On null the callback gets
            // onError.
            events = getAllEvents();
            if (events != null) {
                callback.onEvents(events);
            } else {
                callback.onError(new AdpException(3004, "Unable to read events"));
            }
        } catch (final Exception e) {
            // The callback is called inside the try, so an exception thrown from onEvents also
            // ends up here and is reported as 3004.
            callback.onError(new AdpException(3004, e.getMessage()));
        }
    }

    public synchronized void deleteEvents(final List<String> id, final CacheListener listener) {
        final CacheDatabase database = CacheDatabase.INSTANCE;
        database.openDatabase();
        try {
            int i = 0;
            // Runs while the database opened above is open. An empty table yields 3005, which
            // SentEventsDeletedListener treats as sync complete.
            if (countEvents() > 0) {
                while (i < id.size()) {
                    // Each id is deleted on its own. sqlEscapeString turns abc into 'abc', giving
                    // event_id = 'abc'. Row counts are not checked, so ids that are already gone
                    // still lead to onSuccess.
                    CacheDatabase.INSTANCE.delete("Events", "event_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(id.get(i))));
                    i++;
                }
                // schedule calls getFirstEvent, which opens and closes the database itself, so the
                // close in finally may find the handle already closed.
                if (!PeriodicTaskScheduler.getInstance().scheduled) {
                    PeriodicTaskScheduler.getInstance().schedule();
                }
                listener.onSuccess();
            } else {
                String message = "No Row to delete";
                listener.onError(new AdpException(3005, message));
            }
        } catch (final Exception e) {
            // Exceptions thrown from listener.onSuccess are caught here too and reported as 3003.
            listener.onError(new AdpException(3003, e.getMessage(), e));
        } finally {
            CacheDatabase.INSTANCE.closeDatabase();
        }
    }

    // save / insert record
    public synchronized void saveEvent(final Map<String, Object> inputEvent, final CacheListener listener) {
        final CacheDatabase database = CacheDatabase.INSTANCE;
        database.openDatabase();
        try {
            final ContentValues contentValues = new ContentValues();
            // A missing key gives String.valueOf(null), the text "null". After the first such
            // event, later ones collide on the primary key, and the insert returns -1 without
            // throwing; the listener then gets onError.
            contentValues.put("event_id", String.valueOf(inputEvent.get("event_id")));
            // The save time in milliseconds orders rows in getAllEvents and sets the first alarm
            // time in PeriodicTaskScheduler.
            contentValues.put("creation_date", System.currentTimeMillis());
            // The whole input map is stored as JSON text; SyncManager later joins these texts into
            // one JSON array for upload.
            contentValues.put("message", new Gson().toJson(inputEvent));
            final long rowId = CacheDatabase.INSTANCE.insert("Events", contentValues);
            // The scheduler is started even when the insert failed.
            if (!PeriodicTaskScheduler.getInstance().scheduled) {
                PeriodicTaskScheduler.getInstance().schedule();
            }
            if (rowId == -1) {
                listener.onError(new AdpException(3002, "Unable to save event"));
            } else {
                listener.onSuccess();
            }
        } catch (final Exception e) {
            listener.onError(new AdpException(3002, e.getMessage(), e));
        } finally {
            CacheDatabase.INSTANCE.closeDatabase();
        }
    }

    // return all events in the database
    public List<EventRecord> getAllEvents() {
        final CacheDatabase database = CacheDatabase.INSTANCE;
        database.openDatabase();
        try {
            final String eventQuery =
                    String.format("SELECT * FROM %s ORDER BY %s ASC", "Events", "creation_date");
            final Cursor cursor = CacheDatabase.INSTANCE.query(eventQuery);
            if (cursor == null) {
                return null;
            }
            try {
                return cursorToEvents(cursor);
            } finally {
                cursor.close();
            }
        } catch (final Exception e) {
            // Errors are printed and swallowed, and the method falls through to return null.
            e.printStackTrace();
        } finally {
            CacheDatabase.INSTANCE.closeDatabase();
        }
        return null;
    }

    // get eventCount from records
    public int getEventCount() {
        final CacheDatabase database = CacheDatabase.INSTANCE;
        database.openDatabase();
        try {
            return countEvents();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            CacheDatabase.INSTANCE.closeDatabase();
        }
        // Returns 0 on error, which callers cannot tell apart from an empty table.
        return 0;
    }

    // get the first event row
    public EventRecord getFirstEvent() {
        final CacheDatabase database = CacheDatabase.INSTANCE;
        database.openDatabase();
        try {
            // Without ORDER BY, SQLite decides which row comes first, so this is not guaranteed to
            // be the oldest event.
            final String eventQuery = String.format("SELECT * FROM %s LIMIT 1", "Events");
            final Cursor cursor = CacheDatabase.INSTANCE.query(eventQuery);
            if (cursor == null) {
                return null;
            }
            final List<EventRecord> eventList;
            try {
                eventList = cursorToEvents(cursor);
            } finally {
                cursor.close();
            }
            // An empty table returns null, which makes PeriodicTaskScheduler.schedule call cancel.
            if (eventList.size() > 0) {
                return eventList.get(0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            CacheDatabase.INSTANCE.closeDatabase();
        }
        return null;
    }

    // return count of events
    public final int countEvents() {
        // Counts by loading every row and reading getCount; the caller must already have the
        // database open.
        final String countQuery = String.format("SELECT * FROM %s", "Events");
        final Cursor cursor = CacheDatabase.INSTANCE.query(countQuery);
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    // return list of events
    public final List<EventRecord> cursorToEvents(final Cursor cursor) {
        final List<EventRecord> list = new ArrayList<>();
        // The getCount check keeps an empty cursor from being read. moveToFirst resets the
        // position even though query already moved it.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                final EventRecord eventRecord = new EventRecord();
                eventRecord.eventId = cursor.getString(cursor.getColumnIndex("event_id"));
                eventRecord.creationDate = cursor.getLong(cursor.getColumnIndex("creation_date"));
                eventRecord.message = cursor.getString(cursor.getColumnIndex("message"));

                list.add(eventRecord);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Used by fetchEvents: onEvents receives the full ordered list, and onError receives a 3004
     * AdpException.
     */
    public interface EventDaoCallback {
        void onEvents(List<EventRecord> list);

        void onError(final AdpException e);
    }
}
