/*
 * Reports whether the device has an active network that is connected or connecting, from
 * ConnectivityManager's active network info. The three public methods all give the same answer,
 * and none of them keeps any state.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a usable network right now.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when an active network exists and is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing connectivity service or no active network all give false
        // rather than an exception, so callers need no null checks of their own.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * isOnline and isConnected only delegate, so all three names always agree.
     */
    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
