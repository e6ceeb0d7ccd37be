/*
 * Wraps one SharedPreferences file. Most methods take an int string-resource id and turn it into
 * the key text through resources.getString, so confKey must name a string resource. Getters
 * without a default fall back to false, Integer.MIN_VALUE, Long.MIN_VALUE or null. Writes use
 * either apply (asynchronous) or commit (blocking), and the choice varies by method. Encrypted
 * strings pass through UrlHasher, and the later methods are aliases that forward to earlier ones.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import app.service.UrlHasher;
import app.util.Log;

public class PreferenceStore {

    public Resources resources;
    public SharedPreferences prefs;
    // Callers name the same store by these names too.
    public SharedPreferences sharedPreferences, preferences, sharedPrefs;

    public PreferenceStore(Context context, String presPrefsName) {
        this.resources = context.getResources();
        // Mode 0 is Context.MODE_PRIVATE. All four fields point at the same SharedPreferences
        // object.
        this.prefs = sharedPreferences = preferences = sharedPrefs = context.getSharedPreferences(presPrefsName, 0);
    }

    public PreferenceStore(Resources resources, SharedPreferences prefs) {
        this.resources = resources;
        // Uses the given objects as they are; no preferences file is opened here.
        this.prefs = sharedPreferences = preferences = sharedPrefs = prefs;
    }

    public void remove2(int confKey) {
        // commit writes synchronously on the calling thread; its boolean result is dropped.
        prefs.edit().remove(resources.getString(confKey)).commit();
    }

    public void putInt2(int confKey, int value) {
        // apply queues the write on disk asynchronously, while the in-memory value is visible to
        // later reads at once.
        this.prefs.edit().putInt(resources.getString(confKey), value).apply();
    }

    public void putLong2(int confKey, long value) {
        prefs.edit().putLong(resources.getString(confKey), value).commit();
    }

    public boolean getBoolean(int confKey) {
        return prefs.getBoolean(resources.getString(confKey), false);
    }

    public int getInt(int confKey) {
        // A stored Integer.MIN_VALUE cannot be told apart from an absent key.
        return prefs.getInt(resources.getString(confKey), Integer.MIN_VALUE);
    }

    public long getLong(int confKey) {
        return prefs.getLong(resources.getString(confKey), Long.MIN_VALUE);
    }

    public String getString(int confKey) {
        return prefs.getString(resources.getString(confKey), null);
    }

    public void putString2(int confKey, String value) {
        putStringByKey(resources.getString(confKey), value);
    }

    public void putBoolean2(int confKey, boolean value) {
        prefs.edit().putBoolean(resources.getString(confKey), value).apply();
    }

    public void putEncryptedString(Context context, int confKey, String value) {
        // The ciphertext is stored under the key, so it must be read back with getDecryptedString;
        // plain getString returns the stored ciphertext.
        String encryptedValue = UrlHasher.encrypt(context, value);
        prefs.edit().putString(resources.getString(confKey), encryptedValue).commit();
    }

    /**
     * With a context the value is stored encrypted, as putEncryptedString does.
     */
    public void putString(Context context, int confKey, String value) {
        putEncryptedString(context, confKey, value);
    }

    public void putStringByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getStringByKey(String confKey) {
        return prefs.getString(confKey, null);
    }

    public long getLongOrDefault(int confKey, long defaultValue) {
        return prefs.getLong(resources.getString(confKey), defaultValue);
    }

    public void commitInt(int confKey, int value) {
        prefs.edit().putInt(resources.getString(confKey), value).commit();
    }

    public void commitString(int confKey, String value) {
        prefs.edit().putString(resources.getString(confKey), value).commit();
    }

    public void commitBoolean(int confKey, boolean value) {
        prefs.edit().putBoolean(resources.getString(confKey), value).commit();
    }

    public int getIntOrDefault(int confKey, int value) {
        return prefs.getInt(resources.getString(confKey), value);
    }

    public String getStringOrDefault(int confKey, String value) {
        return prefs.getString(resources.getString(confKey), value);
    }

    public boolean getBooleanOrDefault(int confKey, boolean value) {
        return prefs.getBoolean(resources.getString(confKey), value);
    }

    public String getDecryptedString(Context context, int confKey) {
        String encryptedValue;
        String decryptedValue = null;
        try {
            encryptedValue = prefs.getString(resources.getString(confKey), null);
            // Any RuntimeException, such as an unknown resource id, ends in null instead of
            // propagating.
            decryptedValue = UrlHasher.decrypt(context, encryptedValue);
        } catch (RuntimeException e) { }

        return decryptedValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = Log.startBuilder("PreferenceUtil\n");

        Map<String,?> keys = prefs.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){

            // Writes one "Key: … Value: …" line per stored entry; a null value is appended as the
            // text "null".
            sb.append(Log.startBuilder("Key: ").append(entry.getKey()).append(" Value: ")
                    .append(entry.getValue() != null ? entry.getValue().toString() : entry.getValue()).append("\n").toString());

        }

        return sb.toString();
    }

    /**
     * Writes into the caller's editor without apply or commit, so the caller must finish the edit.
     */
    public void putAll(Map<String, Object> configValues, SharedPreferences.Editor editor) {
        for (String key : configValues.keySet()) {
            Object value = configValues.get(key);
            if (value instanceof String) {
                editor.putString(key, (String)value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean)value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int)value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float)value);
            } else if (value instanceof Double) {
                // Doubles are narrowed to float and may lose precision; 0.1 is stored as 0.1f.
                editor.putFloat(key, (float)(double)value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long)value);
            } else if (value instanceof Map) {
                Map<String, Object> nestedMap = (Map<String, Object>) value;
                // Nested maps are flattened into the same editor under their own keys, so
                // {"a":{"b":1}} stores b=1 and nothing under "a". A duplicate inner key overwrites
                // an outer one.
                putAll(nestedMap, editor);
            } else if (value instanceof List) {
                List<?> nestedList = (List<?>) value;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // A list is stored as its JSON text, so [1,2] becomes the string "[1,2]".
                    editor.putString(key, mapper.writeValueAsString(nestedList));
                } catch (JsonProcessingException jpe) {
                    jpe.printStackTrace();
                    Log.startBuilder("Failed to write list as json inside a shared pref map (type=" ).append( value.getClass().getSimpleName() ).toString();
                }
            } else {
                // Values of any other type, and null values, are not written.
                String type = null;
                if (value != null && value.getClass() !=null ) {
                    value.getClass().getSimpleName();
                    type = value.getClass().getSimpleName();
                }
                Log.concatBuilder("Trying to enter unkown type inside a shared pref map (type=" ,type).toString();
            }
        }
    }

    /**
     * Each method from here down only forwards to a method above, so each alias keeps that
     * method's default and write mode (apply or commit).
     */
    public void remove(int confKey) {
        remove2(confKey);
    }

    public void putBoolean(int confKey, boolean value) {
        putBoolean2(confKey, value);
    }

    public void putInt(int confKey, int value) {
        putInt2(confKey, value);
    }

    public void putLong(int confKey, long value) {
        putLong2(confKey, value);
    }

    /**
     * This overload stores plain text with apply, unlike the Context overload, which encrypts and
     * commits.
     */
    public void putString(int confKey, String value) {
        putString2(confKey, value);
    }

    public boolean getBoolean(int confKey, boolean value) {
        return getBooleanOrDefault(confKey, value);
    }

    public int getInt(int confKey, int value) {
        return getIntOrDefault(confKey, value);
    }

    public long getLong(int confKey, long value) {
        return getLongOrDefault(confKey, value);
    }

    public String getString(int confKey, String value) {
        return getStringOrDefault(confKey, value);
    }

    public boolean getFlag(int confKey) {
        return getBoolean(confKey);
    }

    public boolean isEnabled(int confKey) {
        return getBoolean(confKey);
    }

    public String getUrl(int confKey) {
        return getString(confKey);
    }

    public int getStoredInt(int confKey) {
        return getInt(confKey);
    }
}
