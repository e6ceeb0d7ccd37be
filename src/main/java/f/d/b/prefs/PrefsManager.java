/*
 * Lazily creates the single PrefsManager and attaches it to a private SharedPreferences file, so
 * the inherited boolean getters and setters work once getInstance has run; AppContext.context must
 * already be set.
 */
package f.d.b.prefs;

import android.content.Context;

import app.core.AppContext;

/**
 * The Prefs Manager
 */
public class PrefsManager extends PrefsBase {
    public static PrefsManager instance = null;

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
            if (instance.preferences == null || instance.editor == null) {
                instance.preferences = AppContext.context.getSharedPreferences("autodesk_config_pref", Context.MODE_PRIVATE);
                instance.editor = instance.preferences.edit();
            }
        }
        return instance;
    }
}
