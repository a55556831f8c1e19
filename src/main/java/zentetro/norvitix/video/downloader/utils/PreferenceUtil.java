/*
 * Keeps one private SharedPreferences file open for the whole process and wraps it in typed get
 * and put helpers plus named accessors for the auto-select flag, the chosen server and the rate
 * prompt. Every put goes through EditorCommit and returns this, so calls can be chained.
 * setCurrentServer stores a server as four separate keys. The city and description getters fall
 * back to localized auto-mode strings until a server has been saved.
 */
package zentetro.norvitix.video.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.corevpn.model.ServerItem;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.Md5Util;
import zentetro.norvitix.video.downloader.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "cust_pref";

    public static final String KEY_AUTO_SELECT_SERVER = "auto_select_server";
    public static final String KEY_CURRENT_SERVER = "current_server";

    public static final String KEY_CURRENT_SERVER_CITY = "current_server_city";

    public static final String KEY_CURRENT_SERVER_DESC = "current_server_desc";

    public static final String KEY_CURRENT_SERVER_FLAG = "current_server_flag";

    /**
     * Created eagerly at class load, so AppContextHolder must already hold a context by then; the
     * constructor opens the file once and every caller shares that handle.
     */
    private static PreferenceUtil sInstance = new PreferenceUtil();
    private SharedPreferences mPref;

    private PreferenceUtil() {
        mPref = AppContextHolder.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    /**
     * apply() queues the write and returns without waiting for disk, so true only means the edit
     * was handed off, not that it reached storage.
     */
    public static boolean EditorCommit(SharedPreferences.Editor editor) {
        editor.apply();
        return true;
    }


    public SharedPreferences.Editor editor() {
        return mPref.edit();
    }

    public long getLong(String ItemId, long defaultValue) {
        return mPref.getLong(ItemId, defaultValue);
    }

    public PreferenceUtil putLong(String ItemId, long value) {
        EditorCommit(mPref.edit().putLong(ItemId, value));
        return this;
    }

    public int getInt(String ItemId, int defaultValue) {
        return mPref.getInt(ItemId, defaultValue);
    }

    public PreferenceUtil putInt(String ItemId, int value) {
        EditorCommit(mPref.edit().putInt(ItemId, value));
        return this;
    }

    public String getString(String ItemId, String defaultValue) {
        return mPref.getString(ItemId, defaultValue);
    }

    public PreferenceUtil putString(String ItemId, String value) {
        EditorCommit(mPref.edit().putString(ItemId, value));
        return this;
    }

    public boolean getBoolean(String ItemId, boolean defaultValue) {
        return mPref.getBoolean(ItemId, defaultValue);
    }

    public PreferenceUtil putBoolean(String ItemId, boolean value) {
        EditorCommit(mPref.edit().putBoolean(ItemId, value));
        return this;
    }

    public boolean contains(String key) {
        return mPref.contains(key);
    }

    public boolean isAutoSelectServer() {
        return getBoolean(KEY_AUTO_SELECT_SERVER, true);
    }

    public void setAutoSelectServer(boolean auto) {
        putBoolean(KEY_AUTO_SELECT_SERVER, auto);
    }

    public String getCurrentServerStr() {
        // Holds the MD5 of the ServerItem's toString output, not the readable server. To test
        // whether a candidate is the saved one, compare this with Md5Util.md5String of that
        // candidate; an empty string means none was saved.
        return getString(KEY_CURRENT_SERVER, "");
    }

    public void setCurrentServer(ServerItem info) {
        // A null item changes nothing. The fingerprint, city and description are written before
        // the flag, so if encoding the image throws, the first three keys are already updated.
        if (info != null) {
            putString(KEY_CURRENT_SERVER, Md5Util.md5String(info.toString()));
            putString(KEY_CURRENT_SERVER_CITY, info.city);
            putString(KEY_CURRENT_SERVER_DESC, info.desc);
            try {
                putString(KEY_CURRENT_SERVER_FLAG, URLEncoder.encode(info.img, "UTF-8"));
            } catch (Exception e) {
            }
        }
    }

    public String getCurrentServerCity() {
        return getString(KEY_CURRENT_SERVER_CITY, AppContextHolder.getContext().getString(R.string.server_auto));
    }

    public String getCurrentServerDesc() {
        return getString(KEY_CURRENT_SERVER_DESC, AppContextHolder.getContext().getString(R.string.server_auto_desc));
    }

    public String getCurrentServerFlag() {
        try {
            // With nothing stored, the empty default decodes to an empty string; null comes back
            // only when decoding throws.
            return URLDecoder.decode(getString(KEY_CURRENT_SERVER_FLAG, ""), "UTF-8");
        } catch (Exception e) {
        }
        return null;
    }

    public static final String KEY_CAN_SHOW_RATE = "can_show_rate";
    public static final String KEY_RATE_US_STAR_ANIM = "rate_us_star_anim";

    public boolean canShowRate() {
        return getBoolean(KEY_CAN_SHOW_RATE, true);
    }

    public void setShowRate(boolean show) {
        putBoolean(KEY_CAN_SHOW_RATE, show);
    }

}
