/*
 * Holds only the Listener callback type; the private constructor keeps this holder class from
 * being instantiated.
 */
package app.files;

/**
 * Picking a file to upload: the listener gets the picked file's local path and its name once
 * they have been looked up.
 */
public final class FilePicker {

    private FilePicker() {
    }

    /**
     * Receives the result of a file lookup.
     */
    public interface Listener {
        void onFileInfoLoaded(String absolutePath, String fileName);
    }
}
