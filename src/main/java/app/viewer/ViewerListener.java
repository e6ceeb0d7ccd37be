/*
 * Callbacks through which a viewer reports initialization, loading, selection, progress, snapshots
 * and errors, and through which it asks its host for config values and bitmap encoding.
 * LmvDelegate receives an implementation and hands it to its events-handler superclass.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evrinex.lmv.bridge.control.ErrorHandler;

import java.util.LinkedHashMap;

public interface ViewerListener {
    void onInitialized();

    void onLoaded();

    void onSelection(Long dbId);

    void onEventData(long event, Bundle data);

    void onSnapshot(Bitmap bitmap);

    String encodeBitmap(Bitmap bitmap);

    void onModelProgress(long type, int progressPercentage, boolean done);

    void setParameter(int viewerId, String key);

    void setOption(int viewerId, String key);

    void setMode(int sheetType);

    void onError(ErrorHandler.ErrorCodes errorCode, String desc);

    void setSelectedIds(long[] parts);

    void setProperties(LinkedHashMap<String, String> props);

    String getConfigValue(String bimAPIEndpoint);

    void reset();

    void close();
}
