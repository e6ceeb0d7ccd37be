/*
 * Empty marker interface declaring no methods or constants.
 */
package app.storage.content;

public interface ScreenMarker {

}
