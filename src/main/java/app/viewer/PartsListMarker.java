/*
 * Empty marker interface that declares no methods for implementers.
 */
package app.viewer;

public interface PartsListMarker {

}
