/*
 * Callback invoked by the parts list when a selected part is deselected.
 */
package app.viewer;

public interface PartsChangeListener {

    void onPartsChanged();
}
