/*
 * Keeps string settings in a private SharedPreferences file named cust_pref, opened once when the
 * class initialises. putString writes through an editor committed with apply and returns the same
 * object, so writes can be chained. getString reads values back with a fallback.
 */
package zentetro.norvitix.video.downloader.settings;

import android.content.Context;
import android.content.SharedPreferences;

import us.zaltemex.common.app.AppContextHolder;

public final class CustomPreferences {
    public static final CustomPreferences INSTANCE = new CustomPreferences();
    private static final SharedPreferences preferences;

    private CustomPreferences() {
    }

    static {
        // AppContextHolder must already hold the application context before first use, or class
        // initialisation fails.
        Context appContext = AppContextHolder.getContext();
        preferences = appContext.getSharedPreferences("cust_pref", 0);
    }

    public final boolean applyEditor(SharedPreferences.Editor editor) {
        // apply() writes to disk asynchronously and returns no success value, so true is returned
        // unconditionally.
        editor.apply();
        return true;
    }

    public final String getString(String key, String defValue) {
        String string = preferences.getString(key, defValue);
        // A null from the store yields defValue; when defValue is itself null, the result is null.
        return string == null ? defValue : string;
    }

    public final CustomPreferences putString(String key, String value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        applyEditor(edit);
        return this;
    }
}
