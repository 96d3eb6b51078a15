/*
 * A single shared instance reads and writes one private SharedPreferences file. Each getter uses a
 * fixed or caller-given default, and each setter saves with apply. Callers may pass any Context.
 */
package telverio.com.telverio.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings (bonding flags, MAC addresses, log indexes, first-run flags), all
 * in one SharedPreferences file whatever context is passed.
 */
public class TelverioPreferences {

    private static final String PREFS_NAME = "telverio_prefs";
    /**
     * Created eagerly when the class loads; the class keeps no per-call state, so one instance
     * serves every caller.
     */
    private static TelverioPreferences ourInstance = new TelverioPreferences();

    public static TelverioPreferences getInstance() {
        return ourInstance;
    }

    private SharedPreferences getPrefs(Context context) {
        // Going through getApplicationContext returns the same file for every caller, and the
        // passed context is never stored.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanFromPrefs(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public void putBooleanInPrefs(Context context, String key, boolean value) {
        // apply updates memory at once and disk in the background, so a read right after sees the
        // value, but the disk write can still be pending.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public int getIntegerFromPrefs(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public void putIntegerInPrefs(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public void putLongInPrefs(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public String getStringFromPrefs(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public void putStringInPrefs(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
