/*
 * One Events row: id, save time in milliseconds, and JSON message text.
 */
package app.cache.model;

public class EventRecord {
    public String eventId;

    public Long creationDate;

    public String message;
}
