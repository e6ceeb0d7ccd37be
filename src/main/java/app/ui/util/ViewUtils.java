/*
 * Static helpers for the UI. They cover directional focus geometry on Rects, scrollbar offset,
 * range and extent estimates for RecyclerView, and analytics builders that turn string resource
 * ids into key/value maps for Analytics. Theme attribute readers recycle their TypedArray, and
 * text, popup and button shims use the platform API on newer releases and reflection below it.
 * Reflective targets are looked up once and cached in the static field pairs, where a set Checked
 * flag with a null member means the lookup failed and is not retried. The focus methods build on
 * each other, as do the theme colour helpers; the rest stand alone.
 */
package app.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.icu.text.DecimalFormatSymbols;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.WithHint;
import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsTracker;
import app.analytics.AuthMode;
import app.analytics.EnvironmentType;
import app.analytics.PermissionDeniedAction;
import app.analytics.PermissionGrantedAction;
import app.analytics.PermissionRequest;
import app.analytics.PermissionType;
import app.analytics.ServerEnvironment;
import app.analytics.zip.ZipExtractor;
import app.core.AppContext;
import app.download.analytics.Analytics;
import app.prefs.util.config.NetworkClient;
import app.res.SessionManager;
import app.util.Log;
import app.viewer2.ViewerAssetUtils;

import android.support.v4.internal.view.SupportMenu;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.text.PrecomputedTextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.view.menu.MenuWrapperFactory;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.TooltipCompat;
import com.afollestad.materialdialogs.GravityEnum;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.FileEntity;
import com.evrinex.sdk.model.entities.FolderEntity;
import com.evrinex.sdk.model.entities.HubEntity;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;

public class ViewUtils {
    /**
     * Each reflective member is paired with a Checked flag. The flag turns true after the first
     * lookup attempt whatever its outcome, so a null member with its flag set means the member was
     * not found, and later calls skip the lookup.
     */
    public static Field buttonDrawableField;
    public static boolean buttonDrawableFieldChecked;
    public static Method setWindowLayoutTypeMethod;
    public static boolean setWindowLayoutTypeChecked;
    public static Field overlapAnchorField;
    public static boolean overlapAnchorFieldChecked;
    public static Field cachedField;
    public static boolean cachedFieldChecked;
    public static Class themedResourceCacheClass;
    public static boolean themedResourceCacheChecked;
    public static Field unthemedEntriesField;
    public static boolean unthemedEntriesChecked;
    public static Field extraField;
    public static boolean extraFieldChecked;

    /**
     * Decides whether rect1 beats rect2 as the next focus target from source; directions are
     * FOCUS_LEFT 17, FOCUS_UP 33, FOCUS_RIGHT 66 and FOCUS_DOWN 130. rect1 can only win if it
     * overlaps source across the direction and rect2 does not. It then wins outright unless rect2
     * lies wholly beyond source.
     */
    public static boolean isBetterFocusCandidate(int direction, Rect source, Rect rect1, Rect rect2) {
        boolean rect1Overlaps = isOverlappingInDirection(direction, source, rect1);
        boolean rect2Overlaps = isOverlappingInDirection(direction, source, rect2);
        if (rect2Overlaps || !rect1Overlaps) {
            return false;
        }
        // whether rect2 lies fully in the given direction of the source
        boolean rect2InDirection;
        switch (direction) {
            case 17:
                rect2InDirection = source.left >= rect2.right;
                break;
            case 33:
                rect2InDirection = source.top >= rect2.bottom;
                break;
            case 66:
                rect2InDirection = source.right <= rect2.left;
                break;
            case 130:
                rect2InDirection = source.bottom <= rect2.top;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        if (!rect2InDirection) {
            return true;
        }
        // For left and right, reaching here means rect2 lies wholly beyond source, and rect1 is
        // preferred without comparing distances.
        if (direction == 17 || direction == 66) {
            return true;
        }

        // Up or down with rect2 wholly beyond: rect1 wins if its gap is smaller than the distance
        // to rect2's far edge, floored at 1. Going up with source.top=100, rect1.bottom=90 and
        // rect2.top=20 gives 10 < 80, so rect1 wins.
        int distance = getDistanceInDirection(direction, source, rect1);
        int farEdgeStart;
        int farEdgeEnd;
        switch (direction) {
            case 17:
                farEdgeStart = source.left;
                farEdgeEnd = rect2.left;
                break;
            case 33:
                farEdgeStart = source.top;
                farEdgeEnd = rect2.top;
                break;
            case 66:
                farEdgeStart = rect2.right;
                farEdgeEnd = source.right;
                break;
            case 130:
                farEdgeStart = rect2.bottom;
                farEdgeEnd = source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return distance < Math.max(1, farEdgeStart - farEdgeEnd);
    }
    /**
     * Tests overlap on the axis across the direction: horizontal spans for up/down, vertical spans
     * for left/right. Touching edges count, so source.right=10 with dest.left=10 overlaps.
     */
    public static boolean isOverlappingInDirection(final int direction, final Rect source, final Rect dest) {
        switch (direction) {
            case 33:
            case 130: {
                return source.right >= dest.left && source.left <= dest.right;
            }
            case 17:
            case 66: {
                return source.bottom >= dest.top && source.top <= dest.bottom;
            }
            default: {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
        }
    }
    /**
     * Gap from source's leading edge to dest's near edge in the direction, clamped at 0. It is
     * never negative. Going up with source.top=100 and dest.bottom=90 gives 10. Touching or
     * overlapping rects give 0.
     */
    public static int getDistanceInDirection(final int direction, final Rect source, final Rect dest) {
        int val;
        int val2;
        switch (direction) {
            case 33: {
                val = source.top;
                val2 = dest.bottom;
                break;
            }
            case 130: {
                val = dest.top;
                val2 = source.bottom;
                break;
            }
            case 17: {
                val = source.left;
                val2 = dest.right;
                break;
            }
            case 66: {
                val = dest.left;
                val2 = source.right;
                break;
            }
            default: {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
        }
        return Math.max(0, val - val2);
    }
    /**
     * Measures misalignment on the cross axis as the absolute difference of the centers, using
     * integer halving. Moving left from a source at top=0, height=100 (center 50) to a dest at
     * top=80, height=40 (center 100) gives 50.
     */
    public static int getCenterOffset(final int direction, final Rect source, final Rect dest) {
        switch (direction) {
            case 17:
            case 66: {
                return Math.abs(source.top + source.height() / 2 - (dest.top + dest.height() / 2));
            }
            case 33:
            case 130: {
                return Math.abs(source.left + source.width() / 2 - (dest.left + dest.width() / 2));
            }
            default: {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
        }
    }
    /**
     * Tells whether dest lies in the direction of source at all. For left, dest.left must be below
     * source.left, and either source.right exceeds dest.right or source.left is at or past
     * dest.right; the other directions mirror this. Horizontally, source [100,200] with dest
     * [0,50] qualifies for left, but dest [150,250] does not, since its left is past source.left.
     */
    public static boolean isCandidateInDirection(Rect source, Rect dest, int direction) {
        switch (direction) {
            case 17: {
                int right = source.right;
                int destRight = dest.right;
                return !((right <= destRight && source.left < destRight) || source.left <= dest.left);
            }
            case 33: {
                int bottom = source.bottom;
                int destBottom = dest.bottom;
                return !((bottom <= destBottom && source.top < destBottom) || source.top <= dest.top);
            }
            case 66: {
                int left = source.left;
                int destLeft = dest.left;
                return !((left >= destLeft && source.right > destLeft) || source.right >= dest.right);
            }
            case 130: {
                int top = source.top;
                int destTop = dest.top;
                return !((top >= destTop && source.bottom > destTop) || source.bottom >= dest.bottom);
            }
            default: {
                throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
        }
    }
    /**
     * Combines the gap along the direction, n, with the cross-axis offset, n2, weighting the
     * squared gap thirteen times. n=2, n2=3 gives 9 + 52 = 61; swapping them gives 4 + 117 = 121.
     */
    public static int computeDistanceScore(final int n, final int n2) {
        return n2 * n2 + n * 13 * n;
    }
    /**
     * Estimates the scrollbar offset from the first and last visible children, view and view2.
     * Without smooth it is the count of adapter items hidden before the visible range, or after it
     * when reverse is set. With smooth, that count is scaled by the average visible item size in
     * pixels. It is then corrected by how far the first view sits past the start padding. An empty
     * layout or a null view gives 0.
     */
    public static int computeItemOffset(final RecyclerView.State state, final OrientationHelper orientationHelper, final View view, final View view2, final RecyclerView.LayoutManager layoutManager, final boolean smooth, final boolean reverse) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        // Taking min and max makes the result independent of which child is passed first.
        final int min = Math.min(layoutManager.getPosition(view), layoutManager.getPosition(view2));
        final int max = Math.max(layoutManager.getPosition(view), layoutManager.getPosition(view2));
        int itemsBefore;
        if (reverse) {
            // Reversed layouts count the items past the highest visible position: 20 items with
            // max 9 leaves 10.
            itemsBefore = Math.max(0, state.getItemCount() - max - 1);
        }
        else {
            itemsBefore = Math.max(0, min);
        }
        if (!smooth) {
            return itemsBefore;
        }
        // Example: positions 5 to 9 spanning 500 px average 100 px per item, so 5 items before
        // gives 500. With start padding 0 and the first view starting at -30, the result is 530.
        return Math.round(itemsBefore * ((float) Math.abs(orientationHelper.getDecoratedEnd(view2) - orientationHelper.getDecoratedStart(view)) / (Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1)) + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(view)));
    }
    /**
     * Gives the scroll range. Without smooth it is the item count itself; with smooth it is the
     * average visible item size times the item count, so 100 px per item and 20 items give 2000.
     * The division is done in float and truncated to int at the end.
     */
    public static int computeItemCount(final RecyclerView.State state, final OrientationHelper orientationHelper, final View view, final View view2, final RecyclerView.LayoutManager layoutManager, final boolean smooth) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        if (!smooth) {
            return state.getItemCount();
        }
        return (int)((float) (orientationHelper.getDecoratedEnd(view2) - orientationHelper.getDecoratedStart(view)) / (Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1) * state.getItemCount());
    }
    /**
     * Gives the scroll extent. Without smooth it is the count of visible positions inclusive, so
     * positions 5 and 9 give 5. With smooth it is the pixel span from view's start to view2's end,
     * capped at the helper's total space.
     */
    public static int computeItemSpan(final RecyclerView.State state, final OrientationHelper orientationHelper, final View view, final View view2, final RecyclerView.LayoutManager layoutManager, final boolean smooth) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || view == null || view2 == null) {
            return 0;
        }
        if (!smooth) {
            return Math.abs(layoutManager.getPosition(view) - layoutManager.getPosition(view2)) + 1;
        }
        return Math.min(orientationHelper.getTotalSpace(), orientationHelper.getDecoratedEnd(view2) - orientationHelper.getDecoratedStart(view));
    }
    /**
     * Both offline helpers nest an OfflineFiles directory under the viewer directory and create it
     * on demand. getOfflineFile treats name as a further directory level, which it also creates.
     */
    public static String getOfflineFilesPath(final Context context) {
        return getOrCreateDir("OfflineFiles", ViewerAssetUtils.getViewerDirectory(context));
    }
    public static String getOfflineFile(final Context context, final String name) {
        return getOrCreateDir(name, getOrCreateDir("OfflineFiles", ViewerAssetUtils.getViewerDirectory(context)));
    }
    /**
     * Joins parent, the file separator and name through Log's string helpers, then creates only
     * that last directory level. File.mkdir needs the parent to exist and its result is ignored,
     * so the path is returned even when creation fails.
     */
    public static String getOrCreateDir(final String name, final String parent) {
        final String path = Log.concat(Log.builder(parent), File.separator, name);
        final File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path;
    }
    /**
     * Records two user properties: the sign-up flag set to the yes string, and a timestamp taken
     * from the current time.
     */
    public static void sendSignUpUserProperty(final Context context) {
        Analytics.setUserProperty(context, context.getString(R.string.analytics_key_user_property_sign_up), context.getString(R.string.analytics_value_yes));
        Analytics.setUserDateProperty(context, context.getString(R.string.analytics_key_user_property_sign_up_timestamp), new Date());
    }
    /**
     * The layer events send the resolved source string under the source key. sourceResId must be a
     * real string id, or getString throws Resources.NotFoundException.
     */
    public static void sendLayersIsolateEvent(final Context context, final int sourceResId) {
        final Map<String, String> eventParams = new ArrayMap<String, String>();
        eventParams.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_viewer_layers_isolate), false, eventParams);
    }
    public static void sendLayersShowAllEvent(final Context context, final int sourceResId) {
        final Map<String, String> eventParams = new ArrayMap<String, String>();
        eventParams.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_viewer_layers_show_all), false, eventParams);
    }
    /**
     * Adds a show or hide state chosen from visible, ahead of the source.
     */
    public static void sendLayersToggleEvent(final Context context, final boolean visible, final int sourceResId) {
        final Map<String, String> eventParams = new ArrayMap<String, String>();
        int stateResId;
        if (visible) {
            stateResId = R.string.analytics_value_state_show;
        }
        else {
            stateResId = R.string.analytics_value_state_hide;
        }
        eventParams.put(context.getString(R.string.analytics_key_state), context.getString(stateResId));
        eventParams.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_viewer_layers_toggle), false, eventParams);
    }
    /**
     * The two menu events go through logEvent with the event name passed as a resource id. The
     * layer events instead resolve the name themselves and call dispatchEvent.
     */
    public static void sendViewerActionMenuEvent(final Context context, final int actionResId) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(context.getString(R.string.analytics_key_action), context.getString(actionResId));
        Analytics.logEvent(context, Analytics.Severity.INFO, R.string.analytics_event_name_viewer_action_menu, hashMap);
    }
    public static void sendContextualMenuEvent(final Context context, final int actionResId) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(context.getString(R.string.analytics_key_action), context.getString(actionResId));
        Analytics.logEvent(context, Analytics.Severity.INFO, R.string.analytics_event_name_viewer_contextual_menu, hashMap);
    }
    /**
     * The slide index is sent as its decimal string and the last-slide flag as yes or no; the
     * login type is added only for a positive resource id.
     */
    public static void sendSignInButtonEvent(final Context context, final int slide, final boolean reachedLastSlide, final int loginTypeResId) {
        final ArrayMap<String, String> eventParams = new ArrayMap<String, String>();
        eventParams.put(context.getString(R.string.analytics_key_slide), String.valueOf(slide));
        eventParams.put(context.getString(R.string.analytics_key_got_to_last_slide), context.getString(reachedLastSlide ? R.string.analytics_value_yes : R.string.analytics_value_no));
        if (loginTypeResId > 0) {
            eventParams.put(context.getString(R.string.analytics_key_login_type), context.getString(loginTypeResId));
        }
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_sign_in_button_clicked), false, eventParams);
    }
    /**
     * Sends the same fields as the sign-in button event plus an error type, which, like the login
     * type, is added only for a positive id.
     */
    public static void sendSignUpButtonEvent(final Context context, final int errorTypeResId, final int slide, final boolean reachedLastSlide, final int loginTypeResId) {
        final ArrayMap<String, String> eventParams = new ArrayMap<String, String>();
        if (errorTypeResId > 0) {
            eventParams.put(context.getString(R.string.analytics_key_error_type), context.getString(errorTypeResId));
        }
        eventParams.put(context.getString(R.string.analytics_key_slide), String.valueOf(slide));
        eventParams.put(context.getString(R.string.analytics_key_got_to_last_slide), context.getString(reachedLastSlide ? R.string.analytics_value_yes : R.string.analytics_value_no));
        if (loginTypeResId > 0) {
            eventParams.put(context.getString(R.string.analytics_key_login_type), context.getString(loginTypeResId));
        }
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_sign_up_button_clicked), false, eventParams);
    }
    /**
     * Builds the authenticate event. The action is login for SIGN_IN and signup for every other
     * AuthMode, and type and source are added for any non-zero id. The server base URL is sent
     * Base64 encoded when encoding yields a value.
     */
    public static void sendAuthEvent(final Context context, final int typeResId, final AuthMode authMode, final int sourceResId, final int loginTypeResId) {
        final ArrayMap<String, String> eventParams = new ArrayMap<String, String>();
        final String base64Encode = AnalyticsTracker.base64Encode(NetworkClient.baseUrl);
        int actionResId;
        if (authMode == AuthMode.SIGN_IN) {
            actionResId = R.string.analytics_value_action_auth_login;
        }
        else {
            actionResId = R.string.analytics_value_action_auth_signup;
        }
        eventParams.put(context.getString(R.string.analytics_key_action), context.getString(actionResId));
        if (typeResId != 0) {
            eventParams.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
        }
        if (sourceResId != 0) {
            eventParams.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        }
        if (base64Encode != null) {
            eventParams.put(context.getString(R.string.analytics_key_base_url), base64Encode);
        }
        // The root check result is always included; since isDeviceRooted may spawn a process, each
        // auth event pays for that check.
        eventParams.put(context.getString(R.string.analytics_key_device_rooted), String.valueOf(isDeviceRooted()));
        if (loginTypeResId > 0) {
            eventParams.put(context.getString(R.string.analytics_key_login_type), context.getString(loginTypeResId));
        }
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_authenticate), false, eventParams);
    }
    /**
     * Reports root through three checks that stop at the first hit: build tags containing
     * test-keys, any of the listed su paths existing, or which su printing a line. Failing to
     * launch or read the process counts as not rooted.
     */
    public static boolean isDeviceRooted() {
        final String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        final String[] array = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su" };
        for (int length = array.length, i = 0; i < length; ++i) {
            if (new File(array[i]).exists()) {
                return true;
            }
        }
        Process process = null;
        String line;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        }
        catch (Throwable e) {
            if (process != null) {
                process.destroy();
            }
            return false;
        }
        // The process is destroyed after reading only the first output line. Any line, even an
        // empty one, means su was found.
        process.destroy();
        return line != null;
    }
    /**
     * Uses the single-argument setTextAppearance from API 23, falling back to the overload that
     * takes a Context on older releases.
     */
    public static void setTextAppearanceCompat(final TextView textView, final int n) {
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(n);
        }
        else {
            textView.setTextAppearance(textView.getContext(), n);
        }
    }
    /**
     * Looks for main.<mainVersion>.<package>.obb, then patch.<patchVersion>.<package>.obb, under
     * external storage /Android/obb/<package>. Nothing is found unless the storage state is
     * "mounted". A version ≤ 0 skips that file. Finding neither throws IOException.
     */
    public static void unzipExpansionFiles(final Context context, final int mainVersion, final int patchVersion) throws IOException {
        final String packageName = context.getPackageName();
        final Vector<String> vector = new Vector<String>();
        // The mounted string is the value of Environment.MEDIA_MOUNTED, so removed, shared or
        // read-only storage finds no files.
        if (Environment.getExternalStorageState().equals("mounted")) {
            final File externalStorageDirectory = Environment.getExternalStorageDirectory();
            final File file = new File(externalStorageDirectory.toString() + "/Android/obb/" + packageName);
            if (file.exists()) {
                if (mainVersion > 0) {
                    final String mainPath = Log.concat(new StringBuilder().append(file).append(File.separator).append("main.").append(mainVersion).append("."), packageName, ".obb");
                    if (new File(mainPath).isFile()) {
                        vector.add(mainPath);
                    }
                }
                if (patchVersion > 0) {
                    final String patchPath = Log.concat(new StringBuilder().append(file).append(File.separator).append("patch.").append(patchVersion).append("."), packageName, ".obb");
                    if (new File(patchPath).isFile()) {
                        vector.add(patchPath);
                    }
                }
            }
        }
        final String[] array = new String[vector.size()];
        vector.toArray(array);
        // The first path found opens the archive, and that is the main file when present. Any
        // later path is layered on as a patch, so with only a patch file the patch becomes the
        // base.
        ZipResourceFile zipFile = null;
        for (int length = array.length, i = 0; i < length; ++i) {
            final String path = array[i];
            if (zipFile == null) {
                zipFile = new ZipResourceFile(path);
            }
            else {
                zipFile.addPatchFile(path);
            }
        }
        // Thrown when neither file was found, which includes the case where storage is not
        // mounted.
        if (zipFile == null) {
            throw new IOException(Log.builder("Tried to unzip files from non-existent expansion pack. Are you sure you have the file main.10610000.").append(context.getPackageName()).append(".obb under the folder ").append("/Android/obb/").append(" in your sd card?").toString());
        }
        // Entries come from the archive's internal map. Only the archive named by the first entry
        // the map yields is extracted, in full, into the sample designs directory; an empty map
        // extracts nothing.
        final Collection entries = zipFile.mHashMap.values();
        final ZipResourceFile.ZipEntryRO[] entryArray = (ZipResourceFile.ZipEntryRO[]) entries.toArray(new ZipResourceFile.ZipEntryRO[entries.size()]);
        if (entryArray.length > 0) {
            final File sampleDesignsDir = new File(getSampleDesignsDir(context));
            ZipExtractor.unzip(entryArray[0].mZipFileName, sampleDesignsDir);
            if (sampleDesignsDir.exists()) {
                Log.builder("unzipped : ").append(sampleDesignsDir.getAbsolutePath()).toString();
            }
        }
    }
    /**
     * Sample designs live under a fixed subpath of the app's private files directory; getFileInDir
     * resolves names against the same path.
     */
    public static String getSampleDesignsDir(final Context context) {
        return context.getFilesDir().getAbsolutePath() + "/A360/Sample Designs";
    }
    /**
     * Each theme reader asks the current theme for one attribute and recycles the TypedArray in
     * finally, so it is released even when reading throws.
     */
    public static boolean getThemeBoolean(final Context context, final int attr, final boolean fallback) {
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[] { attr });
        try {
            return obtainStyledAttributes.getBoolean(0, fallback);
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Resolution order: a missing attribute gives fallback, and a plain color becomes a two-state
     * list through createTintList. Otherwise the attribute's own ColorStateList is returned, or
     * fallback when it yields none.
     */
    public static ColorStateList getColorStateList(final Context context, final int attr, final ColorStateList fallback) {
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[] { attr });
        try {
            final TypedValue peekValue = obtainStyledAttributes.peekValue(0);
            if (peekValue == null) {
                return fallback;
            }
            // plain color values get a generated disabled state
            if (peekValue.type >= 28 && peekValue.type <= 31) {
                return createTintList(context, peekValue.data);
            }

            ColorStateList colorStateList = obtainStyledAttributes.getColorStateList(0);
            if (colorStateList != null) {
                return colorStateList;
            }
            return fallback;
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }
    /**
     * Builds a list where disabled views get the color at 40 percent of its alpha and every other
     * state gets the color itself. A color of 0 is replaced by the theme's textColorPrimary, so
     * transparent black cannot pass through. An opaque alpha of 255 becomes round(255 × 0.4) = 102
     * when disabled.
     */
    public static ColorStateList createTintList(final Context context, int color) {
        int themeColorDefault = getThemeColorDefault(context, android.R.attr.textColorPrimary);
        if (color != 0) {
            themeColorDefault = color;
        }
        return new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, new int[0] }, new int[] { withAlpha(themeColorDefault, 0.4f), themeColorDefault });
    }
    public static int getThemeColorDefault(final Context context, final int attr) {
        return getThemeColor(context, attr, 0);
    }
    /**
     * A missing attribute gives fallback. getThemeColorDefault passes 0, which createTintList then
     * treats as having no color.
     */
    public static int getThemeColor(final Context context, final int attr, final int fallback) {
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[] { attr });
        try {
            return obtainStyledAttributes.getColor(0, fallback);
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }
    /**
     * Scales only the alpha channel and keeps red, green and blue; alpha 200 with factor 0.5
     * becomes 100.
     */
    public static int withAlpha(final int color, final float alphaFactor) {
        return Color.argb(Math.round(Color.alpha(color) * alphaFactor), Color.red(color), Color.green(color), Color.blue(color));
    }
    /**
     * Returns whatever drawable the attribute resolves to, or null when it is unset.
     */
    public static Drawable getThemeDrawable(final Context context, final int attr) {
        final TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[] { attr });
        try {
            return obtainStyledAttributes.getDrawable(0);
        }
        finally {
            obtainStyledAttributes.recycle();
        }
    }
    /**
     * Clears ellipsizing and lifts the line limit, so the text wraps over as many lines as it
     * needs.
     */
    public static void setSingleLine(final TextView textView) {
        textView.setEllipsize((TextUtils.TruncateAt)null);
        textView.setMaxLines(Integer.MAX_VALUE);
    }
    /**
     * A negative n throws. Below API 28 this emulates setFirstBaselineToTopHeight through top
     * padding: the font's top (with font padding) or ascent, both negative, is added to n. With
     * ascent -20 and n=30 the top padding becomes 10. When n is not larger than that distance, the
     * padding stays as it is.
     */
    public static void setFirstBaselineToTop(final TextView textView, final int n) {
        requireNonNegative(n);
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setFirstBaselineToTopHeight(n);
            return;
        }
        final Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int n3;
        if (textView.getIncludeFontPadding()) {
            n3 = fontMetricsInt.top;
        }
        else {
            n3 = fontMetricsInt.ascent;
        }
        if (n > Math.abs(n3)) {
            textView.setPadding(textView.getPaddingLeft(), n + n3, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }
    /**
     * Sets bottom padding so the last baseline sits n pixels above the bottom, subtracting the
     * positive bottom or descent depending on font padding. Descent 5 and n=12 give 7. Unlike the
     * top variant, this takes the padding route on every API level.
     */
    public static void setLastBaselineToBottom(final TextView textView, final int n) {
        requireNonNegative(n);
        final Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int n2;
        if (textView.getIncludeFontPadding()) {
            n2 = fontMetricsInt.bottom;
        }
        else {
            n2 = fontMetricsInt.descent;
        }
        if (n > Math.abs(n2)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), n - n2);
        }
    }
    /**
     * getFontMetricsInt(null) returns the font's recommended line height, and the difference is
     * added as extra spacing with multiplier 1. A line height of 19 and n=24 add 5; n below 19
     * gives negative extra spacing.
     */
    public static void setLineSpacingFromMetrics(final TextView textView, final int n) {
        requireNonNegative(n);
        final int fontMetricsInt = textView.getPaint().getFontMetricsInt(null);
        if (n != fontMetricsInt) {
            textView.setLineSpacing((float)(n - fontMetricsInt), 1.0f);
        }
    }
    /**
     * Throws IllegalArgumentException with no message for negative n, and otherwise returns n so
     * it can wrap an argument inline.
     */
    public static int requireNonNegative(final int n) {
        if (n < 0) {
            throw new IllegalArgumentException();
        }
        return n;
    }
    /**
     * Rebuilds the layout parameters a TextView would use, so precomputed text can be checked
     * against them in setTextFuture. API 28 reads them directly. Older releases copy the paint and
     * derive break strategy, hyphenation and text direction by hand.
     */
    public static PrecomputedTextCompat.Params createTextParams(final TextView textView) {
        if (Build.VERSION.SDK_INT >= 28) {
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        final TextPaint textPaint = new TextPaint(textView.getPaint());
        int breakStrategy;
        int hyphenationFrequency;
        // On API 23 and later these defaults are overwritten by the view's own values just below;
        // below 23 both stay 0.
        if (Build.VERSION.SDK_INT >= 23) {
            breakStrategy = 1;
            hyphenationFrequency = 1;
        }
        else {
            breakStrategy = 0;
            hyphenationFrequency = 0;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            breakStrategy = textView.getBreakStrategy();
            hyphenationFrequency = textView.getHyphenationFrequency();
        }
        TextDirectionHeuristic textDirectionHeuristic;
        // Password fields always get left-to-right direction.
        if (!(textView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
            // phone input: direction follows the locale's digits
            if (Build.VERSION.SDK_INT >= 28 && (textView.getInputType() & 0xF) == 0x3) {
                // Directionality 1 and 2 are Character's RIGHT_TO_LEFT and RIGHT_TO_LEFT_ARABIC,
                // so locales whose first digit is right to left get RTL.
                final byte directionality = Character.getDirectionality(DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
                if (directionality == 1 || directionality == 2) {
                    textDirectionHeuristic = TextDirectionHeuristics.RTL;
                }
                else {
                    textDirectionHeuristic = TextDirectionHeuristics.LTR;
                }
            }
            else {
                // Layout direction 1 is View.LAYOUT_DIRECTION_RTL. Text directions 2 to 7 map to
                // fixed heuristics; any other value, such as inherit or first strong, falls back
                // to first strong, with the layout direction picking the default.
                final boolean b = textView.getLayoutDirection() == 1;
                switch (textView.getTextDirection()) {
                    default: {
                        if (b) {
                            textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                            break;
                        }
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        break;
                    }
                    case 7: {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                    }
                    case 6: {
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                        break;
                    }
                    case 5: {
                        textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                        break;
                    }
                    case 4: {
                        textDirectionHeuristic = TextDirectionHeuristics.RTL;
                        break;
                    }
                    case 3: {
                        textDirectionHeuristic = TextDirectionHeuristics.LTR;
                        break;
                    }
                    case 2: {
                        textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                        break;
                    }
                }
            }
        }
        else {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        }
        return new PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDirectionHeuristic)
                .setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    /**
     * API 26 and later use the platform tooltip. Earlier, the support library's tooltip handler
     * shows it; empty or null text removes the tooltip.
     */
    public static void setTooltip(final View view, final CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(charSequence);
        }
        else {
            TooltipCompat.setTooltipText(view, charSequence);
        }
    }
    /**
     * Reads the process-wide AppContext.context. A null context, no active network, or a
     * NullPointerException from isConnected all give false. The string connectivity is
     * Context.CONNECTIVITY_SERVICE, and the query runs under a lock on NetworkInfo.class, so
     * concurrent callers in this process take turns.
     */
    public static boolean isNetworkConnected() {
        final Context context = AppContext.context;
        if (context != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            synchronized (NetworkInfo.class) {
                final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    return false;
                }
                try {
                    return activeNetworkInfo.isConnected();
                }
                catch (NullPointerException ex) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * On API 28 and later the wrapped PrecomputedText is set, and if the compat object holds
     * anything else the view's text becomes null. Older releases set the compat object itself, but
     * only when its params equal createTextParams for this view; otherwise they throw
     * IllegalArgumentException.
     */
    public static void setTextFuture(final TextView textView, final PrecomputedTextCompat precomputedTextCompat) {
        CharSequence text = precomputedTextCompat;
        if (Build.VERSION.SDK_INT >= 28) {
            final Spannable spannable = precomputedTextCompat.getPrecomputedText();
            if (spannable instanceof PrecomputedText) {
                text = (PrecomputedText)spannable;
            }
            else {
                text = null;
            }
        }
        else if (!createTextParams(textView).equals(precomputedTextCompat.getParams())) {
            throw new IllegalArgumentException("Given text can not be applied to TextView.");
        }
        textView.setText(text);
    }
    /**
     * Both media router helpers take Object and cast it. Passing anything but a UserRouteInfo and
     * VolumeCallback here, or a MediaRouter in getSelectedRoute, throws ClassCastException.
     */
    public static void setVolumeCallback(final Object userRouteInfo, final Object volumeCallback) {
        ((MediaRouter.UserRouteInfo) userRouteInfo).setVolumeCallback((MediaRouter.VolumeCallback) volumeCallback);
    }
    /**
     * The error code is always sent, even when it is 0. automatic true sends the auto type.
     */
    public static void sendSignInFailedEvent(final Context context, final int errorCode, final boolean automatic, final int sourceResId, final int phaseResId, final int emailExistAlertResId, final int loginTypeResId) {
        final ArrayMap<String, String> eventParams = new ArrayMap<String, String>();
        final String base64Encode = AnalyticsTracker.base64Encode(NetworkClient.baseUrl);
        eventParams.put(context.getString(R.string.analytics_key_type), context.getString(automatic ? R.string.analytics_value_type_auto : R.string.analytics_value_type_manual));
        if (base64Encode != null) {
            eventParams.put(context.getString(R.string.analytics_key_base_url), base64Encode);
        }
        eventParams.put(context.getString(R.string.analytics_key_device_rooted), String.valueOf(isDeviceRooted()));
        // Source, step and email-alert ids are added when non-zero, while the login type needs a
        // positive id.
        if (sourceResId != 0) {
            eventParams.put(context.getString(R.string.analytics_key_source), context.getString(sourceResId));
        }
        if (phaseResId != 0) {
            eventParams.put(context.getString(R.string.analytics_key_step), context.getString(phaseResId));
        }
        if (emailExistAlertResId != 0) {
            eventParams.put(context.getString(R.string.analytics_key_email_exist_alert), context.getString(emailExistAlertResId));
        }
        if (loginTypeResId > 0) {
            eventParams.put(context.getString(R.string.analytics_key_login_type), context.getString(loginTypeResId));
        }
        eventParams.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errorCode));
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_auth_sign_in_failed), false, eventParams);
    }
    /**
     * Here the flag is manual, the reverse of sendSignInFailedEvent's automatic flag.
     */
    public static void sendDataShareToggleEvent(final Context context, final boolean enabled, final boolean manual, final boolean allowDownload) {
        final Map<String, String> eventParams = new ArrayMap<String, String>();
        // The enable value comes from AnalyticsTracker's yes/no helper, while allowDownload
        // resolves the yes and no strings here.
        eventParams.put(context.getString(R.string.analytics_key_enable), AnalyticsTracker.getYesNo(context, enabled));
        int typeResId;
        if (manual) {
            typeResId = R.string.analytics_value_type_manual;
        }
        else {
            typeResId = R.string.analytics_value_type_auto;
        }
        eventParams.put(context.getString(R.string.analytics_key_type), context.getString(typeResId));
        eventParams.put(context.getString(R.string.analytics_key_allow_download), context.getString(allowDownload ? R.string.analytics_value_yes : R.string.analytics_value_no));
        Analytics.logEvent(context, Analytics.Severity.INFO, R.string.analytics_event_name_data_share_toggle, eventParams);
    }
    /**
     * source is sent as given rather than resolved from a resource id.
     */
    public static void sendDataShareDialogEvent(final Context context, final String source) {
        final Map<String, String> eventParams = new ArrayMap<String, String>();
        eventParams.put(context.getString(R.string.analytics_key_source), source);
        Analytics.logEvent(context, Analytics.Severity.INFO, R.string.analytics_event_name_data_share_dialog, eventParams);
    }

    public static Object getSelectedRoute(Object mediaRouter, int routeTypes) {
        return ((MediaRouter)mediaRouter).getSelectedRoute(routeTypes);
    }

    /**
     * Maps the permission type to its request descriptor and delegates.
     */
    public static boolean requestPermission(Activity activity, String permission, PermissionType type) {
        return requestPermission(activity, permission, type.request());
    }

    /**
     * Returns true only when the permission is already granted, 0 being PERMISSION_GRANTED;
     * otherwise it starts asking and returns false. When a rationale should be shown, a dialog
     * with the request's message continues through PermissionGrantedAction or declines through
     * PermissionDeniedAction. Otherwise the system prompt opens with the request's ordinal as
     * request code, which the activity's onRequestPermissionsResult receives. A null activity
     * gives false.
     */
    @SuppressLint("NewApi")
    public static boolean requestPermission(Activity activity, String permission, PermissionRequest request) {
        if (activity == null) {
            return false;
        }
        if(ContextCompat.checkSelfPermission(activity,permission) == 0){
            return true;
        }
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(R.string.explain_permission_tite);
            alertDialogBuilder.setMessage(request.rationaleMessage);
            alertDialogBuilder.setPositiveButton(R.string.ok, new PermissionGrantedAction(activity, permission, request));
            alertDialogBuilder.setNegativeButton(R.string.explain_permission_no_thanks_button, new PermissionDeniedAction(activity, request));
            alertDialogBuilder.show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, request.ordinal());
        }
        return false;
    }

    /**
     * The error code is always sent, the step only for a non-zero id, and the login type only for
     * a positive id.
     */
    public static void sendSignUpFailedEvent(Context context, int errorCode, int step, int login_type) {
        Map<String, String> params = new ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(errorCode));
        if (step != 0) {
            params.put(context.getString(R.string.analytics_key_step), context.getString(step));
        }
        if (login_type > 0) {
            params.put(context.getString(R.string.analytics_key_login_type), context.getString(login_type));
        }
        Analytics.logEvent(context, Analytics.Severity.INFO, R.string.analytics_event_name_auth_sign_up_failed, params);
    }

    /**
     * Only a RippleDrawable is recolored; any other drawable, including null, is left alone.
     */
    public static void setRippleColor(Drawable drawable, int color) {
        if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(ColorStateList.valueOf(color));
        }
    }

    /**
     * Formats string paramId with the app name string as its single argument; getString is an
     * alias for this.
     */
    public static String getAppNameString(Resources res, int paramId) {
        return getFormattedString(res, paramId, new int[]{R.string.app_name_param});
    }

    public static String getString(Resources res, int paramId) {
        return getAppNameString(res, paramId);
    }

    public static Interpolator createPathInterpolator(Path path) {
        return new PathInterpolator(path);
    }

    /**
     * Each extra id is resolved to its string first, and the results are passed in order as format
     * arguments to id. A template with one placeholder and one parameter id gets that parameter's
     * text substituted.
     */
    public static String getFormattedString(Resources res, int id, int... params) {
        String[] strs = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            strs[i] = res.getString(params[i]);
        }
        return res.getString(id, (Object[]) strs);
    }

    /**
     * Tints the field twice. The state list gives disabled fields, and fields neither pressed nor
     * focused, the theme's colorControlNormal; all other states get cursorColor. It is applied as
     * the background tint, through the AppCompat setter when available. The cursor itself is then
     * recolored through TextView internals.
     */
    public static void setCursorTint(EditText editText, int cursorColor) {
        Context context = editText.getContext();
        int defaultColor = ViewUtils.getThemeColorDefault(context, android.support.v7.appcompat.R.attr.colorControlNormal);
        int[][] states = new int[3][];
        int[] colors = new int[3];
        states[0] = new int[]{-android.R.attr.state_enabled};
        colors[0] = defaultColor;
        // An entry with two negated states matches only when both are absent, so a focused or
        // pressed field falls through to cursorColor.
        states[1] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        colors[1] = defaultColor;
        states[2] = new int[0];
        colors[2] = cursorColor;

        ColorStateList textCursorDrawable = new ColorStateList(states, colors);
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(textCursorDrawable);
        } else {
            editText.setBackgroundTintList(textCursorDrawable);
        }
        // the cursor drawables are only reachable through hidden TextView/Editor fields
        try {
            Field f1 = TextView.class.getDeclaredField("mCursorDrawableRes");
            f1.setAccessible(true);
            int cursorRes = f1.getInt(editText);
            Field f2 = TextView.class.getDeclaredField("mEditor");
            f2.setAccessible(true);
            Object editor = f2.get(editText);
            Field f3 = editor.getClass().getDeclaredField("mCursorDrawable");
            f3.setAccessible(true);
            // The array replaces the editor's field wholesale with two separately loaded
            // drawables. Each is tinted with SRC_IN, so only the original shape shows, in
            // cursorColor.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawables[0].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);

            f3.set(editor, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status, sheet type, file extension and cache flag are always sent; the failure reason and
     * error code only when non-zero.
     */
    public static void sendPartsLoadedEvent(Context context, FileEntity file, SheetEntity sheet, boolean success, boolean cache, int reason, int code) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(context.getString(R.string.analytics_key_status), context.getString(success ? R.string.analytics_value_status_success : R.string.analytics_value_status_failure));
        params.put(context.getString(R.string.analytics_key_sheet_type), AnalyticsTracker.getSheetType(context, sheet));
        params.put(context.getString(R.string.analytics_key_extension), AnalyticsTracker.getFileExtension(file, context));
        params.put(context.getString(R.string.analytics_key_cache), context.getString(cache ? R.string.analytics_value_yes : R.string.analytics_value_no));
        if (reason != 0) {
            params.put(context.getString(R.string.analytics_key_failure_reason), context.getString(reason));
        }
        if (code != 0) {
            params.put(context.getString(R.string.analytics_key_error_code), String.valueOf(code));
        }
        Analytics.dispatchEvent(context, Analytics.Severity.INFO, context.getString(R.string.analytics_event_name_debug_viewer_parts_loaded), false, params);
    }

    /**
     * Returns true, allowing the action, unless the current hub is a non-personal hub with
     * Suspended entitlement. A suspended subscription hub shows a toast naming the hub, and a
     * suspended trial hub shows the trial toast. Any other entitlement type is refused without a
     * message.
     */
    public static boolean checkHubEntitlement(SessionManager sessionManager, Context context) {
        HubEntity hub = sessionManager.getHub();
        if (hub == null || hub.type == HubEntity.HubType.Personal || hub.entitlementStatus != HubEntity.HubEntitlementStatus.Suspended) {
            return true;
        }
        if (hub.entitlementType == HubEntity.HubEntitlementType.Subscription) {
            Toast.makeText(context, context.getResources().getString(R.string.error_monetization_hub_suspended_subscription, hub.name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (hub.entitlementType != HubEntity.HubEntitlementType.Trial) {
            return false;
        } else {
            Toast.makeText(context, R.string.error_monetization_hub_suspended_trial, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared. The zone is forced to
     * UTC and Z is a literal, so output always carries milliseconds and a trailing Z.
     */
    public static String formatIso8601(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * The array is passed to Objects.hash as its varargs array itself, so the result equals
     * Arrays.hashCode over the same elements.
     */
    public static int hashObjects(Object... objects) {
        return Objects.hash(objects);
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.getMarginEnd();
    }

    /**
     * The default alignment becomes the attribute's integer form (ordinal 1 to 1, ordinal 2 to 2,
     * anything else 0), used when the attribute is missing. Read values 1 and 2 give CENTER and
     * END, and every other value gives START.
     */
    public static GravityEnum getTextAlignment(Context context, int attr, GravityEnum defAlignment) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            int ordinal = defAlignment.ordinal();
            switch (obtainStyledAttributes.getInt(0, ordinal != 1 ? ordinal != 2 ? 0 : 2 : 1)) {
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
                default:
                    return GravityEnum.START;
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Uses the device's default locale and time zone; null gives null.
     */
    public static String formatDate(Date dt) {
        return dt != null ? new SimpleDateFormat("MMM dd yyyy, HH:mm").format(dt) : null;
    }

    /**
     * Null gives "unknown", and any other source, such as PublicViewer, maps
     * like Qontext.
     */
    public static String getSearchSourceString(Context context, StorageEntity.EntitySource source) {
        if (source == null) {
            return context.getString(R.string.analytics_value_search_source_unknown);
        }
        switch (source) {
            case Nitrogen:
                return context.getString(R.string.analytics_value_search_source_a360_drive);
            case Qontext:
                return context.getString(R.string.analytics_value_search_source_a360);
            case Fusion:
                return context.getString(R.string.analytics_value_search_source_fusion);
            case Buzzsaw:
                return context.getString(R.string.analytics_value_search_source_buzzsaw);
            default:
                return context.getString(R.string.analytics_value_search_source_a360);
        }
    }

    /**
     * Needs the exact pattern with milliseconds and a trailing Z, read as UTC. A string without
     * milliseconds fails to parse, has its stack trace printed and gives null, as does null input.
     * DateFormat.parse ignores text after a complete match.
     */
    public static Date parseIso8601(String isoStr) {
        if (isoStr != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(isoStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends an identity tag: the simple class name, an opening brace and the identity hash in
     * hex, leaving the closing brace to the caller. Anonymous classes have an empty simple name,
     * so the binary name after the last dot is used, such as Outer$1. null appends only the word
     * null, with no brace.
     */
    public static void appendObjectId(Object obj, StringBuilder builder) {
        String str;
        if (obj == null) {
            str = "null";
        } else {
            String simpleName = obj.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                simpleName = obj.getClass().getName();
                int dot = simpleName.lastIndexOf('.');
                if (dot > 0) {
                    simpleName = simpleName.substring(dot + 1);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            str = Integer.toHexString(System.identityHashCode(obj));
        }
        builder.append(str);
    }

    /**
     * API 23 and later call setOverlapAnchor directly. Below that, the hidden mOverlapAnchor
     * field, looked up once, is set by reflection. A missing field or refused access leaves the
     * window unchanged without error.
     */
    public static void setOverlapAnchor(PopupWindow window, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.setOverlapAnchor(overlapAnchor);
        } else {
            if (!overlapAnchorFieldChecked) {
                try {
                    overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                    overlapAnchorField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                }
                overlapAnchorFieldChecked = true;
            }
            if (overlapAnchorField != null) {
                try {
                    overlapAnchorField.set(window, Boolean.valueOf(overlapAnchor));
                } catch (IllegalAccessException e2) {
                }
            }
        }
    }

    /**
     * Same pattern for the window layout type, through the hidden setWindowLayoutType method; any
     * exception during lookup or invoke is swallowed.
     */
    public static void setWindowLayoutType(PopupWindow window, int layoutType) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.setWindowLayoutType(layoutType);
            return;
        }
        if (!setWindowLayoutTypeChecked) {
            try {
                setWindowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[]{Integer.TYPE});
                setWindowLayoutTypeMethod.setAccessible(true);
            } catch (Exception e) {
            }
            setWindowLayoutTypeChecked = true;
        }
        if (setWindowLayoutTypeMethod != null) {
            try {
                setWindowLayoutTypeMethod.invoke(window, new Object[]{Integer.valueOf(layoutType)});
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Counts whole 24-hour spans of milliseconds, truncating, so 36 hours gives 1. When from is
     * not before to, including equal dates, it returns 0.
     */
    public static long daysBetween(Date from, Date to) {
        if (from.before(to)) {
            return (to.getTime() - from.getTime()) / 86400000L;
        }
        return 0L;
    }

    /**
     * Zeroes the time fields in the default time zone, giving local midnight at the start of the
     * same day.
     */
    public static Date truncateToDay(Date dateToTruncate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToTruncate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Returns the Authorization header with every occurrence of the Bearer prefix removed. A null
     * map or absent key gives null, and an empty value is returned unchanged. The key lookup is
     * case-sensitive, since a HashMap is used.
     */
    public static String getBearerToken(HashMap<String, String> head) {
        String accessToken = null;
        if (!(head == null || !head.containsKey("Authorization"))) {
            String token = head.get("Authorization");
            accessToken = token;
            if (!TextUtils.isEmpty(token)) {
                accessToken = accessToken.replace("Bearer ", "");
            }
        }
        return accessToken;
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Maps the EnvironmentType named by environment, by ordinal, to a ServerEnvironment constant
     * name: 0 to the dev name, 1 and 2 to the staging name, 3 to the production name. An unknown
     * name prints its IllegalArgumentException and, like any higher ordinal, falls back to
     * staging.
     */
    public static String getEnvironmentName(String environment) {
        try {
            int ordinal = EnvironmentType.valueOf(environment).ordinal();
            if (ordinal == 0) {
                return ServerEnvironment.AutodeskDev.name();
            }
            if (ordinal == 1) {
                return ServerEnvironment.AutodeskStaging.name();
            }
            if (ordinal == 2) {
                return ServerEnvironment.AutodeskStaging.name();
            }
            if (ordinal == 3) {
                return ServerEnvironment.AutodeskProduction.name();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ServerEnvironment.AutodeskStaging.name();
    }

    /**
     * Shrinks the size in proportion when text is longer than threshold characters: threshold 10,
     * size 16 and a 20-character text give 8. Unit 2 is TypedValue.COMPLEX_UNIT_SP, and the text
     * is set after the size.
     */
    public static void setTextSizeToFit(TextView file_name_under_image, String text, int threshold, float requiredTextSize) {
        if (text.length() > threshold) {
            requiredTextSize = (((float) threshold) * requiredTextSize) / ((float) text.length());
        }
        file_name_under_image.setTextSize(2, requiredTextSize);
        file_name_under_image.setText(text);
    }

    /**
     * API 23 and later use getButtonDrawable; older releases read the hidden mButtonDrawable
     * field, looked up once. If access is refused, the field is dropped while its flag stays set,
     * so later calls return null without trying again.
     */
    public static Drawable getButtonDrawable(CompoundButton view) {
        if (Build.VERSION.SDK_INT >= 23) {
            return view.getButtonDrawable();
        }
        if (!buttonDrawableFieldChecked) {
            try {
                buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                buttonDrawableField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            buttonDrawableFieldChecked = true;
        }
        if (buttonDrawableField == null) {
            return null;
        }
        try {
            return (Drawable) buttonDrawableField.get(view);
        } catch (IllegalAccessException e2) {
            buttonDrawableField = null;
            return null;
        }
    }

    /**
     * Wraps only on API 26 and 27. A callback that is already wrapped is returned unchanged, so it is
     * never wrapped twice.
     */
    public static ActionMode.Callback wrapActionModeCallback(TextView textView, ActionMode.Callback callback) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }

    /**
     * Both menu helpers hand support menus to MenuWrapperFactory, so callers get plain Menu and
     * MenuItem views of them.
     */
    public static Menu createMenu(Context context, SupportMenu menu) {
        return MenuWrapperFactory.wrapSupportMenu(context, menu);
    }

    public static MenuItem createMenuItem(Context context, SupportMenuItem menuItem) {
        return MenuWrapperFactory.wrapSupportMenuItem(context, menuItem);
    }

    /**
     * Fills EditorInfo.hintText only when a connection exists and no hint is set yet; the
     * connection is returned unchanged in every case.
     */
    public static InputConnection fillHintText(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            // take the hint from the nearest parent that provides one
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    info.hintText = ((WithHint) parent).getHint();
                    return connection;
                }
            }
            return connection;
        }
        return connection;
    }

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Throws NullPointerException with String.valueOf(message) as its message, so a null message
     * reads as null; otherwise returns obj for inline use.
     */
    public static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /**
     * Only builds the path under the sample designs directory; nothing is checked or created.
     */
    public static File getFileInDir(Context context, String fileName) {
        return new File(getSampleDesignsDir(context) + "/" + fileName);
    }

    /**
     * Clears the unthemed entries of target, which must be an
     * android.content.res.ThemedResourceCache, through a class and a field each looked up once. If
     * either lookup failed, the call returns without doing anything; a null field value is also
     * skipped.
     */
    public static void clearThemedResourceCache(Object target) {
        if (!themedResourceCacheChecked) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
            }
            themedResourceCacheChecked = true;
        }
        if (themedResourceCacheClass == null) {
            return;
        }
        if (!unthemedEntriesChecked) {
            try {
                unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException e2) {
            }
            unthemedEntriesChecked = true;
        }
        if (unthemedEntriesField == null) {
            return;
        }
        LongSparseArray unthemedEntries = null;
        try {
            unthemedEntries = (LongSparseArray) unthemedEntriesField.get(target);
        } catch (IllegalAccessException e3) {
        }
        if (unthemedEntries != null) {
            unthemedEntries.clear();
        }
    }

    public static int getMaxLinesCompat(TextView textView) {
        return textView.getMaxLines();
    }

    /**
     * Widens the dialog to the tablet dimension when the is_phone boolean resource is false; on
     * phones, or for a null dialog, nothing changes.
     */
    public static void setDialogTabletWidth(Dialog d) {
        if (d != null && !d.getContext().getResources().getBoolean(com.evrinex.bim360team.R.bool.is_phone)) {
            WindowManager.LayoutParams attributes = d.getWindow().getAttributes();
            attributes.width = d.getContext().getResources().getDimensionPixelSize(R.dimen.tablet_dialog_size);
            d.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Maps the folder's source enum by ordinal: 0 and 3 each pick their own target string, and
     * every other source gets the project target.
     */
    public static int getFolderTargetString(FolderEntity folder) {
        int ordinal = folder.entitySource.ordinal();
        if (ordinal == 0) {
            return R.string.analytics_value_target_a360_drive;
        }
        if (ordinal == 3) {
            return R.string.analytics_value_target_buzzsaw;
        }
        return R.string.analytics_value_target_project;
    }
}
