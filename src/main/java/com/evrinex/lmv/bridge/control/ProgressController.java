/*
 * Tracks the viewer's load progress as a state plus a percent, keeps the latest pair, and pushes
 * each change to registered ProgressListeners. Stages arrive through setLoadingProgressLevel as
 * indexes into the ProgressState constants. geometryLoaded and objectTreeCreated each report a
 * fixed state at 100 percent.
 */
package com.evrinex.lmv.bridge.control;

public class ProgressController extends Observer<ProgressController.ProgressListener> {


    public interface ProgressListener {
        void onProgressChanged(ProgressState stateName, int percent);
    }

    public ProgressState mCurrentState = ProgressState.NOT_STARTED;
    public int mCurrentProgressLevel;
    public ProgressState[] loadingStates = ProgressState.values();

    public void geometryLoaded(){
        notifyProgressChange(ProgressState.RENDERING_COMPLETED,100);
    }

    public void objectTreeCreated(){
        notifyProgressChange(ProgressState.OBJECTS_LOADED,100);
    }

    /**
     * The fields are updated before listeners run, so a listener that calls getCurrentState
     * already sees the new values.
     */
    private void notifyProgressChange(ProgressState state, int progressLevel) {
        mCurrentState = state;
        mCurrentProgressLevel = progressLevel;
        for (ProgressListener observer : getObservers()) {
            observer.onProgressChanged(state, progressLevel);
        }
    }

    public enum ProgressState {
        NOT_STARTED (0),
        LOADING (1),
        RENDERING (2),
        OBJECTS_LOADED (3),
        GEOMETRY_LOADED (4),
        RENDERING_COMPLETED (5);

        public int state;

        ProgressState(int state) {
            this.state = state;
        }
    }

    /**
     * stateIndex is an ordinal into loadingStates and must be between 0 and 5, or the lookup
     * throws. For example, (2, 100) reports RENDERING_COMPLETED, while (2, 40) reports RENDERING
     * at 40.
     */
    public void setLoadingProgressLevel(int stateIndex, int progressLevel) {
        ProgressState state = loadingStates[stateIndex];

        // rendering at 100 percent is reported as rendering completed
        if (state == ProgressState.RENDERING && progressLevel == 100){
            notifyProgressChange(ProgressState.RENDERING_COMPLETED, progressLevel);
        } else {
            notifyProgressChange(state, progressLevel);
        }

    }

    public ProgressState getCurrentState() {
        return mCurrentState;
    }

    public int getCurrentProgressLevel() {
        return mCurrentProgressLevel;
    }

}
