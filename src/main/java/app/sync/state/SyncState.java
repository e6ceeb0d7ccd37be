/*
 * Serializable sync state holding one checkpoint with a timestamp and a count.
 */
package app.sync.state;

import java.io.Serializable;

public class SyncState implements Serializable {

    public static class Checkpoint implements Serializable {
        public long timestamp;
        public int count;
    }

    /**
     * Created with the state, so it starts non-null with zero values.
     */
    public Checkpoint checkpoint = new Checkpoint();

}
