/*
 * Turns an error payload into an ErrorCodes value and sends it to every registered ErrorListener.
 * The payload is parsed as JSON, and its integer "code" field is mapped to a constant. Listeners
 * receive the raw payload text along with that constant.
 */
package com.evrinex.lmv.bridge.control;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler extends Observer<ErrorHandler.ErrorListener> {

    public interface ErrorListener {
        void onError(String payloadJson, ErrorCodes errorCode);
    }

    /**
     * If the text is not JSON, or has no integer "code", the catch leaves UNKNOWN_FAILURE with an
     * empty description. For example, {"code":3} yields NETWORK_FAILURE with the payload text as
     * its description.
     */
    public void onError(String data) {
        ErrorCodes errorCode = ErrorCodes.UNKNOWN_FAILURE;
        String errorDescription = "";
        try {
            JSONObject jObject = new JSONObject(data);
            int error = jObject.getInt("code");
            errorCode = ErrorCodes.fromInt(error);
            errorDescription = data;
        } catch (JSONException e) {
            // payloads that are not valid JSON are reported with an empty description
        }
        for (ErrorListener observer : getObservers()) observer.onError(errorDescription, errorCode);
    }

    public enum ErrorCodes {
        JS_RUNTIME_ERROR(-1),
        UNKNOWN_FAILURE(1),
        BAD_DATA(2),
        NETWORK_FAILURE(3),
        NETWORK_ACCESS_DENIED(4),
        NETWORK_FILE_NOT_FOUND(5),
        NETWORK_SERVER_ERROR(6),
        NETWORK_UNHANDLED_RESPONSE_CODE(7),
        BROWSER_WEBGL_NOT_SUPPORTED(8),
        BAD_DATA_NO_VIEWABLE_CONTENT(9),
        BROWSER_WEBGL_DISABLED(10),
        BAD_DATA_MODEL_IS_EMPTY(11),
        RTC_ERROR(12),
        UNSUPPORTED_FILE_EXTENSION(13),
        VIEWER_INTERNAL_ERROR(14)
        ;

        public int mErrorCode;

        ErrorCodes(int errorCode) {
            mErrorCode = errorCode;
        }

        /**
         * Scans all constants in order. A value with no match, such as 99, returns null, and
         * onError passes that null on to listeners.
         */
        public static ErrorCodes fromInt(int errorCode) {

            for (ErrorCodes errorCodeEnum : ErrorCodes.values()) {
                if (errorCodeEnum.getValue() == errorCode) {
                    return errorCodeEnum;
                }
            }

            return null;
        }

        public int getValue() {
            return mErrorCode;
        }
    }
}
