/*
 * Plain value holder: two public final strings, set once in a constructor and read directly by
 * callers, since there are no getters or setters.
 */
package app.ui.list;

/**
 * Immutable path and file name of a picked file; the no-argument form leaves both null.
 */
public final class PickedFileInfo {

     public final String path;
     public final String name;

    public PickedFileInfo() {
        this.path = null;
        this.name = null;
    }

    public PickedFileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public PickedFileInfo(String path, String name, long size) {
        this.path = path;
        this.name = name;
    }
}
