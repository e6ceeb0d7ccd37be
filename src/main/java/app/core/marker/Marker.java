package app.core.marker;

/**
 * Marker interface without members.
 */
public interface Marker {
}
