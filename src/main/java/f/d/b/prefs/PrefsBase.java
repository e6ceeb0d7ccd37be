package f.d.b.prefs;

import android.content.SharedPreferences;

import app.account.Logger;

public abstract class PrefsBase {
    public SharedPreferences.Editor editor = null;
    public SharedPreferences preferences = null;

    static
    {
        // Runs once, when the class is first initialized, and replaces the shared static Logger
        // tag for every other user.
        Logger.tag = PrefsBase.class.getSimpleName();
        Logger.getInstance();
    }
}
