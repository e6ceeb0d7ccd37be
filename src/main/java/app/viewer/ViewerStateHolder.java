/*
 * Holds a parts list adapter as a ViewerState.
 */
package app.viewer;

public class ViewerStateHolder implements ViewerState {

    public final PartsListAdapter provider;

    public ViewerStateHolder(PartsListAdapter partsList) {
        this.provider = partsList;
    }
}
