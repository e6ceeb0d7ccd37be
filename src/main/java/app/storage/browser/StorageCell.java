/*
 * Non-instantiable holder for the nested Callbacks interface, which declares no methods, so any
 * host class can implement it.
 */
package app.storage.browser;

/**
 * Storage list cells (file and folder rows) and the callbacks their host screen implements.
 */
public final class StorageCell {

    private StorageCell() {
    }

    /**
     * Implemented by an activity that hosts storage cells, such as the upload folder picker.
     */
    public interface Callbacks {
    }
}
