/*
 * Declares no members; it serves as a common type for viewer state holders.
 */
package app.viewer;

public interface ViewerState {
}
