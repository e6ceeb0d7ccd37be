/*
 * Receives calls made from JavaScript in a WebView and hands each one to the Java-side controller,
 * tool or functionality that owns that concern. Each annotated method with a body wraps its call
 * in a Runnable and posts it through runOnUi, so the JavaScript side only queues work and all
 * controller code runs on the main thread. The eleven final references are fixed at construction;
 * only the Handler is made later, on the first posted callback. Because all work goes through one
 * Handler on one Looper, callbacks reach their targets in the order they were posted.
 */
package com.evrinex.lmv.bridge.model;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evrinex.lmv.bridge.control.ErrorHandler;
import com.evrinex.lmv.bridge.control.InteractionsController;
import com.evrinex.lmv.bridge.control.ProgressController;
import com.evrinex.lmv.bridge.control.PropertiesController;
import com.evrinex.lmv.bridge.control.SheetsController;
import com.evrinex.lmv.bridge.functionalities.ScreenShotFunctionality;
import com.evrinex.lmv.bridge.functionalities.SelectionFunctionality;
import com.evrinex.lmv.bridge.tools.AnimationTool;
import com.evrinex.lmv.bridge.tools.MarkupPinTool;
import com.evrinex.lmv.bridge.tools.MarkupTool;

public class LmvJsCallbacks {

    public static final String TAG = "LmvJsCallbacks";

    /**
     * Used only to reach the main Looper when the Handler is first built.
     */
    public final Context mContext;
    public final ProgressController mProgressController;
    public final SheetsController mSheetsController;
    public final PropertiesController mPropertiesController;
    public final InteractionsController mInteractionsController;
    public final ScreenShotFunctionality mScreenShotFunctionality;
    public final SelectionFunctionality mSelectionFunctionality;
    public final AnimationTool mAnimationTool;
    public final ErrorHandler mErrorHandler;
    public final MarkupTool mMarkupTool;
    public final MarkupPinTool mMarkupPinTool;

    /**
     * Null until the first callback; runOnUi then binds it to the main Looper of mContext and
     * reuses it for every later post.
     */
    public Handler mHandler;

    /**
     * The parameter order differs from the field order: the animation tool comes before the
     * selection and screenshot functionalities, so callers must follow this signature rather than
     * the field list.
     */
    public LmvJsCallbacks(Context context, ProgressController progressController,
                          SheetsController sheetsController,
                          PropertiesController propertiesController, InteractionsController interactionsController,
                          AnimationTool animationTool, SelectionFunctionality selectionFunctionality,
                          ScreenShotFunctionality screenShotFunctionality, ErrorHandler errorHandler,
                          MarkupTool markupTool, MarkupPinTool markupPinTool) {
        mContext = context;
        mProgressController = progressController;
        mSheetsController = sheetsController;
        mPropertiesController = propertiesController;
        mInteractionsController = interactionsController;
        mAnimationTool = animationTool;
        mSelectionFunctionality = selectionFunctionality;
        mScreenShotFunctionality = screenShotFunctionality;
        mErrorHandler = errorHandler;
        mMarkupTool = markupTool;
        mMarkupPinTool = markupPinTool;
    }

    private void runOnUi(Runnable r) {
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper());
        }

        mHandler.post(r);
    }

    @JavascriptInterface
    public void objectTreeCreated() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mProgressController.objectTreeCreated();
            }
        });
    }

    @JavascriptInterface
    public void putSheets(final String sheet, final String guid) {

        runOnUi(new Runnable() {
            @Override
            public void run() {

                mSheetsController.addSheet(sheet, guid);
            }
        });
    }

    @JavascriptInterface
    public void geometryLoaded() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mProgressController.geometryLoaded();
            }
        });
    }

    /**
     * state and progress are forwarded as received, with no range check in this class.
     */
    @JavascriptInterface
    public void setLoadingProgress(final int state, final int progress) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mProgressController.setLoadingProgressLevel(state, progress);
            }
        });
    }

    @JavascriptInterface
    public void hideLoadingView() {

    }

    @JavascriptInterface
    public void onDoubleTap(final int x, final int y) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mInteractionsController.onDoubleTap(x, y);
            }
        });
    }

    @JavascriptInterface
    public void onLongTap(final int x, final int y) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mInteractionsController.onLongTap(x, y);
            }
        });
    }

    @JavascriptInterface
    public void onSingleTap(final int x, final int y) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mInteractionsController.onSingleTap(x, y);
            }
        });
    }

    /**
     * JavaScript supplies the coordinates and part id as long values and the hit point and offset
     * as float arrays; all of them, with the camera string, are forwarded as received.
     */
    @JavascriptInterface
    public void onTriggerContextMenu(final long x, final long y, final long partId,
                                     final float[] hitPoint, final float[] offset, final String camera) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mInteractionsController.onTriggerContextMenu(x, y, partId, hitPoint, offset, camera);
            }
        });
    }

    /**
     * Failure and an empty property set both arrive through this one callback and are reported as
     * RetriveStatus.FAILED, so the receiver cannot tell the two cases apart.
     */
    @JavascriptInterface
    public void onPropertyRetrievedFailOrEmptyProperties() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mPropertiesController.populateFinished(PropertiesController.RetriveStatus.FAILED);
            }
        });
    }

    @JavascriptInterface
    public void onPropertyRetrievedSuccess() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mPropertiesController.populateFinished(PropertiesController.RetriveStatus.SUCCESS);
            }
        });
    }

    /**
     * Because every post goes through the same Handler, puts posted before the success or failure
     * callback reach PropertiesController before populateFinished does.
     */
    @JavascriptInterface
    public void putProperties(final String object, final String properties) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mPropertiesController.put(object, properties);
            }
        });
    }

    @JavascriptInterface
    public void onSelectionChanged(final long[] selectedIds) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mSelectionFunctionality.onSelectionChanged(selectedIds);
            }
        });
    }

    /**
     * The image arrives as one Base64 string and is passed on without decoding.
     */
    @JavascriptInterface
    public void onScreenShotTaken(final String base64OfImage) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mScreenShotFunctionality.onScreenShotTaken(base64OfImage);
            }
        });
    }

    @JavascriptInterface
    public void onSnapShotTaken(final String snapshotKey) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mScreenShotFunctionality.onSnapShotTaken(snapshotKey);
            }
        });
    }

    @JavascriptInterface
    public void animationReady() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mAnimationTool.animationReady();
            }
        });
    }

    /**
     * Besides notifying listeners, this stores the time in AnimationTool, which is the position
     * playAnimation later resumes from.
     */
    @JavascriptInterface
    public void updateAnimationTime(final double currentTime) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mAnimationTool.updateAnimationTime(currentTime);
            }
        });
    }

    @JavascriptInterface
    public void resetAnimationStatus() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mAnimationTool.resetAnimationStatus();
            }
        });
    }

    @JavascriptInterface
    public void loadSheetFailed() {

    }

    @JavascriptInterface
    public void setToPaused() {

    }

    @JavascriptInterface
    public void onDeviceMemoryInsufficient() {

    }

    @JavascriptInterface
    public void onLoadedMarkup(final String jsonArray) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mMarkupTool.onLoadedMarkup(jsonArray);
            }
        });
    }

    @JavascriptInterface
    public void onMarkupCreated(final String markup) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mMarkupTool.onMarkupCreated(markup);
            }
        });
    }

    @JavascriptInterface
    public void onMarkupHistoryChanged(final String hasUndo, final String hasRedo) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // JavaScript sends the flags as strings; comparing the lower-cased text with
                // "true" makes "True" or "TRUE" count as true, and any other text, such as "1" or
                // "yes", count as false.
                mMarkupTool.onMarkupHistoryChanged(hasUndo.toLowerCase().equals("true"), hasRedo.toLowerCase().equals("true"));
            }
        });
    }

    @JavascriptInterface
    public void onMarkupPinSelectionChanged(final int selectedId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                mMarkupPinTool.onMarkupPinSelectionChanged(selectedId);
            }
        });
    }

    @JavascriptInterface
    public void onError(final String errorJson) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // errorJson is forwarded unparsed, exactly as JavaScript sent it.
                mErrorHandler.onError(errorJson);
            }
        });
    }

}
