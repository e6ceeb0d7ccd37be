/*
 * Builds JavaScript from Android calls and runs it in a WebView. A JSON document of script
 * templates is parsed by Gson into the nested Commands tree. Each wrapper picks one template,
 * fills its placeholders with String.format and hands the text to send, which calls
 * evaluateJavascript. All state is static and shared: the WebView reference, the parsed templates
 * and the single instance. getInstance(WebView, String) must first run with a live WebView and the
 * JSON; until then wrappers that go through commands() throw, and send only logs the script.
 */
package com.evrinex.lmv.bridge.model;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evrinex.lmv.bridge.tools.MarkupTool;
import com.google.gson.Gson;

import app.util.Log;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;

/**
 * Instances hold no state of their own. The constructor only fills the static fields, so every
 * static wrapper works through those fields whether or not a caller keeps the instance.
 */
public class JsCmd {
    public static final String TAG = "JsCmd";

    /**
     * Held weakly, so this class does not keep the WebView alive. Once it is collected, send sees
     * a null referent and logs instead of evaluating.
     */
    public static WeakReference<WebView> mWebView;
    /**
     * Assigned only inside getInstance and only while still null. The JSON given to that first
     * call therefore decides which templates are parsed there.
     */
    public static JsCmd instance = null;
    /**
     * Parsed template tree. It stays null until a constructor runs with JSON that Gson turns into
     * an object. Each leaf string is either a complete script or a format template.
     */
    public static Commands scripts;

    /**
     * Overwrites both statics on every construction, even when an instance already exists. Gson
     * returns null for a null JSON string, which leaves scripts null.
     */
    public JsCmd(WeakReference<WebView> webView, String jsCommandsJSON) {
        mWebView = webView;
        Gson gson = new Gson();

        // Populate js commands from json string
        scripts = gson.fromJson(jsCommandsJSON, Commands.class);
    }

    /**
     * Guard used before formatting by the static wrappers. It checks that the reference holder and
     * the templates exist, but not that the WebView is still alive. A collected WebView passes
     * here and is caught later in send.
     */
    public static Commands commands() {
        if (scripts != null && mWebView != null) {
            return scripts;
        } else {
            throw new IllegalArgumentException("Must create the Singleton first with WebView call getInstance(WebView)");
        }
    }

    /**
     * The callback goes straight to evaluateJavascript, which later delivers the script's result
     * as a JSON-encoded string. A JavaScript string result therefore arrives wrapped in quotes.
     */
    public static void currentAnimationTime(ValueCallback callback) {
        send(commands().tools.animation.currentTime, callback);
    }

    public static void deactivateFirstPerson() {
        send(commands().tools.firstPerson.deactivate);
    }

    public static void activateFirstPerson() {
        send(commands().tools.firstPerson.activate);
    }

    /**
     * These instance methods read scripts directly rather than through commands(). They need an
     * instance to call, and they skip that guard and its message.
     */
    public void activateSectioning() {
        send(scripts.tools.sectioning.activate);
    }

    public void deactivateSectioning() {
        send(scripts.tools.sectioning.deactivate);
    }

    public static void discardMarkup() {
        send(commands().tools.markups.discardMarkup);
    }

    public static void clearMarkupPinSelection() {
        send(commands().tools.markupPinTool.clearMarkupPinSelection);
    }

    /**
     * The boolean enters the script as the text true or false. A placeholder must accept it (%s or
     * %b), because %d with a boolean makes String.format throw IllegalFormatConversionException.
     */
    public static void enableMeasure(boolean enable) {
        send(String.format(commands().tools.measure.enableMeasure, enable));
    }

    public static void disableMeasure() {
        send(commands().tools.measure.disableMeasure);
    }

    public static void enableMeasureArea() {
        send(commands().tools.measure.enableMeasureArea);
    }

    public static void enableMeasureDistance() {
        send(commands().tools.measure.enableMeasureDistance);
    }

    public static void enableMeasureAngle() {
        send(commands().tools.measure.enableMeasureAngle);
    }

    public static void deleteMeasurement() {
        send(commands().tools.measure.deleteMeasurement);
    }

    public static void getUnits(ValueCallback callback) {
        send(commands().tools.measure.getUnits, callback);
    }

    public static void getPrecision(ValueCallback callback) {
        send(commands().tools.measure.getPrecision, callback);
    }

    /**
     * The unit text is inserted exactly as given, with no quoting or escaping on this side. The
     * template's own quotes decide whether it becomes a JavaScript string.
     */
    public static void setUnits(String contentValue) {
        send(String.format(commands().tools.measure.setUnits, contentValue));
    }

    public static void setPrecision(int contentValue) {
        send(String.format(commands().tools.measure.setPrecision, contentValue));
    }

    public static void deselectAllMeasurements() {
        send(commands().tools.measure.deselectAllMeasurements);
    }

    public static void enableGravity(boolean enable) {
        send(String.format(commands().tools.firstPerson.enableGravity, enable));
    }

    /**
     * Arguments fill the placeholders in order, left then bottom. setJoystickSize below does the
     * same with width then height.
     */
    public static void setJoystickPosition(int left, int bottom) {
        send(String.format(commands().tools.firstPerson.setJoystickPosition, left, bottom));
    }

    public static void setJoystickSize(int width, int height) {
        send(String.format(commands().tools.firstPerson.setJoystickSize, width, height));
    }

    public static void removeMarkupPinById(int id) {
        send(String.format(commands().tools.markupPinTool.removeMarkupPinById, id));
    }

    public static void selectMarkupPinById(int id) {
        send(String.format(commands().tools.markupPinTool.selectMarkupPinById, id));
    }

    public static void hideAllPins(boolean value) {
        send(String.format(commands().tools.markupPinTool.hideAllPins, value));    }

    public static void setCurrentCamera(String scheme, boolean transition) {
        send(String.format(commands().tools.cameraTool.setCurrentCamera, scheme, transition));
    }

    /**
     * Builds the same script as the overload above. The only difference is that the script's
     * result is passed to the callback.
     */
    public static void setCurrentCamera(String scheme, boolean transition, ValueCallback<String> callback) {
        send(String.format(commands().tools.cameraTool.setCurrentCamera, scheme, transition), callback);
    }

    public static void getCurrentCamera(ValueCallback callback) {
        send(commands().tools.cameraTool.getCurrentCamera, callback);
    }

    /**
     * Shares its template with the overload above. Here it is run through String.format with the
     * scheme; the other overload sends it unformatted, so any placeholder text there reaches the
     * WebView literally.
     */
    public static void getCurrentCamera(String scheme, ValueCallback callback) {
        send(String.format(commands().tools.cameraTool.getCurrentCamera, scheme), callback);
    }

    public static void changeToOrthographic() {
        send(commands().tools.cameraTool.changeToOrthographic);
    }

    public static void changeToPerspective() {
        send(commands().tools.cameraTool.changeToPerspective);
    }

    /**
     * The offset is inserted unchanged. No range check or clamping happens on this side.
     */
    public static void addViewCubeMargin(int offset) {
        send(String.format(commands().tools.viewCube.addMargin, offset));
    }

    public static void addViewCubeMarginTop(int offset) {
        send(String.format(commands().tools.viewCube.addMarginTop, offset));
    }

    public static void addViewCubeMarginRight(int offset) {
        send(String.format(commands().tools.viewCube.addMarginRight, offset));
    }

    public static void showViewCube() {
        send(commands().tools.viewCube.showViewCube);
    }

    public static void hideViewCube() {
        send(commands().tools.viewCube.hideViewCube);
    }

    public static void hideViewCubeHomeButton() {
        send(commands().tools.viewCube.hideHomeButton);
    }

    public static void hideViewCubeMenuButton() {
        send(commands().tools.viewCube.hideMenuButton);
    }

    /**
     * The view name is inserted verbatim, like the other string arguments in this class.
     */
    public static void setViewCubeView(String view) {
        send(String.format(commands().tools.viewCube.setView, view));
    }

    public static void beginCreatingMarkup() {
        send(commands().tools.markups.beginCreatingMarkup);
    }

    public static void changeMarkupTool(String tool) {
        send(String.format(commands().tools.markups.changeMarkupTool, tool));
    }

    public static void setMarkupStrokeColor(String hexValue) {
        send(String.format(commands().tools.markups.setStrokeColor, hexValue));
    }

    /**
     * The enum value enters the script as its toString() text.
     */
    public static void setMarkupStrokeWidth(MarkupTool.StrokeWidth strokeWidth) {
        send(String.format(commands().tools.markups.setStrokeWidth, strokeWidth.toString()));
    }

    public static void setMarkupFontSize(MarkupTool.FontSize fontSize) {
        send(String.format(commands().tools.markups.setFontSize, fontSize.toString()));
    }

    /**
     * Two placeholders are filled in order: the markup id, then the layer name.
     */
    public static void loadMarkup(String id, String layerName) {
        send(String.format(commands().tools.markups.loadMarkup, id, layerName));
    }

    public static void undoAction() {
        send(commands().tools.markups.undoAction);
    }

    public static void redoAction() {
        send(commands().tools.markups.redoAction);
    }

    public static void clearUndo() {
        send(commands().tools.markups.clearUndo);
    }

    public static void saveMarkup() {
        send(commands().tools.markups.saveMarkup);
    }

    public static void unloadAllMarkups() {
        send(commands().tools.markups.unloadAllMarkups);
    }

    public static void unloadMarkup(String layerId) {
        send(String.format(commands().tools.markups.unloadMarkup, layerId));
    }

    /**
     * Formats the template with null, true and false. Under a %s conversion, null renders as the
     * text null, which the script reads as the JavaScript null literal.
     */
    public static void showAllLayers() {
        send(String.format(commands().functionalities.visibility.showAllLayers, null, true, false));
    }

    /**
     * Arrays.toString turns the long array into a JavaScript array literal. For example, new
     * long[]{4, 17} becomes "[4, 17]", an empty array becomes "[]" and a null array becomes
     * "null". showLayer follows the list with true, false; hideLayer passes false, false and
     * isolateLayer passes true, true.
     */
    public static void showLayer(long[] layerIndexes) {
        send(String.format(commands().functionalities.visibility.showLayer, Arrays.toString(layerIndexes), true, false));
    }

    public static void showAllObjects() {
        send(commands().functionalities.visibility.showAllObjects);
    }

    /**
     * Object ids use the same bracketed list form as the layer methods, but fill only one
     * placeholder.
     */
    public static void hide(long[] objectIds) {
        send(String.format(commands().functionalities.visibility.hide, Arrays.toString(objectIds)));
    }

    public static void hideLayer(long[] layerIndexes) {
        send(String.format(commands().functionalities.visibility.hideLayer, Arrays.toString(layerIndexes), false, false));
    }

    public static void show(long[] objectIds) {
        send(String.format(commands().functionalities.visibility.show, Arrays.toString(objectIds)));
    }

    public static void isolate(long[] objectIds) {
        send(String.format(commands().functionalities.isolation.isolate, Arrays.toString(objectIds)));
    }

    public static void hasTopology(ValueCallback callback) {
        send(commands().modelData.hasTopology, callback);
    }

    public static void isolateLayer(long[] objectIds) {
        send(String.format(commands().functionalities.isolation.isolateLayer, Arrays.toString(objectIds), true, true));
    }

    public static void showAll() {
        send(commands().functionalities.isolation.showAll);
    }

    /**
     * The second argument is null, so a %s placeholder receives the text null.
     */
    public static void focus(long[] objectIds) {
        send(String.format(commands().functionalities.isolation.focus, Arrays.toString(objectIds), null));
    }

    public static void setExplodeScale(Float scale) {
        send(String.format(commands().tools.explode.setExplodeScale, scale));
    }

    public static void applyHomeView() {
        send(commands().infrastructure.navigation.applyHomeView);
    }

    public static void getSelection(ValueCallback callback) {
        send(commands().functionalities.selection.getSelection, callback);
    }

    /**
     * Fills the selectObjects template. The ids produce a list such as "[3, 8]".
     */
    public static void setSelection(long[] ids) {
        send(String.format(commands().functionalities.selection.selectObjects, Arrays.toString(ids)));
    }

    public static void clearSelection() {
        send(commands().functionalities.selection.clearSelection);
    }

    /**
     * Fills three placeholders in order: the int id, the point as a list such as "[10, 20, 5]",
     * and the offset as floats such as "[0.5, 1.0]".
     */
    public static void addMarkupPin(int id, long[] point, float[] offset) {
        send(String.format(commands().tools.markupPinTool.addMarkupPin, id, Arrays.toString(point), Arrays.toString(offset)));
    }

    public static void getSnapShot() {
        send(commands().functionalities.screenShot.getSnapShot);
    }

    /**
     * Width fills the first placeholder and height the second. getSnapShot above takes no
     * arguments.
     */
    public static void getScreenShot(int width, int height) {
        send(String.format(commands().functionalities.screenShot.getScreenShot, width, height));
    }

    public static void duration(ValueCallback callback) {
        send(commands().tools.animation.duration, callback);
    }

    public static void nextFrame(ValueCallback callback) {
        send(commands().tools.animation.nextFrame, callback);
    }

    public static void prevFrame(ValueCallback callback) {
        send(commands().tools.animation.prevFrame, callback);
    }

    /**
     * The time is first turned into text with two decimals under Locale.US, so the separator is
     * always a dot whatever the device locale. For example, 12.5 becomes "12.50" and 3.14159
     * becomes "3.14"; that text then fills the template.
     */
    public static void goToTime(Double time) {
        send(String.format(commands().tools.animation.goToTime, String.format(Locale.US, "%.2f", time)));
    }

    /**
     * Uses the same two-decimal US formatting as goToTime; playAnimation(0.0) inserts "0.00".
     */
    public static void playAnimation(Double startTime) {
        send(String.format(commands().tools.animation.playAnimation, String.format(Locale.US, "%.2f", startTime)));
    }

    public static void pauseAnimation() {
        send(commands().tools.animation.pauseAnimation);
    }

    /**
     * Like the sectioning methods, this reads scripts directly and needs an instance. No callback
     * is passed, so any value the script returns is dropped.
     */
    public void getProperties() {
        send(scripts.infrastructure.properties.getAll);
    }

    public static void setGroundShadow(boolean shadow) {
        send(String.format(commands().settings.renderStyle.setGroundShadow, shadow));
    }

    public static void setGroundReflection(boolean shadow) {
        send(String.format(commands().settings.renderStyle.setGroundReflection, shadow));
    }

    public static void setSmoothNavigation(boolean smooth) {
        send(String.format(commands().settings.renderStyle.setSmoothNavigation, smooth));
    }

    public static void setAmbientShadow(boolean ambient) {
        send(String.format(commands().settings.renderStyle.setAmbientShadow, ambient));
    }

    public static void setEnvironmentLighting(int lighting) {
        send(String.format(commands().settings.renderStyle.setEnvironmentLighting, lighting));
    }

    public static void setSwapBlackAndWhite(boolean value) {
        send(String.format(commands().settings.appearance.setSwapBlackAndWhite, value));
    }

    public static void setOrbitPastWorldPoles(boolean value) {
        send(String.format(commands().settings.navigation.setOrbitPastWorldPoles, value));
    }

    public static void getFocalLength(ValueCallback callback) {
        send(commands().settings.navigation.getFocalLength, callback);
    }

    /**
     * The focal length travels as text and is inserted unchanged. No numeric check happens here.
     */
    public static void setFocalLength(String value) {
        send(String.format(commands().settings.navigation.setFocalLength, value));
    }

    /**
     * Evaluates the given JavaScript string in the WebView without a result callback.
     *
     * @param javascriptString
     */
    public static void send(String javascriptString) {
        send(javascriptString, null);
    }

    /**
     * Every wrapper ends here. Evaluation needs three conditions: templates parsed, a reference
     * set, and its WebView not yet collected. evaluateJavascript is asynchronous, so this method
     * returns before the script runs, and the callback fires afterwards.
     */
    public static void send(String javascriptString, ValueCallback callback) {
        if (scripts != null && mWebView != null && mWebView.get() != null) {
            mWebView.get().evaluateJavascript(javascriptString, callback);
        }
        else {
            // A failed check does not queue or retry the script. It is logged together with the
            // message, and any callback is never invoked.
            Log.pendingInteraction("Must create the singleton first with WebView JsCmd getInstance(). Error in JS method call: ", javascriptString);
        }
    }

    /**
     * Provides a singleton JsCmd instance.
     */
    public static JsCmd getInstance() {
        // With null arguments this returns the existing instance untouched. If none exists yet, it
        // builds one with null JSON, which leaves scripts null. Because instance is then set, a
        // later getInstance(webView, json) will not parse its JSON.
        return getInstance(null, null);
    }

    /**
     * A non-null webView always replaces the stored reference, even for an existing instance, so a
     * new WebView can be swapped in. aJsCommands is read only when no instance exists yet and is
     * ignored afterwards.
     */
    public static JsCmd getInstance(WebView webView, String aJsCommands) {
        if (webView != null) {
            mWebView = new WeakReference<>(webView);
        }

        if (instance == null) {
            // The constructor receives mWebView after the possible update above, so it stores the
            // same reference again.
            instance = new JsCmd(mWebView, aJsCommands);
        }

        return instance;
    }

    /**
     * Gson's target type. Field names must match the JSON keys, and the nesting mirrors the JSON
     * objects, as in tools.measure.setUnits. A key missing from the JSON leaves its field null,
     * and String.format throws NullPointerException when given that null template.
     */
    public static class Commands {

        public Functionalities functionalities;
        public Infrastructure infrastructure;
        public Settings settings;
        public Tools tools;
        public ModelData modelData;

        /**
         * Each inner class is one level of JSON object. Each leaf string holds a complete script
         * or a template whose placeholders match the arguments its wrapper passes.
         */
        public class Functionalities {

            public Isolation isolation;
            public Visibility visibility;
            public ScreenShot screenShot;
            public Selection selection;

            public class Selection {
                public String getSelection;
                public String selectObjects;
                public String clearSelection;
            }

            public class ScreenShot {
                public String getSnapShot;
                public String getScreenShot;
            }

            /**
             * showAllLayers, showLayer and hideLayer take three arguments each; hide and show take
             * one list.
             */
            public class Visibility {
                public String showAllLayers;
                public String hideLayer;
                public String hide;
                public String showLayer;
                public String show;
                public String showAllObjects;
            }

            public class Isolation {
                public String showAll;
                public String isolate;
                public String isolateLayer;
                public String focus;
            }
        }

        public class Infrastructure {

            public Properties properties;
            public Navigation navigation;

            public class Navigation {
                public String applyHomeView;
            }

            public class Properties {
                public String getAll;
            }
        }

        /**
         * This Navigation is a separate class from Infrastructure.Navigation. Gson picks the class
         * from each declared field type, so the two key sets are parsed independently.
         */
        public class Settings {
            public RenderStyle renderStyle;
            public Appearance appearance;
            public Navigation navigation;

            public class Navigation {
                public String setOrbitPastWorldPoles;
                public String getFocalLength;
                public String setFocalLength;
            }

            public class Appearance {
                public String setSwapBlackAndWhite;
            }

            public class RenderStyle {
                public String setGroundReflection;
                public String setGroundShadow;
                public String setSmoothNavigation;
                public String setAmbientShadow;
                public String setEnvironmentLighting;
            }
        }

        /**
         * The sectioning templates here are used only by the instance methods activateSectioning
         * and deactivateSectioning.
         */
        public class Tools {
            public CameraTool cameraTool;
            public ViewCube viewCube;
            public FirstPerson firstPerson;
            public Measure measure;
            public Markups markups;
            public MarkupPinTool markupPinTool;
            public Sectioning sectioning;
            public Explode explode;
            public Animation animation;

            public class Markups {
                public String beginCreatingMarkup;
                public String discardMarkup;
                public String changeMarkupTool;
                public String setStrokeColor;
                public String setStrokeWidth;
                public String setFontSize;
                public String loadMarkup;
                public String unloadAllMarkups;
                public String unloadMarkup;
                public String undoAction;
                public String redoAction;
                public String clearUndo;
                public String saveMarkup;
            }

            public class Explode {
                public String setExplodeScale;
            }

            public class CameraTool {
                public String setCurrentCamera;
                public String getCurrentCamera;
                public String changeToOrthographic;
                public String changeToPerspective;
            }

            public class Sectioning {
                public String activate;
                public String deactivate;
            }

            public class ViewCube {
                public String addMargin;
                public String addMarginTop;
                public String addMarginRight;
                public String showViewCube;
                public String hideViewCube;
                public String hideHomeButton;
                public String hideMenuButton;
                public String setView;
            }

            public class FirstPerson {
                public String activate;
                public String deactivate;
                public String setJoystickPosition;
                public String setJoystickSize;
                public String enableGravity;
            }

            public class Measure {
                public String enableMeasure;
                public String disableMeasure;
                public String enableMeasureArea;
                public String enableMeasureDistance;
                public String enableMeasureAngle;
                public String deleteMeasurement;
                public String deselectAllMeasurements;
                public String getUnits;
                public String getPrecision;
                public String setUnits;
                public String setPrecision;
            }

            public class MarkupPinTool {
                public String addMarkupPin;
                public String selectMarkupPinById;
                public String removeMarkupPinById;
                public String clearMarkupPinSelection;
                public String hideAllPins;
            }

            /**
             * currentTime, duration, nextFrame and prevFrame are sent with callbacks. goToTime and
             * playAnimation each take one two-decimal number, and pauseAnimation takes none.
             */
            public class Animation {
                public String duration;
                public String nextFrame;
                public String prevFrame;
                public String goToTime;
                public String playAnimation;
                public String pauseAnimation;
                public String currentTime;
            }
        }

        /**
         * Sits at the top level of the JSON beside tools and settings, not under functionalities;
         * only hasTopology reads it.
         */
        public class ModelData {
            public String hasTopology;
        }
    }
}
