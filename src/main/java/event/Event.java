package event;

import java.util.Map;

/**
 * Abstract base class for all events. To create a new event, this class should
 * be extended and getType() and toMap() implemented.
 */
public abstract class Event {

    /**
     * Gets the Event type
     *
     * @return the type
     */
    public abstract String getType();

    /**
     * Gets the map for this Event.
     *
     * @return The map
     */
    public abstract Map<String, Object> toMap();

    /**
     * This is used to compare 2 event objects.
     */
    public boolean equals( Object other ) {

        if( other == null ) {
            return false;
        }

        // Equality looks only at the concrete class and getType(), not at the data, so two events
        // of one subclass with different fields compare equal.
        if( other.getClass() != this.getClass() ) {
            return false;
        }

        if( this.getType() == null ) {
            return ( (Event) other).getType() == null;
        }
        else {
            return this.getType().equals( ( (Event) other).getType() );
        }
    }

    /**
     * This is used to generate the hash code for an event.
     */
    public int hashCode() {
        // Matches equals by hashing only the type; a null type hashes to 0.
        return getType() == null ? 0 : this.getType().hashCode();
    }
}
