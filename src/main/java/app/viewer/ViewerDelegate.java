/*
 * Declares no members; it serves as a common type for viewer delegates.
 */
package app.viewer;

public interface ViewerDelegate {
}
