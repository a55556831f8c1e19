/*
 * Responds to connectivity broadcasts by reclassifying the network through NetUtil and comparing
 * the result with the type cached in BrowserSettings. When they differ, it stores the new type,
 * clears the settings-loaded flag unless the device went offline, and dispatches NetworkChanged
 * with the old and new types.
 */
package zentetro.norvitix.video.downloader.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import zentetro.norvitix.video.storage.util.NetUtil;
import us.zaltemex.common.app.AppContextHolder;

// Tracks network type changes and notifies setting observers when it changes.
public final class ConnectivityReceiver extends BroadcastReceiver {
    ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())) {
            BrowserSettings.NetType newNetType = NetUtil.getSimpleNetType(AppContextHolder.getContext());
            if (!Objects.equals(BrowserSettings.getNetType(BrowserSettings.instance), newNetType)) {
                BrowserSettings.NetType oldNetType = BrowserSettings.getNetType(BrowserSettings.instance);
                BrowserSettings.setNetType(BrowserSettings.instance, newNetType);
                // For example, a change from Wifi to Mobile clears the flag and sends (Wifi,
                // Mobile). A change from Wifi to NoNet keeps the flag and sends (Wifi, NoNet).
                if (!Objects.equals(BrowserSettings.getNetType(BrowserSettings.instance), BrowserSettings.NetType.NoNetType.instance)) {
                    BrowserSettings.instance.setSettingsLoadedFlag(false);
                }

                SettingObservable.INSTANCE.dispatch((SettingObservable.SettingEvent)(new SettingObservable.NetworkChanged(oldNetType, BrowserSettings.getNetType(BrowserSettings.instance))));
            }
        }
    }
}
