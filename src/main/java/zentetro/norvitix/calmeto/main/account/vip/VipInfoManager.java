/*
 * Central store for a user's ad-free, VPN and VIP entitlement. fetchUserCenterInfo requests the
 * account info and writes the expiry periods, score and VIP fields through UserInfoUtils, using
 * the current time as the base. It then schedules VipInfoHandler messages that clear each period
 * when it runs out. isVipShowAd, canUseVipVpn and getFormatExpire read those stored values back.
 * Each ad or VPN expiry is a count of seconds from the stored update time, so a period ends at
 * updateTime + seconds × 1000 ms.
 */
package zentetro.norvitix.calmeto.main.account.vip;

import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.JsonUtils;
import com.common.unit.util.DateUtils;

import zentetro.norvitix.calmeto.main.account.bean.UserCenterInfo;
import zentetro.norvitix.calmeto.main.account.bean.UserCenterResp;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.api.HttpApi;

import kotlin.jvm.internal.DefaultConstructorMarker;

import us.zaltemex.common.utils.AppPrefs;

public final class VipInfoManager {
    public static final int ID_VPN_EXCHANGE = 1002;
    public static final Companion Companion = new Companion(null);
    /**
     * Filled from Holder when this class initialises, so getInstance and Companion.getInstance
     * return the same object.
     */
    private static final VipInfoManager instance = Holder.INSTANCE.getHolder();

    private VipInfoManager() {
    }

    public VipInfoManager(DefaultConstructorMarker marker) {
        this();
    }

    public final void fetchUserCenterInfo(VipInfoHandler vipInfoHandler) {
        boolean z;
        CharSequence userAccessToken = (CharSequence) UserInfoUtils.getUserAccessToken();
        // z marks a missing token, either null or zero length.
        if (userAccessToken != null && userAccessToken.length() != 0) {
            z = false;
        } else {
            z = true;
        }
        // Logged-out users without VIP skip the request unless this is the first start
        if (z && UserInfoUtils.getVipExpire() <= 0 && !AppPrefs.getBoolean("app_first_start", true)) {
            AppPrefs.putBoolean("app_first_start", false);
            return;
        }
        // A failure leaves every stored value as it was.
        HttpApi.getSpeedInfo(new DefaultRequestCallback() {
            @Override
            public void onFailure(int i, String s) {
            }

            @Override
            public void onResponse(String s) {
                // A parse error or missing data is swallowed here, and a non-zero code changes
                // nothing, so stored values stay untouched in both cases.
                try {
                    UserCenterResp resp = JsonUtils.fromJson(s, UserCenterResp.class);
                    if (resp.getCode() == 0) {
                        UserCenterInfo data = resp.getData();
                        // This timestamp is the base for every expiry check below. For example,
                        // ads_expire 3600 fetched at T keeps ads hidden until T + 3,600,000 ms.
                        UserInfoUtils.putUserUpdateTime(System.currentTimeMillis());
                        UserInfoUtils.putUserAdExpire(data.getAds_expire());
                        UserInfoUtils.putUserVpnExpire(data.getVpn_expire());
                        UserInfoUtils.putUserScore(data.getScore());
                        // A zero VIP expiry also blanks the product name, so no name outlives the
                        // plan.
                        if (data.getVip_expire() == 0) {
                            UserInfoUtils.putVipExpire(0);
                            UserInfoUtils.putVipProductName("");
                        } else {
                            UserInfoUtils.putVipExpire(data.getVip_expire());
                            UserInfoUtils.putVipProductName(data.getVip_product_name());
                        }
                        UserInfoUtils.putVipFirstLogin(data.getVip_first_reg());
                        // Each call restarts that period's countdown on the given handler, which
                        // is used whenever a period is positive.
                        VipInfoManager.this.sendVipCountDownMsg(vipInfoHandler, data.getAds_expire(), VipInfoHandler.MSG_AD_EXPIRE);
                        VipInfoManager.this.sendVipCountDownMsg(vipInfoHandler, data.getVpn_expire(), VipInfoHandler.MSG_VPN_EXPIRE);
                    }
                } catch (Exception unused) {
                }
            }

        });
    }

    /**
     * Converts seconds to a delay in ms; for example, 90 gives 90,000 ms. Removing pending
     * messages first means a new fetch replaces the earlier countdown for the same code. A zero or
     * negative period leaves any pending message in place.
     */
    private void sendVipCountDownMsg(VipInfoHandler handler, long expired, int what) {
        if (expired > 0) {
            handler.removeMessages(what);
            handler.sendMessageDelayed(handler.obtainMessage(what), expired * (long) 1000);
        }
    }

    /**
     * Returns false only while a VIP expiry is stored, or for a logged-in user whose ad-free
     * window is still open. A missing token, period or update time means ads show. For example,
     * base 1,000,000 and 60 s give false at 1,060,000 and true one ms later.
     */
    public final boolean isVipShowAd() {
        boolean z;
        if (UserInfoUtils.getVipExpire() > 0) {
            return false;
        }
        CharSequence userAccessToken = (CharSequence) UserInfoUtils.getUserAccessToken();
        if (userAccessToken == null || userAccessToken.length() == 0) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            return true;
        }
        int userAdExpire = UserInfoUtils.getUserAdExpire();
        long userUpdateTime = UserInfoUtils.getUserUpdateTime();
        if (userAdExpire <= 0 || userUpdateTime <= 0) {
            return true;
        }
        // The int is widened to long before multiplying, so large second counts do not overflow.
        if (userUpdateTime + (((long) userAdExpire) * 1000) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * A stored VIP expiry grants the VPN even without a token. Otherwise it needs a positive VPN
     * period, an update time and a token. The window ends inclusively: at exactly updateTime +
     * period this returns false, unlike the ad check.
     */
    public final boolean canUseVipVpn() {
        CharSequence userAccessToken;
        boolean z = true;
        if (UserInfoUtils.getVipExpire() > 0) {
            return true;
        }
        int userVpnExpire = UserInfoUtils.getUserVpnExpire();
        long userUpdateTime = UserInfoUtils.getUserUpdateTime();
        if (userVpnExpire <= 0 || userUpdateTime <= 0 || (userAccessToken = (CharSequence) UserInfoUtils.getUserAccessToken()) == null || userAccessToken.length() == 0) {
            return false;
        }
        if (userUpdateTime + (((long) userVpnExpire) * 1000) <= System.currentTimeMillis()) {
            z = false;
        }
        return z;
    }

    /**
     * Gives the end of the ad-free or VPN window as a yyyy-MM-dd HH:mm string, or an empty string
     * when there is no token or no stored period and base. Any type other than AD, null included,
     * reads the VPN period.
     */
    public final String getFormatExpire(VipType vipType) {
        int i;
        CharSequence userAccessToken = (CharSequence) UserInfoUtils.getUserAccessToken();
        if (userAccessToken == null || userAccessToken.length() == 0) {
            return "";
        }
        if (vipType == VipType.AD) {
            i = UserInfoUtils.getUserAdExpire();
        } else {
            i = UserInfoUtils.getUserVpnExpire();
        }
        long userUpdateTime = UserInfoUtils.getUserUpdateTime();
        if (i <= 0 || userUpdateTime <= 0) {
            return "";
        }
        String formatDate = DateUtils.formatDate(userUpdateTime + (((long) i) * 1000), "yyyy-MM-dd HH:mm");
        return formatDate;
    }

    /**
     * Holds the single instance in a static field created when this class initialises.
     */
    private static final class Holder {
        public static final Holder INSTANCE = new Holder();
        private static final VipInfoManager holder = new VipInfoManager((DefaultConstructorMarker) null);

        public final VipInfoManager getHolder() {
            return holder;
        }

    }

    public enum VipType {
        AD,
        VPN
    }

    public static VipInfoManager getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final VipInfoManager getInstance() {
            return VipInfoManager.instance;
        }
    }
}
