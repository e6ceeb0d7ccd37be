/*
 * Static helpers for an Android app. JSON reading and writing all go through one ObjectMapper that
 * initMapper builds lazily, and each JSON helper calls initMapper before touching it. The
 * remaining helpers are independent of one another: view visibility toggles, boxing and list
 * conversions, URL normalization, file and raw-resource reading, file-size formatting, and lookups
 * on the running application object.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.support.v7.app.AlertDialog;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.AppContext;
import app.prefs.PreferenceStore;
import app.util.Log;

import com.evrinex.a360.A360Application;

public class AppUtils {

    public final static CharSequence servicePathMarker = "viewingservice";
    /**
     * Null until the first call to initMapper, which every JSON helper here makes before reading
     * it.
     */
    public static ObjectMapper mapper;

    static {
        Character.valueOf('\u200f');
    }

    public static <T> ArrayList<T> readList(String json, Class<T> itemSubClazz) throws JsonMappingException, IOException {
        initMapper();

        // Building ArrayList<T> as an explicit type makes elements deserialize as T rather than as
        // generic maps. Because of ACCEPT_SINGLE_VALUE_AS_ARRAY, a lone JSON object also yields a
        // one-element list.
        JavaType type = mapper.getTypeFactory().constructParametricType(ArrayList.class, itemSubClazz);
        return mapper.readValue(json, type);
    }

    public static boolean isNumeric(String str)
    {
        // For example, "-12.5" and "7" match, while "+3", ".5", "1." and "" do not. A null
        // argument throws NullPointerException.
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }


    public static AlertDialog buildAlertDialog(Context context, String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // dialog parameters: title, message, not cancelable, positive button
        builder.setTitle(title);
        builder.setMessage(message);
        // The back key and outside touches do not dismiss the dialog, so the positive button is
        // the way out. The dialog is returned unshown, and the caller must call show().
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButtonText, positiveButtonOnClickListener);
        AlertDialog dialog = builder.create();

        return dialog;
    }

    public static int getDbVersionCode(Context context) {
        try {
            // Reads an int from the manifest meta-data. Bundle.getInt gives 0 for a missing key,
            // and a manifest with no meta-data leaves metaData null, which the
            // NullPointerException catch turns into 0.
            return Integer.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("app.database.incremental.version.code"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.startBuilder("Failed to load dbVersionCode, NameNotFound: ").append(e.getMessage()).toString();
        } catch (NullPointerException e) {
            Log.startBuilder("Failed to load dbVersionCode, NullPointer: ").append(e.getMessage()).toString();
        }

        return 0;
    }

    public static void initMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            // Unknown JSON properties are ignored instead of failing the read.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // With creator and setter auto-detection off, values bind through what stays visible,
            // such as public fields or annotated members.
            mapper.configure(MapperFeature.AUTO_DETECT_CREATORS, false);
            mapper.configure(MapperFeature.AUTO_DETECT_SETTERS, false);
            // Lets a single JSON value be read where an array or list is expected.
            mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        }
    }

    public static <T> T readValue(String json, Class<T> resultClass) throws JsonMappingException, IOException {
        initMapper();
        return mapper.readValue(json, resultClass);
    }

    public static <T> T readValueSafe(String json, Class<T> resultClass) {
        // A null or empty input and a parse failure all return null, so the caller cannot tell
        // these cases apart.
        if (json != null && !TextUtils.isEmpty(json)) {
            try {
                return readValue(json, resultClass);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static void checkNotEmpty(String field, String value) {
        // Throws for an empty string as well as for null, although the message mentions only null.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(Log.concat(field, " cannot be null"));
        }
    }

    public static String toJson(Object object) {
        initMapper();
        String jsonText = null;
        try {
            // On a serialization error the stack trace is printed and null is returned.
            jsonText = mapper.writeValueAsString(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonText;
    }

    public static long[] unboxLongs(Long[] source) {
        long[] unboxed = null;
        if (source != null) {
            unboxed = new long[source.length];
            for (int i = 0; i < source.length; i++)
                unboxed[i] = source[i];
        }
        return unboxed;
    }

    public static Long[] boxLongs(long[] source) {
        Long[] boxed = null;
        if (source != null) {
            boxed = new Long[source.length];
            for (int i = 0; i < source.length; i++)
                boxed[i] = source[i];
        }
        return boxed;
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static String normalizeUrl(String url) {
        // keep the trailing file UID (if any)
        if (url != null) {
            int pos = url.lastIndexOf('_');
            // A '_' at index 0 counts as no UID, because pos must be greater than 0.
            String uidSection = pos > 0 ? url.substring(pos) : "";

            // viewing service URLs stay unchanged
            if (url.contains(servicePathMarker))
                return url;

            // let's remove the signature (if any)
            if (url.contains("oauth")) {
                // Math.max keeps the end index at 0 when "oauth" opens the string, which leaves an
                // empty prefix.
                url = url.substring(0, Math.max(url.indexOf("oauth") - 1, 0));

                url = Log.concat(url,uidSection);
            }
        }

        return url;
    }

    public static boolean isExternalStorageMounted() {

        // A read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    public static List<Long> toLongList(Object[] putDownloadedModules) {
        ArrayList<Long> result = new ArrayList<>();

        if (putDownloadedModules != null && putDownloadedModules.length > 0) {
            for (Object o : putDownloadedModules) {
                // Elements that are not Long, such as an Integer 5 or null, are skipped without
                // notice.
                if (o instanceof Long) {
                    result.add(Long.valueOf((Long) o));
                }
            }
        }

        return result;
    }

    public static List<String> toStringList(Object[] putDownloadedModules) {
        ArrayList<String> result = new ArrayList<>();

        if (putDownloadedModules != null && putDownloadedModules.length > 0) {
            for (Object o : putDownloadedModules) {
                // Every element is kept; a null element becomes the text "null".
                result.add(String.valueOf(o));
            }
        }

        return result;
    }

    public static boolean hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Returns false when no view has focus or the focused view has no window token; otherwise
        // it returns the result of the hide request.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
          return imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
        }

        return false;
    }

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static String readFileText( String filename )
    {

        Uri uri = Uri.parse(filename);
        String filepath = uri.getPath();

        try {
            File _file = new File(filepath);
            BufferedReader reader = new BufferedReader( new FileReader (_file));
            try {
                String         line = null;
                StringBuilder  stringBuilder = new StringBuilder();

                while( ( line = reader.readLine() ) != null ) {
                    // readLine strips line terminators, so lines are joined with no separator:
                    // "a\nb" comes back as "ab".
                    stringBuilder.append( line );
                }

                return stringBuilder.toString();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            String filepathNotFound = "File " + filename + " not found!";
            // Any IOException, including a missing file, returns an empty string rather than null.
            return "";
        }
    }

    public static String formatFileSize(int bytes) {

        if (bytes < 0) {
            throw new IllegalArgumentException();
        } if (bytes < 1024) {
            // Every size under 1024, 0 included, reads as "1 KB".
            return  "1 KB";
        } else if (bytes < 1024 * 1024) {
            // The "##" pattern rounds half-even, so 1536 bytes (1.5) gives "2 KB". DecimalFormat
            // uses the default locale, so the decimal separator in the larger units may be a
            // comma.
            return new DecimalFormat("##").format((double) bytes / 1024 ) + " KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            // For example, 5,000,000 bytes is about 4.768 MB and prints as "4.77 MB".
            return new DecimalFormat("##.##").format((double) bytes / 1024 / 1024) + " MB";
        } else {
            // Because an int tops out near 2 GiB, this branch covers roughly 1 to 2 GB; 1073741824
            // prints as "1 GB".
            return new DecimalFormat("##.###").format((double) bytes / 1024 / 1024 / 1024) + " GB";
        }
    }

    public static void closeCursor(Cursor cursor) {

        if(cursor != null) {
            cursor.close();
        }

    }

    public static String stripControlChars(String input) {
        StringBuilder output = new StringBuilder(input.length());
        for (char c : input.toCharArray()) {
            // Drops 0x00 to 0x1F, including tab, newline and carriage return, and keeps 0x7F and
            // above. A null input throws NullPointerException.
            if (c > 0x1f) {
                output.append(c);
            }
        }

        return output.toString();
    }



    public static void collapseView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 1.5 dp at density 3.0 is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A markup brush size is given in dp; the drawing view takes pixels.
     */
    public static int getBrushSizePx(Context context, int sizeDp) {
        return dpToPx(context, sizeDp);
    }

    /**
     * The running application's preferences, or null before the application has started.
     */
    public static PreferenceStore getPrefs() {
        return AppContext.instance instanceof A360Application ? ((A360Application) AppContext.instance).getPrefs() : null;
    }

    /**
     * Whether the app runs in portrait only (a phone build); false before the application has
     * started.
     */
    public static boolean isPortraitOnly() {
        return AppContext.instance instanceof A360Application && ((A360Application) AppContext.instance).isPortraitOnly();
    }

    /**
     * Shows the upgrade dialog when the configuration asks for one; true when it was shown.
     */
    public static boolean checkAppUpgrade(Activity activity) {
        // Unlike getPrefs, there is no instanceof check, so the activity's Application must be an
        // A360Application.
        return ((A360Application) activity.getApplication()).showUpgradeDialogIfNeeded(activity);
    }

    public static String getDefaultLabel() {
        return "a";
    }

    public static String readRawResource(int resourceId, Context context) {
            // reads a resource from Android resource folder

            String result = null;
            try {
                InputStream in = context.getResources().openRawResource(resourceId);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                // The bytes are decoded with the platform default charset; on an exception the
                // stack trace is printed and null is returned.
                result = new String(buffer);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    public static String toLegacyLanguageCode(Locale locale){
        // Locale.getLanguage returns lowercase, so the three mapped codes come back uppercase
        // while any other code, such as "en", keeps its lowercase form.
        String iso6391 = locale.getLanguage();

        /* Legacy language codes are mapped to the current ones:
        Hebrew: IW to HE
        Indonesian: IN to ID
        Yiddish: JI to YI
        */
       if (iso6391.equalsIgnoreCase("IW"))
           return "HE";
       else if (iso6391.equalsIgnoreCase("IN"))
           return "ID";
       else if (iso6391.equalsIgnoreCase("JI"))
           return "YI";
       else
           return iso6391;
    }
}
