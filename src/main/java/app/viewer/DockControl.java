/*
 * Viewer dock contract: show, hide, dispose, and react to multi-sheet state changes.
 */
package app.viewer;

public interface DockControl {
    void onStateChanged(boolean multiSheetsEnabled);

    void show();

    void hide();

    void dispose();
}
