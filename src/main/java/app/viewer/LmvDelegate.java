/*
 * Connects the viewer presenter to an LmvViewerFragment. It creates the fragment or reattaches a
 * restored one, registers itself as that fragment's listener, and keeps a LongSelection as the
 * current viewer model. The ViewerListener passed in is stored here and also handed to the
 * ViewerEventsHandler superclass. initViewer or attachFragment must run before applySettings,
 * because that method dereferences viewerFragment without a null check.
 */
package app.viewer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evrinex.a360.ui.fragments.measure.BaseMeasureFragment;
import com.evrinex.sdk.model.entities.SheetEntity;

import app.measure.MeasureFragment;
import app.sheet.selection.BaseSelection;
import app.sheet.selection.LongSelection;
import app.viewer.focal.LmvViewerFragment;
import app.viewer.settings.ViewerSettings;

import java.util.HashMap;

public class LmvDelegate extends ViewerEventsHandler implements ViewerDelegate, LmvViewerFragment.ViewerListener {

    /**
     * Null until initViewer runs with createViewer true, or until attachFragment supplies a
     * restored fragment.
     */
    public LmvViewerFragment viewerFragment;
    public final ViewerListener listener;
    /**
     * Only a LongSelection is kept here; setViewerModel ignores any other BaseSelection.
     */
    public LongSelection viewerModel;

    public LmvDelegate(ViewerListener viewerListener) {
        super(viewerListener);
        this.listener = viewerListener;
        createDefaultModel();
    }

    /**
     * Builds a MeasureFragment whose arguments carry the analytics map and the sheet as
     * Serializable values under fixed keys, so the receiving fragment must read them back with the
     * same keys.
     */
    public BaseMeasureFragment createMeasureFragment(HashMap<String, String> analyticsParams, SheetEntity sheet) {
        MeasureFragment measureFragment = new MeasureFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_ANALYTICS_PARAMS", analyticsParams);
        bundle.putSerializable("ARGS_SHEET_ENTITY", sheet);
        measureFragment.setArguments(bundle);
        return measureFragment;
    }

    public boolean isEnabled() { return true; }

    public void onStart() {
    }

    public void onStop() {
    }

    /*Viewer*/
    public void initViewer(Context context, boolean is3D, String lmvURL, String environmentName, String aecGuid, String manifestId,
                           String resourceUrl, int maxParts, int maxPropertiesPerPart, boolean showGroupTabs,
                           boolean showGroupnames, boolean createViewer, HashMap<String, String> analyticsParams,
                           boolean localServerEnabled, boolean clearCacheEnabled) {
        // The page loads the sheet by its URL, so no token goes into the page; the auth headers
        // travel as a fragment argument for the parts and layers requests.
        String oAuth = null;
        // When createViewer is false, viewerFragment is left as it was, which may still be null;
        // otherwise a new fragment replaces it and this delegate becomes its listener.
        if (createViewer) {
            // The factory takes the arguments in its own order, not initViewer's: the server and
            // cache flags come before the group flags, and is3D goes last.
            viewerFragment = LmvViewerFragment.newInstance(lmvURL, environmentName, aecGuid, manifestId, oAuth, resourceUrl, "Production",
                    analyticsParams, localServerEnabled, clearCacheEnabled, showGroupTabs, showGroupnames, maxParts, maxPropertiesPerPart, is3D);
            viewerFragment.setListener(this);
        }
        String msg = String.format("" +
                "\n------------\n" +
                "------------\n" +
                "------------\n" +
                "Init LMV WebGL Viewer with data: \n" +
                " URL = %1$s\n" +
                "oAuth = %2$s\n" +
                "model_guid = %3$s\n" +
                "urn = %4$s\n" +
                "\n------------\n" +
                "------------\n" +
                "------------\n", lmvURL, oAuth, manifestId, environmentName);

    }

    public void attachFragment(Fragment fragment) {
        // Any other Fragment type throws ClassCastException; ViewerPresenter calls this only after
        // an instanceof LmvViewerFragment check.
        viewerFragment = (LmvViewerFragment) fragment;
        viewerFragment.setListener(this);
    }

    public void createDefaultModel() {
        this.viewerModel = new LongSelection();
    }

    public BaseSelection getViewerModel() {
        // The model is recreated lazily if the field was cleared, so this method never returns
        // null.
        if (viewerModel == null) createDefaultModel();
        return viewerModel;
    }

    public void setViewerModel(BaseSelection viewerModel) {
        // A non-LongSelection argument, including null, is ignored and the previous model stays.
        if (viewerModel instanceof LongSelection) {
            this.viewerModel = (LongSelection) viewerModel;
        }
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void applySettings(SheetEntity.SheetType sheetType, boolean enable, ViewerSettings viewerSettings) {
        // 2D sheets get only the theme setting, where DARK turns on the black-and-white swap.
        // Every other sheet type gets the orbit and walkthrough settings instead.
        if(sheetType == SheetEntity.SheetType.VIEW_2D) {
            viewerFragment.settingsController.appearance.setSwapBlackAndWhite(viewerSettings.theme == ViewerSettings.Theme.DARK);
        } else {
            // Orbiting past the poles is allowed in every orbit mode except CONSTRAINT, and the
            // first-person tool is active unless walkthrough is WALKTHROUGH_OFF.
            viewerFragment.settingsController.navigation.setOrbitPastWorldPoles(viewerSettings.orbitMode != ViewerSettings.OrbitMode.CONSTRAINT);
            viewerFragment.firstPersonTool.setActivate(viewerSettings.walkthroughMode != ViewerSettings.WalkthroughMode.WALKTHROUGH_OFF);
        }
    }
}
