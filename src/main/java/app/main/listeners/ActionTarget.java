package app.main.listeners;

/**
 * Marker interface.
 */
public interface ActionTarget {
}
