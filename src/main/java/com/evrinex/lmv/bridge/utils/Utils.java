/*
 * Builds error JSON from WebView console messages, formats color ints as hex strings, and reads a
 * raw resource into a String. createErrorJson starts from createErrorJsonObject: if the message
 * text parses as a JSON object, its fields are kept and extended, otherwise an empty object is
 * filled.
 */
package com.evrinex.lmv.bridge.utils;

import android.content.Context;
import android.webkit.ConsoleMessage;

import com.evrinex.lmv.bridge.control.ErrorHandler;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String createErrorJson(ConsoleMessage consoleMessage, String WebViewInfo) {
        JSONObject jsonObject = createErrorJsonObject(consoleMessage);

        String message = "";
        try {
            // A code already present in the parsed message wins; the runtime error code is only a
            // fallback.
            if (!jsonObject.has("code")) {
                jsonObject.put("code", ErrorHandler.ErrorCodes.JS_RUNTIME_ERROR.getValue());
            }
            jsonObject.put("message", consoleMessage.message());
            jsonObject.put("url", consoleMessage.sourceId());
            jsonObject.put("lineNo", consoleMessage.lineNumber());
            jsonObject.put("webViewInfo", WebViewInfo);
            message = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    public static JSONObject createErrorJsonObject(ConsoleMessage consoleMessage) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(consoleMessage.message());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    public static String getHexColor(int adColorModel) {
        //save color in web-gl format.
        int drawingColorHex = adColorModel & 0x00FFFFFF; //remove alpha
        return String.format("#%06x", drawingColorHex);
    }

    public static String jsonToStringFromAssetFolder(int resourceId,  Context context) {
        String jsonString = null;
        try {
            // The buffer is sized from available() and filled by one read; any exception leaves
            // the result null.
            InputStream is = context.getResources().openRawResource(resourceId);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            jsonString = new String(buffer);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
