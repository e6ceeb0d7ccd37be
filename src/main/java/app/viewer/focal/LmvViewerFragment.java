/*
 * Hosts the web-based model viewer and connects it to the rest of the app in both directions.
 * Callbacks from the viewer's controllers and tools are forwarded to the listener's callbacks.
 * Commands posted on the LmvViewerBus become calls on those same tools. onCreateView registers
 * this fragment with the bus and every controller, and onDestroyView undoes that. When rendering
 * completes, the fragment marks itself ready, sets up the view cube, stops any running parts-list
 * service and then requests the layers list (2D only) and the parts list. Shared state set here
 * gates later work: renderCompleted gates context-menu posts, viewCubeReady gates view cube
 * events, pinsVisible decides whether pins return after markup, and the topology flags cache one
 * asynchronous query.
 */
package app.viewer.focal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.bridge.LmvWebFragment;
import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.InteractionsController;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.lmv.bridge.control.PropertiesController;
import com.evrinex.lmv.bridge.control.SheetsController;
import com.evrinex.lmv.bridge.functionalities.ScreenShotFunctionality;
import com.evrinex.lmv.bridge.functionalities.SelectionFunctionality;
import com.evrinex.lmv.bridge.model.ModelData;
import com.evrinex.lmv.bridge.model.Sheet;
import com.evrinex.lmv.bridge.tools.MarkupPinTool;
import com.evrinex.lmv.bridge.tools.MarkupTool;
import com.evrinex.lmv.bridge.tools.MeasureTool;
import com.evrinex.lmv.bridge.tools.ViewCubeTool;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.controller.service.PartsListService;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.lmv.ui.fragments.ViewerInterface;

import com.squareup.otto.Subscribe;
import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import viewer.viewcube.ViewCubeMenu;

import app.account.AppHelper;
import app.res.SessionManager;
import app.service.ResultCallback;
import app.util.NetworkUtils;
import app.viewer.ViewerEventsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Each listener interface implemented here has a matching register/unregister pair in
 * registerListeners and unregisterListeners, so a controller reaches this fragment only between
 * onCreateView and onDestroyView.
 */
public class LmvViewerFragment extends LmvWebFragment implements ViewerInterface, ProgressController.ProgressListener,
        SheetsController.SheetListener, PropertiesController.PropertiesListener, SelectionFunctionality.SelectionListener,
        InteractionsController.InteractionsListener, ErrorHandler.ErrorListener, ScreenShotFunctionality.ScreenShotListener,
        ModelData.ModelDataListener, MarkupTool.MarkupListener, MarkupPinTool.MarkupPinListener {


    /**
     * handleSwipe acts only on UP and DOWN; OFF matches no case and does nothing.
     */
    public enum SwipeDirection {
        OFF, UP, DOWN;
    }

    /**
     * Every use casts this to ViewerEventsHandler, so any other ViewerListener implementation
     * fails with a ClassCastException; most handlers skip their work when it is null.
     */
    public ViewerListener listener;
    /**
     * Set to true once, on RENDERING_COMPLETED, and never reset in this class; onError and
     * onTriggerContextMenu both branch on it.
     */
    public boolean renderCompleted;
    /**
     * Holds the latest context tap that arrived before rendering completed; a newer tap replaces
     * it, and a tap after completion posts its own event and clears this field.
     */
    public LmvInteractions.InteractionEvent pendingContextEvent = null;
    /**
     * Cached answer to the topology query; stays false until getHasTopologyCallback runs.
     */
    public boolean hasTopologyValue = false;
    /**
     * Set only by getHasTopologyCallback, so hasTopology keeps issuing queries until the first
     * answer comes back.
     */
    public boolean topologyQueried = false;
    /**
     * Pin visibility as chosen through ShowAllPins/HideAllPins; the markup show/hide helpers
     * consult it so they never reveal pins that were hidden on purpose.
     */
    public boolean pinsVisible = true;

    /**
     * Stays false until rendering completes; until then performViewCubeEvent drops every view cube
     * event.
     */
    public boolean viewCubeReady = false;

    public void setListener(ViewerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration comes before the base class builds the view and pairs with
        // unregisterListeners in onDestroyView, so each view lifecycle registers exactly once.
        registerListeners();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //// Fragment Stuff

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops bus events and controller callbacks from reaching a fragment
        // whose view is gone.
        unregisterListeners();
    }

    /**
     * Registers with the bus plus ten controllers and tools; unregisterListeners must mirror this
     * list, or a listener would outlive the view.
     */
    public void registerListeners() {
        LmvViewerBus.getInstance().register(this);
        progressController.register(this);
        sheetsController.register(this);
        propertiesController.register(this);
        interactionsController.register(this);
        modelData.register(this);
        mErrorHandler.register(this);
        selectionFunctionality.register(this);
        mScreenShotFunctionality.register(this);
        mMarkupTool.register(this);
        mMarkupPinTool.register(this);
    }

    public void unregisterListeners() {
        LmvViewerBus.getInstance().unregister(this);
        progressController.unregister(this);
        sheetsController.unregister(this);
        propertiesController.unregister(this);
        interactionsController.unregister(this);
        modelData.unregister(this);
        mErrorHandler.unregister(this);
        selectionFunctionality.unregister(this);
        mScreenShotFunctionality.unregister(this);
        mMarkupTool.unregister(this);
        mMarkupPinTool.unregister(this);
    }

    //// Fragment Stuff

    //// LmvWebFragment Stuff ////

    @Override
    public void loadDesignData(String urn, String accessToken, Runnable callback, long timeout) {
        // No Implementation Required
    }

    @Override
    public String getOfflineFilePath() {
        // Returns a relative folder name; where it is resolved is decided by the base class.
        return "OfflineFiles";
    }

    @Override
    public GLSurfaceView getViewer() {
        return null;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Checks connectivity through NetworkUtils with this fragment's context.
        return NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onError(String errorString, ErrorHandler.ErrorCodes errorCode) {
        // A fragment that is no longer attached drops the error silently.
        if (!isAdded())
            return;

        if (listener != null) {
            // Only errors raised before rendering finished also report a load time, with the fixed
            // value -999; later errors report just onViewerError.
            if (!renderCompleted)
                ((ViewerEventsHandler) listener).callbacks.reportLoadTime(Long.valueOf(-999L));
            ((ViewerEventsHandler) listener).callbacks.onViewerError(errorCode, errorString);

            //In case of browser is not supported we have erase caches
            if (errorCode == ErrorHandler.ErrorCodes.BROWSER_WEBGL_NOT_SUPPORTED || errorCode == ErrorHandler.ErrorCodes.BROWSER_WEBGL_DISABLED) {
                // The browser cache is cleared only for the two WebGL codes, and only when a
                // listener is set.
                clearBrowserCache();
            }
        }
    }

    // Called when the rendering progress changes
    @Override
    public void onProgressChanged(ProgressController.ProgressState state,
                                  int progressLevel) {
        // Without a listener even completion is ignored, so renderCompleted and viewCubeReady stay
        // false and no lists are loaded.
        if (listener == null)
            return;
        // Only RENDERING and RENDERING_COMPLETED are handled; any other state is ignored.
        if (state == ProgressController.ProgressState.RENDERING) {
            ((ViewerEventsHandler) listener).callbacks.onRenderProgress(progressLevel);
        }

        else if (state == ProgressController.ProgressState.RENDERING_COMPLETED) {
            // The flag is set before the callbacks run, so code they trigger already sees
            // rendering as complete.
            renderCompleted = true;
            ((ViewerEventsHandler) listener).callbacks.onRenderCompleted();
            ((ViewerEventsHandler) listener).callbacks.onViewerReady();
            // Must be set before setupViewCube so that later ShowViewCube/HideViewCube events are
            // accepted.
            viewCubeReady = true;
            setupViewCube();

            // Stops a running parts-list service before new requests are sent; passing this keeps
            // the argument non-null.
            stopPartsListService(this);
            // Returns at once for 3D models, so only 2D models request layers.
            loadLayersList();
            loadPartsList();
        }
    }

    /**
     * The view cube appears only when both the preference (default on) and the 3D flag allow it.
     */
    public final void setupViewCube() {
        // The argument defaults to true, so dontSetViewCube is true only when the flag was
        // explicitly stored as false; a bundle without the key counts as 3D.
        boolean dontSetViewCube = !getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", true);
        boolean enableViewCube = SessionManager.getInstance().prefs.getBoolean(R.string.pref_show_view_cube, true);

        if(enableViewCube && !dontSetViewCube) {
            showViewCubeOverlay();
            ViewCubeTool.showViewCube();
            ViewCubeTool.hideHomeButton();
            ViewCubeTool.hideMenuButton();
            // Margins of 15 right and 50 top are passed as-is; their units are decided by
            // ViewCubeTool.
            ViewCubeTool.addViewCubeMarginRight(15);
            ViewCubeTool.addViewCubeMarginTop(50);
        }
    }

    @Override
    public void onSheetsReady(ArrayList<Sheet> sheetsArrayList) {
        // No Implementation Required
    }

    @Override
    public void onPropertiesReady(LinkedHashMap<String, String> properties, PropertiesController.RetriveStatus status) {
        // Forwards the properties only; the retrieval status is not passed on.
        if(listener != null)
            ((ViewerEventsHandler) listener).callbacks.onPropertiesReady(properties);
    }

    @Override
    public void onScreenshotClicked() {
        // Uses the default display's full size as the screenshot dimensions, e.g. a 1080x1920
        // display requests a 1080x1920 image.
        Display widthDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point widthSize = new Point();
        widthDisplay.getSize(widthSize);
        int width = widthSize.x;
        Display heightDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point heightSize = new Point();
        heightDisplay.getSize(heightSize);
        mScreenShotFunctionality.getScreenShot(width, heightSize.y);
    }

    @Override
    public void onScreenShotTaken(String snapshot) {
        if (!isAdded())
            return;

        if(listener != null) {
            // The base64 payload from the viewer is turned into a Bitmap before it is handed to
            // the callbacks.
            Bitmap screenShot = decodeImage(snapshot);
            ((ViewerEventsHandler) listener).callbacks.onScreenShotTaken(screenShot);
        }
    }

    @Override
    public void onSnapShotTaken(String snapshot) {
        // Unlike the screenshot path this has no isAdded or null check, so a listener must be set
        // when a snapshot arrives.
        Bitmap snapshotBitmap = decodeImage(snapshot);
        // The saved file reference returned by saveBitmap is what gets posted for the measure
        // flow.
        LmvViewerBus.MeasureEvent.postSnapshotTaken(((ViewerEventsHandler) listener).callbacks.saveBitmap(snapshotBitmap));
    }

    @Override
    public void onSelectionChanged(long[] selectedNodes) {
        if (!isAdded())
            return;

        // With no listener, a selection change also leaves pin selection untouched.
        if(listener != null) {
            ((ViewerEventsHandler) listener).callbacks.onSelectionChanged(selectedNodes);
            ((ViewerEventsHandler) listener).callbacks.refreshPartsState();

            // Clearing the pin selection keeps a part selection and a pin selection from being
            // active at the same time.
            LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
        }
    }

    @Override
    public void onTriggerContextMenu(long x, long y, long dbId, float[] worldPoint, float[] worldNormal, String info) {
        // Tap coordinates are scaled by display density, e.g. x = 100 at density 2.0 gives 200.0.
        float density = getContext().getResources().getDisplayMetrics().density;
        float[] screenPoint = {x * density, y * density};
        // A dbId of 0 produces an empty id list instead of {0}.
        long[] dbIds = {dbId};
        pendingContextEvent = new LmvInteractions.InteractionEvent(EventOrigin.ViewerCore,
                LmvInteractions.InteractionEvent.ACTION.locationTapped, screenPoint, worldPoint, info,
                dbId == 0L ? new long[0] : dbIds, -1, worldNormal);
        // The event is only posted once rendering has completed
        if (renderCompleted && pendingContextEvent != null) {
            // Clearing after posting keeps a stale event from being reused.
            LmvViewerBus.getInstance().post(pendingContextEvent);
            pendingContextEvent = null;
        }
    }

    @Override
    public void getSelectionCallback(Long[] parsedResult) {
        // No Implementation Required
    }

    @Override
    public void onSingleTap(int x, int y) {
        // No Implementation Required
    }

    @Override
    public void onDoubleTap(int x, int y) {
        // No Implementation Required
    }

    @Override
    public void onLongTap(int x, int y) {
        // No Implementation Required
    }

    //// LmvWebFragment Stuff ////

    //// MARKUP TOOL

    @Override
    public void onLoadedMarkup(String markupSvgData) {
        ((ViewerEventsHandler) listener).callbacks.onMarkupLoaded();
    }

    /**
     * The JSON keys svg, cameraJson and screenshot are each optional, and a missing key leaves its
     * value null in the posted event. Any exception, including bad JSON or a null listener, is
     * only printed, and then neither the event is posted nor the markup discarded.
     */
    @Override
    public void onMarkupCreated(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String svgData = null;
            String cameraJson = null;
            String markupScreenshotPath = null;
            if (json.has("svg")) {
                // The stored SVG is replaced by whatever saveMarkupSvg returns, and that result is
                // what gets posted.
                svgData = ((ViewerEventsHandler) listener).callbacks.saveMarkupSvg(json.getString("svg"));
            }
            if (json.has("cameraJson")) {
                cameraJson = json.getString("cameraJson");
            }
            if (json.has("screenshot")) {
                Bitmap screenshotBitmap = decodeImage(json.getString("screenshot"));
                // The screenshot is decoded from base64 and saved, and only the returned path
                // travels on the bus.
                markupScreenshotPath = ((ViewerEventsHandler) listener).callbacks.saveBitmap(screenshotBitmap);
            }
            LmvViewerBus.MarkupEvent.postConvertedToSvg(svgData, cameraJson, markupScreenshotPath);
            // Brings back pins that were hidden while the markup was shown, unless the user had
            // hidden them.
            showPinsIfVisible(true);
            // The markup is discarded only after its data has been posted.
            mMarkupTool.discardMarkup();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMarkupHistoryChanged(boolean hasUndo, boolean hasRedo) {
        // Undo/redo availability is passed straight on so UI controls can enable or disable.
        LmvViewerBus.MarkupEvent.postMarkupChanged(hasUndo, hasRedo);
    }

    //// MARKUP PIN TOOL

    @Override
    public void onMarkupPinSelectionChanged(int pinId) {
        // Any negative id means no pin is selected, e.g. -1 clears the selection while 0 posts a
        // selection of pin 0.
        if (pinId < 0) {
            LmvViewerBus.PinEvent.ToViewer.postClearMarkupPinSelection();
        } else {
            LmvViewerBus.PinEvent.FromViewer.postPinOnPartSelected(pinId);
        }
    }

    //// LISTENERS

    @Subscribe
    public void PartIsolationEvent(LmvInteractions.PartIsolationEvent event) {
        // Events that came from the viewer core are skipped, so only requests from other origins
        // drive isolation here.
        if (event.origin == EventOrigin.ViewerCore)
            return;

        switch (event.action) {
            case PartIsolation:
                // Isolation is applied only while a listener is set, because the parts state is
                // refreshed through it.
                if (listener != null) {
                    mIsolationFunctionality.isolate(event.partIds);
                    // Here the 3D flag defaults to false, so focusing happens only when the flag
                    // is explicitly true.
                    if (event.isFocus && getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", false)) {
                        mIsolationFunctionality.focus(event.partIds);
                    }
                    ((ViewerEventsHandler) listener).callbacks.refreshPartsState();
                }
                break;
            case ClearIsolation:
                // Clearing isolation shows all parts again.
                onPartUnselectedForIsolation();
                break;
        }
    }

    @Subscribe
    public void PartVisibilityEvent(LmvInteractions.PartVisibilityEvent event) {
        // Without a listener no visibility change is applied.
        if (listener == null)
            return;

        // Starts empty so a null partId leaves ShowPart and HidePart as no-ops; otherwise the ids
        // are copied one by one into a primitive array.
        long[] partIds = new long[0];
        if (event.partId != null) {
            partIds = new long[event.partId.length];
            for (int i = 0; i < event.partId.length; i++) {
                partIds[i] = event.partId[i];
            }
        }

        switch (event.action) {
            case ShowPart:
                if (event.partId != null) {
                    visibilityFunctionality.showObjects(partIds);
                }
                break;
            case HidePart:
                if (event.partId != null) {
                    visibilityFunctionality.hideObjects(partIds);
                }
                break;
            case ShowAll:
                if (event.partId != null) {
                    mIsolationFunctionality.showAll();
                }
                mIsolationFunctionality.showAll();
                // ShowAll also clears the current selection after restoring every part.
                selectionFunctionality.clearSelection();
                break;
            case UnSelectAll:
                // UnSelectAll changes selection only, not visibility.
                selectionFunctionality.clearSelection();
                break;
        }
    }

    @Subscribe
    public void changeLayerVisibility(LmvInteractions.LayerVisibilityEvent event) {
        long[] layerIds = {(int) event.layerId};

        // Each action targets just the single layer carried by the event.
        switch (event.action) {
            case ShowLayer:
                visibilityFunctionality.setLayerVisibility(layerIds, true);
                break;
            case HideLayer:
                visibilityFunctionality.setLayerVisibility(layerIds, false);
                break;
            case IsolateLayer:
                mIsolationFunctionality.isolateLayer(layerIds);
                break;
        }
    }

    @Subscribe
    public void showAllLayers(LmvInteractions.AllLayerVisibilityEvent event) {
        // Layers are made visible first, then any part isolation is removed.
        visibilityFunctionality.showAllLayers();
        mIsolationFunctionality.showAll();
    }

    @Subscribe
    public void performMeasureEvent(LmvViewerBus.MeasureEvent action) {
        // Dispatches measure commands from the bus to the measure tool.
        switch (action.action) {
            case SelectMeasureTool:
                activateMeasureTool(action.measureTool);
                break;
            case ClearMeasurement:
                measureTool.deleteMeasurement();
                break;
            case ClearMeasurementAndReactivateTool:
                // The measure is disabled and then the requested tool type is activated again.
                measureTool.disableMeasure();
                activateMeasureTool(action.measureTool);
                break;
            case DeselectMeasureTool:
                measureTool.disableMeasure();
                break;
            case RequestSnapshot:
                // Measurements are deselected before the snapshot is requested; the image arrives
                // later through onSnapShotTaken.
                measureTool.deselectAllMeasurements();
                mScreenShotFunctionality.getSnapShot();
                break;
            case SetUnits:
                // Enum.valueOf throws IllegalArgumentException for a units string that names no
                // Units constant.
                measureTool.setUnits(MeasureTool.Units.valueOf(action.units));
                break;
            case SetPrecision:
                measureTool.setPrecision(action.precision);
                break;
        }
    }

    @Override
    public boolean isMeasureAvailable()
    {
        return false;
    }

    @Override
    public boolean hasTopology()
    {
        // The query is asynchronous, so a call before the answer returns the cached false and
        // sends another query; e.g. two early calls send two queries and both return false.
        if (!topologyQueried)
        {
            modelData.hasTopology();
        }

        return hasTopologyValue;
    }

    @Override
    public void getHasTopologyCallback(String value) {
        // Any value other than "null", compared without case, counts as topology: "NULL" gives
        // false and "{}" gives true; a null value would throw.
        hasTopologyValue = (!value.equalsIgnoreCase("null"));
        LmvViewerBus.MeasureEvent.postHasTopology(hasTopologyValue);
        // Marked as queried only after the result has been posted.
        topologyQueried = true;
    }

    @Override
    public long[] getSelectedNodes() {
        return null;
    }

    /**
     * Maps the bus tool choice to a MeasurementType; any other constant activates nothing.
     */
    public final void activateMeasureTool(LmvViewerBus.MeasureEvent.MeasureTool measureTool) {
        switch (measureTool) {
            case MeasureToolDistance:
                this.measureTool.activateMeasure(MeasureTool.MeasurementType.DISTANCE);
                break;
            case MeasureToolAngle:
                this.measureTool.activateMeasure(MeasureTool.MeasurementType.ANGLE);
                break;
            case MeasureToolArea:
                this.measureTool.activateMeasure(MeasureTool.MeasurementType.AREA);
                break;
        }
    }

    @Override
    public View.OnTouchListener getOnWebViewTouchListener() {
        return touchListener;
    }

    /**
     * Tracks three-finger gestures; index i of the start arrays holds the start point of pointer
     * i.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        float[] startXs = new float[3];
        float[] startYs = new float[3];

        // Reads pointers 0 to 2, so it must only run while at least three pointers are down, which
        // both callers check.
        private void recordStart(MotionEvent ev) {
            for (int i = 0; i < 3; i++) {
                startXs[i] = ev.getX(i);
                startYs[i] = ev.getY(i);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Masking drops the pointer index bits so ACTION_POINTER_DOWN matches for any finger.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // A third finger switches to perspective and records the start points
                    if (ev.getPointerCount() == 3) {
                        mCameraTool.changeToPerspective();
                        recordStart(ev);
                        return true;
                    }
                    // Other pointer-down events are not consumed and reach the web view.
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if (ev.getPointerCount() == 3) {
                        // A swipe needs all three pointers to move in the same vertical direction
                        float[] dx = new float[3];
                        float[] dy = new float[3];
                        for (int i = 0; i < 3; i++) {
                            dx[i] = ev.getX(i) - startXs[i];
                            dy[i] = ev.getY(i) - startYs[i];
                        }
                        // All three fingers must move the same way, e.g. dy = {5, 3, 1} is DOWN
                        // while {5, -2, 1} is neither.
                        boolean down = dy[0] > 0 && dy[1] > 0 && dy[2] > 0;
                        boolean up = dy[0] < 0 && dy[1] < 0 && dy[2] < 0;

                        if (down) {
                            handleSwipe(SwipeDirection.DOWN);
                            // Resetting the start points makes each further move a new step, so
                            // one long drag fires handleSwipe on every qualifying move event.
                            recordStart(ev);
                            return true;
                        }
                        else if (up) {
                            handleSwipe(SwipeDirection.UP);
                            recordStart(ev);
                            return true;

                        }
                        // Mixed movement with three fingers is still consumed, only without a
                        // swipe.
                        return true;
                    }
                    break;
                }
            }

            // Unconsumed events fall through to the web view.
            return false;
        }
    };

    /**
     * Asks the navigation settings for the current focal length; the callback receives this
     * fragment and a step of +1 for UP or -1 for DOWN.
     */
    public final void handleSwipe(SwipeDirection direction) {
        switch (direction) {
            case UP:
                settingsController.navigation.getFocalLength(new FocalLengthCallback(this, 1));
                break;
            case DOWN:
                settingsController.navigation.getFocalLength(new FocalLengthCallback(this, -1));
                break;
        }
    }

    /**
     * Converts a pixel position to dp and places the first-person joystick there, with a fixed
     * size and border.
     */
    public void setJoystickPosition(float x, float y)
    {
        // Coordinates are truncated to whole pixels before conversion, e.g. 10.7 px is converted
        // as 10.
        x = AppHelper.pxToDp(getContext(), (int)x);
        y = AppHelper.pxToDp(getContext(), (int)y);

        // Size 55 and border 25 are applied again on every call.
        int size = 55;
        int border = 25;

        // The dp results are truncated to int, e.g. 10.9 becomes 10.
        firstPersonTool.setJoystickPosition((int)x, (int)y);
        firstPersonTool.setJoystickSize(size, border);
    }

    /**
     * Inclusive range check: 10 and 200 pass, while 9 and 201 fail.
     */
    public final boolean isInRange(int fovValue) {
        return (10 <= fovValue && fovValue <= 200);
    }

    @Subscribe
    public void performMarkupEvent(LmvViewerBus.MarkupEvent action) {
        // Dispatches markup commands from the bus to the markup tool; unlisted actions do nothing.
        switch (action.action) {
            case Start:
                mMarkupTool.beginCreatingMarkup();
                break;
            case Redo:
                mMarkupTool.redoAction();
                break;
            case Undo:
                mMarkupTool.undoAction();
                break;
            case ChangeColor:
                mMarkupTool.changeStrokeColor(action.color);
                break;
            case ChangeTool:
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // MarkupToolType.
                mMarkupTool.changeMarkupTool(MarkupTool.MarkupToolType.valueOf(action.webGLMarkupToolType));
                break;
            case ChangeSize:
                // An index equal to or beyond the number of widths is ignored, e.g. with 3 widths
                // an index of 3 does nothing.
                if (action.brushSizesIndex < MarkupTool.StrokeWidth.values().length) {
                    mMarkupTool.changeStrokeWidth(MarkupTool.StrokeWidth.values()[action.brushSizesIndex]);
                }
                break;
            case ConvertToSvg:
                // The saved result comes back asynchronously through onMarkupCreated.
                mMarkupTool.saveMarkup();
                break;
            case ClearUndo:
                mMarkupTool.clearUndo();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void performViewCubeEvent(LmvViewerBus.ViewCubeEvent action) {
        // Before rendering completes every view cube event is dropped, with no queueing.
        if(!viewCubeReady)
            return;

        switch (action.action) {
            case ShowViewCube:
                // Re-running setupViewCube means the preference and the 3D flag still decide
                // whether the cube appears.
                setupViewCube();
                break;
            case HideViewCube:
                hideViewCubeOverlay();
                ViewCubeTool.hideViewCube();
                break;
            case SelectViewOption:
                // The tapped view cube offers its views in a menu at the cube.
                new ViewCubeMenu(getActivity(), overlayButton, ((ViewerActivity) getActivity()).getViewerBridge(), new HashMap<String, String>()).show();
                break;
            case SetViewOption:
                String viewOption;
                // Maps index 0 to 5 to a view name; any other value falls back to "front", e.g. 7
                // gives "front".
                switch(action.viewOption) {
                    case 0://Front
                        viewOption = "front";
                        break;
                    case 1://Back
                        viewOption = "back";
                        break;
                    case 2://Left
                        viewOption = "left";
                        break;
                    case 3://Right
                        viewOption = "right";
                        break;
                    case 4://Top
                        viewOption = "top";
                        break;
                    case 5://Bottom
                        viewOption = "bottom";
                        break;
                    default :
                        viewOption = "front";
                }
                ViewCubeTool.setViewCubeView(viewOption);
                break;
        }
    }

    /**
     * An overload of the same name, told apart by event type; it receives text markup events and
     * does nothing with them.
     */
    @Subscribe
    public void performViewCubeEvent(LmvViewerBus.TextMarkupEvent action) {
    }

    /**
     * Receives walkthrough events and does nothing with them.
     */
    @Subscribe
    public void performWalkthroughEvent(LmvViewerBus.WalkthroughEvent action) {
    }

    //// SHEETS
    public void loadLayersList() {
        // The flag defaults to true here, so a bundle without the key skips the layers request.
        if(getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", true))
            return;

        // Builds the layers request from the viewer URL, model GUID, sample flag and auth headers
        // in the arguments.
        Intent intent = PartsListService.getLayersListIntent(getActivity(), getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url"), getArguments().getString("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MODEL_GUID"), getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_SAMPLE_DESIGN"), (HashMap<String, String>) getArguments().getSerializable("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_AUTH_HEADERS_LIST"));

        // Captured before sending and handed to the callback so the receiver can work out the load
        // duration.
        final long startTime = System.currentTimeMillis();
        AppHelper.sendWithCallback(getActivity(), intent, new ResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // The result can arrive after the fragment has detached, so it is dropped then.
                if (!isAdded())
                    return;

                if (listener != null) {
                    // The count and the local-JSON flag come from the service's response keys.
                    int textCount = data.getInt(PartsListService.INTENT_RESPONSE_PARTS_COUNT);
                    boolean isJson = data.getBoolean(PartsListService.INTENT_RESPONSE_IS_JSON_LOCALLY);
                    ((ViewerEventsHandler) listener).callbacks.onLayersListLoaded(startTime, textCount, isJson);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (!isAdded())
                    return;

                if (listener != null) {
                    ((ViewerEventsHandler) listener).callbacks.onLayersListError(errorCode, message);
                }
            }
        });
    }

    //// PARTS

    /**
     * Loads the parts list
     */
    public void loadPartsList() {
        // Both guards stop an intent from being built without an attached activity.
        if (!isAdded())
            return;

        if (getActivity() == null)
            return;

        // Make request to Parts List API requesting for Parts list
        String viewerUrl = getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url");
        // Bundle.getInt returns 0 when the key is missing.
        int maxPartsToLoad = getArguments().getInt("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PARTS_TO_LOAD");
        int maxLeafPropertiesToLoad = getArguments().getInt("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PROPERTIES_TO_LOAD");
        Intent intent;
        // Embedded sample designs need only the URL and the parts limit.
        if (getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN", false)) {
            intent = PartsListService
                    .getEmbeddedSampleDesignPartsListIntent(getActivity(),
                            viewerUrl,
                            maxPartsToLoad);
        } else {
            // The fifth argument is the negated 3D flag, read with a default of false, so a bundle
            // without the key counts as 2D here, unlike in loadLayersList.
            intent = PartsListService
                    .getPartsListIntent(getActivity(),
                            getArguments().getString("com.evrinex.lmv.bridge.LmvFragment.url"),
                            getArguments().getString("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MODEL_GUID"),
                            getArguments().getString("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_RESOURCE_URL"),
                            getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_SAMPLE_DESIGN"),
                            !getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL"),
                            maxPartsToLoad,
                            maxLeafPropertiesToLoad,
                            (HashMap<String, String>) getArguments().getSerializable("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_AUTH_HEADERS_LIST"));
        }

        // The timestamp is taken after the intent is built, just before the request is sent.
        final long startTime = System.currentTimeMillis();
        AppHelper.sendWithCallback(
                getActivity(),
                intent,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Bundle data) {
                        // Results that arrive after detaching are ignored.
                        if (!isAdded())
                            return;

                        if(listener != null)
                            ((ViewerEventsHandler) listener).callbacks.onPartsListLoaded(startTime, data);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (!isAdded())
                            return;

                        if (listener != null) {
                            ((ViewerEventsHandler) listener).callbacks.onPartsListError(errorCode, message);
                        }
                    }
                }
        );
    }

    public void stopPartsListService(LmvViewerFragment lmvViewerFragment) {
        if (!isAdded() && lmvViewerFragment == null)
            return;

        Intent intent;
        // The stop intent must match the kind of service started in loadPartsList, so the same
        // embedded flag picks it.
        if (lmvViewerFragment.getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN", false)) {
            intent = PartsListService.getEmbeddedSampleDesignsStopServiceIntent(getActivity());
        } else {
            intent = PartsListService.getStopPartsListServiceIntent(getActivity());
        }
        // Stops the service explicitly through the activity.
        AppHelper.stopExplicitService(getActivity(), intent);
    }

    @Override
    public void onPartsSelectedForSelection(long[] dbIds) {
        selectionFunctionality.selectObjects(dbIds);
    }

    @Override
    public void onPartUnselectedForSelection() {
        selectionFunctionality.clearSelection();
    }

    @Override
    public void onPartsSelectedForIsolation(long[] dbIds) {
        mIsolationFunctionality.isolate(dbIds);

        // Focus follows isolation only for models explicitly flagged as 3D.
        if (getArguments().getBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", false)) {
            mIsolationFunctionality.focus(dbIds);
        }

        ((ViewerEventsHandler) listener).callbacks.refreshPartsState();
    }

    @Override
    public void onPartUnselectedForIsolation() {
        // Clearing isolation is the same as showing all parts.
        showAllParts();
    }

    /**
     * Show all Parts
     */
    public final void showAllParts() {
        mIsolationFunctionality.showAll();
    }

    @Subscribe
    public void performPinEvent(LmvViewerBus.PinEvent.ToViewer action) {
        // Dispatches pin commands; hideAllPins(false) shows the pins and hideAllPins(true) hides
        // them.
        switch (action.action) {
            case ShowAllPins:
                pinsVisible = true;
                mMarkupPinTool.hideAllPins(false);
                break;
            case HideAllPins:
                pinsVisible = false;
                mMarkupPinTool.hideAllPins(true);
                break;
            case AddMarkupPin:
                mMarkupPinTool.addMarkupPin(action.pinId, action.partIds, action.pointsArray);
                break;
            case RemoveMarkupPinById:
                mMarkupPinTool.removeMarkupPinById(action.pinId);
                break;
            case SelectMarkupPinById:
                // Selecting a pin restores its saved view state: isolation and selection are reset
                // first, so state from earlier pins does not build up. Then the pin's selected,
                // hidden and isolated parts are applied in that order, and all three arrays must
                // be non-null.
                mMarkupPinTool.selectMarkupPinById(action.pinId);
                showAllParts();
                selectionFunctionality.clearSelection();

                // Select parts
                if (action.partIds.length > 0) {
                    selectionFunctionality.selectObjects(action.partIds);
                }

                // Hide parts
                if (action.hiddenPartsIds.length > 0) {
                    visibilityFunctionality.hideObjects(action.hiddenPartsIds);
                }

                // Isolate parts
                if (action.isolatePartsIds.length > 0) {
                    mIsolationFunctionality.isolate(action.isolatePartsIds);
                }
                break;
            case ClearMarkupPinSelection:
                mMarkupPinTool.clearMarkupPinSelection();
                break;
            case ClearMarkupSvg:
                // Removes any markup drawing that is on screen.
                mMarkupTool.discardMarkup();
                break;
        }
    }

    @Override
    public void openViewCubeUI(int direction, int steps) {
        // Turns the viewer's direction and steps into a bus event for the view cube UI.
        LmvViewerBus.ViewCubeEvent.postSelectViewOption(direction, steps);
    }

    @Subscribe
    public void performCameraEvent(LmvViewerBus.CameraEvent.ToViewer action) {
        switch (action.action) {
            case ChangeCurrentCamera:
                // Animation is skipped for markup comments even when it was requested. Once the
                // camera is set, the callback loads the event's markup SVG, if there is one, and
                // hides the pins.
                mCameraTool.setCurrentCamera(action.cameraJson, action.doAnimation && !action.isMarkupComment, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // TextUtils.isEmpty treats both null and "" as no markup.
                        if (!TextUtils.isEmpty(action.markupSvgData)) {
                            if (mMarkupTool != null) {
                                mMarkupTool.loadMarkup(action.markupSvgData, action.markupIndex);
                                hidePinsIfVisible(true);
                            }
                        }
                    }
                });
                break;
            case RequestCurrentCamera:
                mCameraTool.getCurrentCamera(new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String cameraJson) {
                        // Object-sourced requests also send back the part, hidden and isolated id
                        // lists.
                        if (action.source == LmvViewerBus.CameraEvent.Source.Object) {
                            LmvViewerBus.CameraEvent.FromViewer
                                    .postSendCurrentCameraObject(cameraJson, action.source, action.partIds, action.hiddenPartsIds, action.isolatePartsIds);
                        } else {
                            LmvViewerBus.CameraEvent.FromViewer
                                    .postSendCurrentCamera(cameraJson, action.source);
                        }
                    }
                });
                break;
        }
    }

    @Subscribe
    public void resetFocalLength(LmvViewerBus.FocalLengthEvent event) {
        switch (event.action) {
            case FocalLengthReset:
                // The reset value is passed to the viewer as the string "24".
                settingsController.navigation.setFocalLength(String.valueOf(24));
                break;
        }
    }

    //// UTILS

    public void resetHomeView() {
        // Applies the home view, then posts a reset event that resetFocalLength in this fragment
        // subscribes to.
        navigationController.applyHomeView();
        LmvViewerBus.FocalLengthEvent.postFocalLengthReset();
    }

    public void showPinsIfVisible(boolean isMarkupListener) {
        // Does nothing unless called from the markup flow and pins are meant to be visible.
        if (isMarkupListener) {
            if (pinsVisible) {
                mMarkupPinTool.hideAllPins(false);
            }
        }
    }

    public void hidePinsIfVisible(boolean isMarkupListener) {
        // Hides pins only if they are currently meant to be visible, so pinsVisible itself is
        // never changed here.
        if (isMarkupListener) {
            if (pinsVisible) {
                mMarkupPinTool.hideAllPins(true);
            }
        }
    }

    public final Bitmap decodeImage(String snapshot) {
        // Drops everything up to the first comma, e.g. "data:image/png;base64,<payload>" keeps
        // "<payload>"; with no comma, indexOf returns -1 and the whole string is decoded.
        // BitmapFactory returns null if the bytes are not an image, and Base64.decode throws on
        // invalid input.
        byte[] bitmapBytes = Base64.decode(snapshot.substring(snapshot.indexOf(",") + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    public static LmvViewerFragment newInstance(
            final String form_url,
            final String form_urn,
            final String form_model_guid,
            final String form_guid,
            final String form_token,
            final String form_resource_url,
            final String form_env,
            final HashMap<String, String> authHeaders,
            final boolean use_local_server,
            final boolean clear_cache,
            final boolean is_sample_design,
            final boolean is_embeded_sample_design,
            final int max_parts_to_load,
            final int max_properties_to_load,
            final boolean isItem3dModel) {
        // These keys are the contract read back through getArguments elsewhere in this class; a
        // renamed key silently falls back to its getter's default.
        final Bundle arguments = new Bundle();
        arguments.putString("com.evrinex.lmv.bridge.LmvFragment.url", form_url);
        arguments.putString("com.evrinex.lmv.bridge.LmvFragment.urn", form_urn);
        arguments.putString("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MODEL_GUID", form_model_guid);
        arguments.putString("com.evrinex.lmv.bridge.LmvFragment.guid", form_guid);
        arguments.putString("com.evrinex.lmv.bridge.LmvFragment.token-auth1", form_token);
        arguments.putString("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_RESOURCE_URL", form_resource_url);
        arguments.putString("com.evrinex.lmv.bridge.LmvFragment.environment", form_env);
        arguments.putSerializable("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_AUTH_HEADERS_LIST", authHeaders);
        arguments.putBoolean("com.evrinex.lmv.bridge.LmvFragment.use-local-server", use_local_server);
        arguments.putBoolean("com.evrinex.lmv.bridge.LmvFragment.clear-cache", clear_cache);
        arguments.putBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_SAMPLE_DESIGN", is_sample_design);
        arguments.putBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_IS_EMBEDDED_SAMPLE_DESIGN", is_embeded_sample_design);
        arguments.putInt("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PARTS_TO_LOAD", max_parts_to_load);
        arguments.putInt("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARG_MAX_PROPERTIES_TO_LOAD", max_properties_to_load);
        arguments.putBoolean("com.evrinex.lmv.ui.fragments.LmvWebGlFragment.ARGS_IS_3D_MODEL", isItem3dModel);
        LmvViewerFragment fragment = new LmvViewerFragment();
        fragment.setArguments(arguments);

        // DEBUG is switched off each time an instance is built.
        DEBUG = false;

        return fragment;
    }

    /**
     * Declares no methods, but every handler casts the listener to ViewerEventsHandler.
     */
    public interface ViewerListener {
    }
}
