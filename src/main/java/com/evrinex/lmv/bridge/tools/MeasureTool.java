/*
 * Controls measuring in the viewer and relays unit and precision queries back to listeners.
 * Commands such as activateMeasure or setUnits go straight to JsCmd, with Units values turned into
 * the strings JavaScript uses. getUnits and getPrecision each pass a single callback instance
 * created in the constructor. When JavaScript replies, that callback notifies every
 * MeasureToolListener, parsing precision into an int first.
 */
package com.evrinex.lmv.bridge.tools;

import android.webkit.ValueCallback;

import com.evrinex.lmv.bridge.control.Observer;
import com.evrinex.lmv.bridge.model.JsCmd;

public class MeasureTool extends Observer<MeasureTool.MeasureToolListener> {

    /**
     * toString gives the lower-case name, for example "area" for AREA, though activateMeasure
     * picks a JsCmd method rather than sending this string.
     */
    public enum MeasurementType {
        DISTANCE("distance"),
        ANGLE("angle"),
        AREA("area");

        public String mType;

        MeasurementType(String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    /**
     * Each constant carries the unit token that setUnits sends; for example, FeetAndFractionInches
     * sends "ft-and-fractional-in" and METERS_AND_CENTIMETERS sends "m-and-cm".
     */
    public enum Units {
        DecimalFeet("decimal-ft"),
        FeetAndFractionInches("ft-and-fractional-in"),
        FeetAndDecimalInches("ft-and-decimal-in"),
        DecimalInches("decimal-in"),
        FractionInches("fractional-in"),
        Meters("m"),
        Centimeters("cm"),
        Millimeters("mm"),
        INCHES("in"),
        FEET("ft"),
        METERS_AND_CENTIMETERS("m-and-cm");

        public String mUnit;

        Units(String unit) {
            mUnit = unit;
        }

        @Override
        public String toString() {
            return mUnit;
        }
    }

    /**
     * Created once and reused for every request, so replies to overlapping requests all reach the
     * same listeners, with nothing to tell which request they answer.
     */
    public GetUnitsValueCallback getUnitsCallback;
    public GetPrecisionValueCallback getPrecisionCallback;

    public MeasureTool() {
        getUnitsCallback = new GetUnitsValueCallback();
        getPrecisionCallback = new GetPrecisionValueCallback();
    }

    public void activateMeasure(MeasurementType type) {
        // Each type selects its own JsCmd enable method, and the type's string value is not sent.
        switch (type) {
            case DISTANCE:
                JsCmd.enableMeasureDistance();
                break;

            case AREA:
                JsCmd.enableMeasureArea();
                break;

            case ANGLE:
                JsCmd.enableMeasureAngle();
                break;

            default:
                break;
        }
    }

    public void deleteMeasurement() {
        JsCmd.deleteMeasurement();
    }

    public void deselectAllMeasurements() {
        JsCmd.deselectAllMeasurements();
    }

    public void disableMeasure() {
        JsCmd.disableMeasure();
    }

    public void enableMeasure(boolean enable) {
        JsCmd.enableMeasure(enable);
    }

    public void getPrecision() {
        JsCmd.getPrecision(getPrecisionCallback);
    }

    public void getUnits() {
        JsCmd.getUnits(getUnitsCallback);
    }

    public void setPrecision(int precision) {
        JsCmd.setPrecision(precision);
    }

    public void setUnits(Units unit) {
        JsCmd.setUnits(unit.toString());
    }

    /*
    * For Callbacks - Bridge to JS
    * */
    public class GetPrecisionValueCallback implements ValueCallback<String> {
        private GetPrecisionValueCallback() {}

        @Override
        public void onReceiveValue(String value) {
            // -1 is what listeners receive when the reply is not an integer; for example, "3"
            // gives 3, but "3.5" or "abc" gives -1.
            int precision = -1;

            try {
                precision = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                // not a number: listeners get -1
            }

            for (MeasureToolListener listener : getObservers()) {
                listener.getPrecisionCallback(precision);
            }
        }
    }

    public class GetUnitsValueCallback implements ValueCallback<String> {
        private GetUnitsValueCallback() {}

        @Override
        public void onReceiveValue(String value) {
            // Units arrive as the raw string from JavaScript and are not mapped back to the Units
            // enum.
            for (MeasureToolListener listener : getObservers()) {
                listener.getUnitsCallback(value);
            }
        }
    }

    public interface MeasureToolListener {
        void getPrecisionCallback(int precision);
        void getUnitsCallback(String units);
    }
}
