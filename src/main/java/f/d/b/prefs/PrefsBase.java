/*
 * Base for preference stores that read and write booleans keyed by string resource ids. Subclasses
 * must assign preferences and editor before use, because both start null.
 */
package f.d.b.prefs;

import android.content.SharedPreferences;

import app.core.AppContext;

import app.account.Logger;

public abstract class PrefsBase {
    public SharedPreferences.Editor editor = null;
    public SharedPreferences preferences = null;

    static
    {
        // Runs once when this class is loaded and replaces the shared Logger tag with "PrefsBase".
        Logger.tag = PrefsBase.class.getSimpleName();
        Logger.getInstance();
    }

    /**
     * Keys are string resource ids, resolved through the application context.
     */
    public boolean getBoolean(int key, boolean defaultValue) {
        return preferences.getBoolean(AppContext.context.getString(key), defaultValue);
    }

    public void putBoolean(int key, boolean value) {
        editor.putBoolean(AppContext.context.getString(key), value).apply();
    }
}
