/*
 * Gathers sheets added by name and guid, and announces the list to SheetListeners once rendering
 * completes. The controller registers itself with the given ProgressController when constructed
 * and stays registered until destroy is called.
 */
package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.Sheet;

import java.util.ArrayList;

public class SheetsController extends Observer<SheetsController.SheetListener>
  implements ProgressController.ProgressListener {

    public final ProgressController mProgress;
    public ArrayList<Sheet> mViewerSheets = new ArrayList<Sheet>();

    public interface SheetListener {
        void onSheetsReady(ArrayList<Sheet> sheets);
    }

    public void addSheet(String guid, String name) {
        mViewerSheets.add(new Sheet(name, guid));
    }

    public SheetsController(ProgressController progress) {
        mProgress = progress;
        mProgress.register(this);
    }

    public void destroy() {
        mProgress.unregister(this);
    }

    @Override
    public void onProgressChanged(ProgressController.ProgressState stateName, int percent) {
        // Every RENDERING_COMPLETED event resends the whole list, which is never cleared, so
        // listeners may receive it more than once.
        if (stateName == ProgressController.ProgressState.RENDERING_COMPLETED) {
            for (SheetListener observer : getObservers()) {
                observer.onSheetsReady(mViewerSheets);
            }
        }
    }

}
