/*
 * Defines serializable payloads for requests and notifications passed to and from the model
 * viewer. Every nested class except InteractionEvent has static helpers that build an event with a
 * fixed action and post it on the LmvViewerBus singleton. Subscribers can tell requests apart by
 * class and then by the nested ACTION value. Fields are public and set only in constructors.
 * Arrays are stored as the caller passed them.
 */
package com.evrinex.lmv.model.Events;

import com.evrinex.lmv.controller.LmvViewerBus;

import java.io.Serializable;

public class LmvInteractions  {

    /* An interaction event sent on a touch on the viewer screen.
    *  Event types:
    *  - locationTapped:
    *       touchLocation, hitPoint, camera, partIds, layerId and partOffsets
    *       are sent when that event is posted.
    *  */
    public static class InteractionEvent implements Serializable{
        /**
         * Unlike the other fields here, origin is not final and can be reassigned after
         * construction.
         */
        public EventOrigin origin;
        public final ACTION action;
        public final String camera;
        public final float[] touchLocation;
        public final float[] hitPoint;
        public final long[] partIds;
        public final long layerId;
        public final float[] partOffsets;

        public enum ACTION {
            locationTapped
        }

        /**
         * Every argument is stored by reference, so the arrays are not copied. A caller that
         * changes touchLocation, hitPoint, partIds or partOffsets after building the event changes
         * this event's contents too.
         */
        public InteractionEvent(EventOrigin eventOrigin, ACTION action, float[] touchLocation, float[] hitPoint,
                                String camera, long[] partIds, long layerId, float[] partOffsets) {
            this.origin = eventOrigin;
            this.action = action;
            this.camera = camera;
            this.touchLocation = touchLocation;
            this.hitPoint = hitPoint;
            this.partIds = partIds;
            this.partOffsets = partOffsets;
            this.layerId = layerId;
        }
    }


    /* An event sent when we want to hide or show parts in the viewer by ids */
    public static class PartVisibilityEvent implements Serializable {
        public final EventOrigin origin;
        public final ACTION action;
        /**
         * Holds the ids the action applies to. The ShowAll helper still fills it with whatever
         * array it is given.
         */
        public final long[] partId;

        public enum ACTION {
            ShowPart,
            HidePart,
            ShowAll,
            /**
             * UnSelectAll has no posting helper in this class, so callers must build the event
             * with the constructor.
             */
            UnSelectAll
        }

        public PartVisibilityEvent(EventOrigin eventOrigin, ACTION action, long[] partId) {
            this.origin = eventOrigin;
            this.action = action;
            this.partId = partId;
        }

        /**
         * Builds a HidePart event for the given ids and posts it on the shared viewer bus.
         */
        public static void postHidePartEvent(EventOrigin origin, long[] partId){
            PartVisibilityEvent event = new PartVisibilityEvent(origin, ACTION.HidePart, partId);
            LmvViewerBus.getInstance().post(event);
    }

        public static void postShowPartEvent(EventOrigin origin, long[] partIds){
            PartVisibilityEvent event = new PartVisibilityEvent(origin, ACTION.ShowPart, partIds);
            LmvViewerBus.getInstance().post(event);
        }

        /**
         * The ids are passed through unchanged even though the action itself names all parts.
         */
        public static void postShowAllEvent(EventOrigin origin, long[] partId){
            PartVisibilityEvent event = new PartVisibilityEvent(origin, ACTION.ShowAll, partId);
            LmvViewerBus.getInstance().post(event);
        }

    }

    /* An event sent when we want to isolate parts in the viewer by ids */
    public static class PartIsolationEvent implements Serializable {
        public final EventOrigin origin;
        public final ACTION action;
        public final long[] partIds;
        /**
         * This is false unless the four-argument constructor or the three-argument
         * postIsolationEvent overload supplies it.
         */
        public final boolean isFocus;

        public enum ACTION {
            PartIsolation,
            ClearIsolation
        }

        public PartIsolationEvent(EventOrigin eventOrigin, ACTION action, long[] partIds) {
            this.origin = eventOrigin;
            this.action = action;
            this.partIds = partIds;
            this.isFocus = false;
        }

        public PartIsolationEvent(EventOrigin eventOrigin, ACTION action, long[] partIds, boolean focus) {
            this.origin = eventOrigin;
            this.action = action;
            this.partIds = partIds;
            this.isFocus = focus;
        }

        /**
         * Uses the three-argument constructor, so the posted event has isFocus false.
         */
        public static void postIsolationEvent(EventOrigin origin, long[] partId){
            LmvViewerBus.getInstance().post(new PartIsolationEvent(origin, ACTION.PartIsolation, partId));
        }
        public static void postIsolationEvent(EventOrigin origin, long[] partId, boolean focus){
            LmvViewerBus.getInstance().post(new PartIsolationEvent(origin, ACTION.PartIsolation, partId, focus));
        }

        /**
         * ClearIsolation is posted with null partIds, so subscribers must not read partIds for
         * this action.
         */
        public static void postClearIsolation(EventOrigin origin){
            LmvViewerBus.getInstance().post(new PartIsolationEvent(origin, ACTION.ClearIsolation, null));
        }

    }

    /* An event sent when we want to show all layers in the viewer */
    public static class AllLayerVisibilityEvent implements Serializable {
        public final EventOrigin origin;
        public final ACTION action;

        public enum ACTION {
            ShowAllLayers
        }

        public AllLayerVisibilityEvent(EventOrigin eventOrigin, ACTION action) {
            this.origin = eventOrigin;
            this.action = action;
        }

        public static void postShowAllLayers(EventOrigin origin){
            LmvViewerBus.getInstance().post(new AllLayerVisibilityEvent(origin, ACTION.ShowAllLayers));
        }
    }

    /* An event sent when we want to hide/show/isolate layer in the viewer ( by layerId )*/
    public static class LayerVisibilityEvent implements Serializable {
        public final EventOrigin origin;
        public final ACTION action;
        public final long layerId;

        public enum ACTION {
            ShowLayer,
            HideLayer,
            IsolateLayer
        }

        public LayerVisibilityEvent(EventOrigin origin, ACTION action, long layerId) {
            this.origin = origin;
            this.action = action;
            this.layerId = layerId;
        }

        /**
         * Long.valueOf parses the string as a decimal number, so "42" becomes layer id 42. A
         * non-numeric string throws NumberFormatException before anything is posted.
         */
        public static void postHideLayer(EventOrigin origin, String layerName){
            LayerVisibilityEvent hideLayerEvent = new LayerVisibilityEvent(origin, ACTION.HideLayer, Long.valueOf(layerName));
            LmvViewerBus.getInstance().post(hideLayerEvent);
                        }

        /**
         * Parses the string id exactly as postHideLayer does, then posts IsolateLayer.
         */
        public static void postIsolateLayer(EventOrigin origin, String layerId){
            LayerVisibilityEvent isolateLayerEvent = new LayerVisibilityEvent(origin, ACTION.IsolateLayer, Long.valueOf(layerId));
            LmvViewerBus.getInstance().post(isolateLayerEvent);
        }

        /**
         * Parses the string id exactly as postHideLayer does, then posts ShowLayer.
         */
        public static void postShowLayer(EventOrigin origin, String layerId){
            LayerVisibilityEvent showLayerEvent = new LayerVisibilityEvent(origin, ACTION.ShowLayer, Long.valueOf(layerId));
            LmvViewerBus.getInstance().post(showLayerEvent);
        }
    }

}
