/*
 * Reads the update config JSON from the ad manager's remote config, parses it into NewVersionInfo
 * and decides whether to show an UpdateDialog. A new version exists when the config is enabled and
 * its version code exceeds the installed one. Type 2 (forced) always shows. Other types show only
 * after the configured number of hours has passed since the time last stored in prefs. The parsed
 * info and the dialog are cached on the instance. checkUpdate always re-parses, while
 * hasNewVersion parses only when nothing is cached.
 */
package zentetro.norvitix.calmeto.main.update;

import android.app.Activity;
import android.util.Log;

import com.download.corevpn.DeviceInfo;
import com.google.gson.Gson;

import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.showlimit.AdLog;
import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class UpdateChecker {

    private NewVersionInfo newVersionInfo;
    private UpdateDialog dialog;
    private static UpdateChecker instance = null;

    public UpdateChecker() {
    }

    /**
     * Lazily creates one shared instance, using a second null check inside the lock so two racing
     * threads do not each create one.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            synchronized (UpdateChecker.class) {
                if (instance == null) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Chosen once when the instance is constructed: with debug logging enabled, a separate config
     * key is read.
     */
    private final String configKey = AdLog.isLoggable(Log.DEBUG) ? "debug_update_config" : "update_config";
    private final String lastShowKey = "update_last_show_mills";

    public void checkUpdate(Activity activity) {
        AdManager mAdManager = AdManager.getInstance(AppContextHolder.getContext());
        String checkOnlineUpdateConfig = mAdManager.getAdConfigString(configKey);
        try {
            AdLog.d("update_config_log_key", checkOnlineUpdateConfig != null ? checkOnlineUpdateConfig : "checkOnlineUpdateConfig is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gson returns null for a null string, which ends the check quietly. Malformed JSON throws
        // out of this method.
        newVersionInfo = new Gson().fromJson(checkOnlineUpdateConfig, NewVersionInfo.class);
        if (newVersionInfo == null) {
            return;
        }
        if (shouldShowUpdate(activity)) {
            showUpdateDialog(activity);
        }
    }

    /**
     * Example: installed version code 41 and an enabled config with version_code 42 gives true.
     * Disabled, or 42 installed, gives false.
     */
    public boolean hasNewVersion(Activity activity) {
        if (newVersionInfo == null) {
            AdManager mAdManager = AdManager.getInstance(AppContextHolder.getContext());
            String checkOnlineUpdateConfig = mAdManager.getAdConfigString(configKey);
            newVersionInfo = new Gson().fromJson(checkOnlineUpdateConfig, NewVersionInfo.class);
        }
        return newVersionInfo != null && newVersionInfo.isEnable() && DeviceInfo.getVersionCode(activity) < newVersionInfo.getVersionCode();
    }

    public boolean shouldShowUpdate(Activity activity) {
        if (!hasNewVersion(activity)) {
            return false;
        }
        // A forced update ignores the interval and shows on every check.
        if (newVersionInfo.getUpdateType() == 2) {
            return true;
        }
        if (newVersionInfo.getIntervalHours() > 0) {
            long lastShowMills = AppPrefs.getLong(lastShowKey, 0);
            long currentMills = System.currentTimeMillis();
            // Example: interval 12 needs 43,200,000 ms since the last show. The product is a
            // double, so 0.5 hours becomes 1,800,000 ms. With no stored time, last is 0 and the
            // check passes at once.
            if (currentMills - lastShowMills >= newVersionInfo.getIntervalHours() * 60 * 60 * 1000) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void showUpdateDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // The dialog is bound only when it is first created. A later config is not applied to it
        // until dismissUpdateDialog clears the reference.
        if (dialog == null) {
            dialog = new UpdateDialog(activity).bindVersionInfo(newVersionInfo);
        }
        dialog.show();
        // Stored on every show, which restarts the interval that shouldShowUpdate measures.
        AppPrefs.putLong(lastShowKey, System.currentTimeMillis());
    }

    public void dismissUpdateDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes the next show build and bind a new dialog from the
            // current info.
            dialog = null;
        }
    }
}
