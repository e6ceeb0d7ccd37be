/*
 * Runnable that starts one sync round: it builds a BatchCallback pointing back to itself and asks
 * the coordinator for the next batch.
 */
package app.sync;

public class SyncStarter implements Runnable {
    public final SyncCoordinator coordinator;

    public SyncStarter(SyncCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void run() {
        BatchCallback batchCallback = new BatchCallback(this);
        coordinator.syncEvents(batchCallback);
    }
}
