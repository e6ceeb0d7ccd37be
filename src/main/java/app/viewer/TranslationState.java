package app.viewer;

import android.support.v4.util.ArrayMap;

/**
 * This class contains the relevant state for translation.
 */
public class TranslationState {
    public boolean isSent;
    public boolean isCached;
    /**
     * Both times stay 0 until assigned; nothing here sets them.
     */
    public long firstLoadTime;
    public long lastLoadTime;
    public ArrayMap<String, String> analyticsParams;
}
