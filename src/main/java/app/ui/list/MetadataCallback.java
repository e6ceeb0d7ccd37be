package app.ui.list;

/**
 * Marker type with no methods; the task still casts it to FilePicker.Listener.
 */
public interface MetadataCallback {
}
