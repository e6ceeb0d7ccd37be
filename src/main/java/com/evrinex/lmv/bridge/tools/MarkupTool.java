/*
 * Drives markup editing in the viewer and reports its events back. Outgoing methods pass each
 * request straight to JsCmd; the only conversions are the tool type, which becomes its name, and
 * the stroke colour, which goes through Utils.getHexColor. Nothing is cached here. Incoming calls
 * from LmvJsCallbacks arrive on the main thread and fan out unchanged to every MarkupListener.
 */
package com.evrinex.lmv.bridge.tools;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;
import com.evrinex.lmv.bridge.utils.Utils;

public class MarkupTool extends Observer<MarkupTool.MarkupListener> {

    public enum MarkupToolType {

        ARROW("ARROW"),
        RECTANGLE("RECTANGLE"),
        ELLIPSE("ELLIPSE"),
        CLOUD("CLOUD"),
        PEN("PEN"),
        TEXT("TEXT");

        public String mToolName;

        MarkupToolType(String name) {
            this.mToolName = name;
        }

        @Override
        public String toString() {
            return mToolName;
        }
    }

    /**
     * The constant names do not match the strings they carry: SMALL maps to "THIN", MEDIUM to
     * "NORMAL" and LARGE to "THICK", so FontSize.SMALL.toString() is "THIN".
     */
    public enum FontSize {
        SMALL("THIN"),
        MEDIUM("NORMAL"),
        LARGE("THICK");

        public String mFontSize;

        FontSize(String size) {
            mFontSize = size;
        }

        @Override
        public String toString() {
            return mFontSize;
        }
    }

    /**
     * Unlike FontSize, each constant's string equals its name; for example, BIG.toString() is
     * "BIG".
     */
    public enum StrokeWidth {
        THIN("THIN"),
        NORMAL("NORMAL"),
        THICK("THICK"),
        BIG("BIG"),
        LARGE("LARGE");

        public String mStrokeWidth;

        StrokeWidth(String strokeWidth) {
            mStrokeWidth = strokeWidth;
        }

        @Override
        public String toString() {
            return mStrokeWidth;
        }
    }

    public void beginCreatingMarkup() {
        JsCmd.beginCreatingMarkup();
    }

    /**
     * Passes the enum itself, not its toString result, unlike changeMarkupTool.
     */
    public void changeFontSize(FontSize size) {
        JsCmd.setMarkupFontSize(size);
    }

    public void changeMarkupTool(MarkupToolType toolType) {
        JsCmd.changeMarkupTool(toolType.toString());
    }

    public void changeStrokeColor(int color) {
        // Hands JsCmd the result of Utils.getHexColor instead of the raw int colour.
        JsCmd.setMarkupStrokeColor(Utils.getHexColor(color));
    }

    public void changeStrokeWidth(StrokeWidth width) {
        JsCmd.setMarkupStrokeWidth(width);
    }

    public void clearUndo() {
        JsCmd.clearUndo();
    }

    public void discardMarkup() {
        JsCmd.discardMarkup();
    }

    /**
     * enableEditing is a String rather than a boolean, and both arguments go through untouched.
     */
    public void loadMarkup(String markupsJsonArray, String enableEditing) {
        JsCmd.loadMarkup(markupsJsonArray, enableEditing);
    }

    public void redoAction() {
        JsCmd.redoAction();
    }

    public void saveMarkup() {
        JsCmd.saveMarkup();
    }

    public void undoAction() {
        JsCmd.undoAction();
    }

    public void unloadAllMarkups() {
        JsCmd.unloadAllMarkups();
    }

    public void unloadMarkup(String id) {
        JsCmd.unloadMarkup(id);
    }

    /*
    * For Callbacks - Bridge from JS
    * */
    public void onLoadedMarkup(String markupId) {
        // LmvJsCallbacks passes the whole jsonArray string into markupId, and it reaches listeners
        // as is.
        for (MarkupListener listener : getObservers()) {
            listener.onLoadedMarkup(markupId);
        }
    }

    public void onMarkupCreated(String markupObject) {
        for (MarkupListener listener : getObservers()) {
            listener.onMarkupCreated(markupObject);
        }
    }

    public void onMarkupHistoryChanged(boolean hasUndo, boolean hasRedo) {
        // The flags are already booleans here because LmvJsCallbacks converted them from strings.
        for (MarkupListener listener : getObservers()) {
            listener.onMarkupHistoryChanged(hasUndo, hasRedo);
        }
    }

    public interface MarkupListener {
        void onLoadedMarkup(String markupId);
        void onMarkupCreated(String markupObject);
        void onMarkupHistoryChanged(boolean hasUndo, boolean hasRedo);
    }
}
