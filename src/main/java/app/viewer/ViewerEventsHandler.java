/*
 * Implements the viewer fragment's ViewerListener and keeps the host screen, cast to Callbacks, as
 * the target for the viewer's events. The host is passed in as a ViewerListener but must also
 * implement Callbacks: the constructor casts it and keeps no other state. Callbacks covers load
 * time, errors, render progress, properties, screenshots and saved files, selection, markup, and
 * the layer and parts lists, with their load start times.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evrinex.lmv.bridge.control.ErrorHandler;

import java.util.LinkedHashMap;

import app.viewer.focal.LmvViewerFragment;

/**
 * The listener a viewer fragment reports to: it hands the viewer's events on to the host screen
 * (callbacks), which is the ViewerListener it was made with.
 */
public class ViewerEventsHandler implements LmvViewerFragment.ViewerListener {

    /**
     * What the host screen does with the viewer's events.
     */
    public interface Callbacks {
        void reportLoadTime(Long loadTimeMs);

        void onViewerError(ErrorHandler.ErrorCodes errorCode, String description);

        void onRenderProgress(int progressPercentage);

        void onRenderCompleted();

        void onViewerReady();

        void onPropertiesReady(LinkedHashMap<String, String> properties);

        void onScreenShotTaken(Bitmap screenShot);

        /**
         * @return the path of the saved file, or null
         */
        String saveBitmap(Bitmap bitmap);

        /**
         * @return the path of the saved file, or null
         */
        String saveMarkupSvg(String svgData);

        void onSelectionChanged(long[] selectedNodes);

        void refreshPartsState();

        void onMarkupLoaded();

        void onLayersListLoaded(long startTime, int layersCount, boolean isJsonLocal);

        void onLayersListError(int errorCode, String message);

        void onPartsListLoaded(long startTime, Bundle data);

        void onPartsListError(int errorCode, String message);
    }

    /**
     * The host itself, held under its Callbacks type. It is final and set only by the constructor.
     */
    public final Callbacks callbacks;

    /**
     * @param host the host screen; it must implement Callbacks
     */
    public ViewerEventsHandler(ViewerListener host) {
        // The cast throws ClassCastException here, at construction, when the host does not
        // implement Callbacks.
        this.callbacks = (Callbacks) host;
    }
}
