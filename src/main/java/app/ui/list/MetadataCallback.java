package app.ui.list;

import app.files.FilePicker;

/**
 * Gets the path and name that a MetadataLoadTask looked up; the task delivers them through
 * FilePicker.Listener.
 */
public interface MetadataCallback extends FilePicker.Listener {

    void onMetadataLoaded(String absolutePath, String fileName);

    @Override
    default void onFileInfoLoaded(String absolutePath, String fileName) {
        onMetadataLoaded(absolutePath, fileName);
    }
}
