/*
 * Reacts to delayed countdown messages by wiping stored ad-free or VPN entitlement data once its
 * period ends. It keeps only a weak reference to an activity and drops every message once that
 * activity has been collected. Message 1000 resets the update time and the ad expiry. Message 1001
 * resets the update time and the VPN expiry, stops the VPN, clears its state and posts a connect
 * status; any other code is ignored.
 */
package zentetro.norvitix.calmeto.main.account.vip;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.valtavo.ping.StatReporter;

import zentetro.norvitix.video.downloader.vpn.VpnController;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import us.zaltemex.common.app.AppContextHolder;

import java.lang.ref.WeakReference;

public final class VipInfoHandler extends Handler {
    public static final Companion Companion = new Companion(null);
    public static final int MSG_AD_EXPIRE = 1000;
    public static final int MSG_VPN_EXPIRE = 1001;
    private WeakReference<Activity> mWeakReference;

    public VipInfoHandler(Activity activity) {
        this.mWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.mWeakReference.get() == null) {
            return;
        }
        int i = msg.what;
        if (i != 1000) {
            if (i == 1001) {
                // Zeroing the update time also makes VipInfoManager treat every stored period as
                // unset.
                UserInfoUtils.putUserUpdateTime(0);
                UserInfoUtils.putUserVpnExpire(0);
                VpnController.getInstance().stopVpn();
                VpnController.getInstance().clearState();
                StatReporter.postConnectStatus(AppContextHolder.getContext(), 5, 0);
                return;
            }
            return;
        }
        UserInfoUtils.putUserUpdateTime(0);
        UserInfoUtils.putUserAdExpire(0);
    }
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
