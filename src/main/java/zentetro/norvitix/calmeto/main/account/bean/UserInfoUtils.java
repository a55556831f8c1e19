/*
 * Static store for the account, VIP and login-state data, with each value kept in `AppPrefs` under
 * its own key. `isLogin` decides login from a non-empty access token, not from the stored login
 * status. Two setters have side effects. `putVipExpire` schedules a main-thread timer that clears
 * the VIP data and posts a `SubscribeSuccess` event. `putLoginStatus` notifies `SettingObservable`
 * and activates or deactivates `RewardManager`. `signOut` resets every field except the update
 * time through these same setters, so it also triggers those side effects.
 */
package zentetro.norvitix.calmeto.main.account.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.android.lib.strongswan.R;

import com.common.unit.util.EventBusUtils;
import com.common.unit.util.ToastUtils;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.reward.RewardManager;
import zentetro.norvitix.video.downloader.settings.SettingObservable;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.NetworkUtils;

public class UserInfoUtils {

    public static final int ERROR_PLATFORM_ERROR = 100;
    public static final int ERROR_SERVER_ERROR = 101;
    /**
     * Only this code gets its own toast in `showLoginError`; any other code falls back to the
     * generic failure message.
     */
    public static final int ERROR_REPEAT_BIND = 102507;

    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USER_NAME = "key_user_name";
    private static final String KEY_USER_ACCESS_TOKEN = "key_user_access_token";
    private static final String KEY_USER_AVATAR_URL = "key_user_avatar_url";
    private static final String KEY_USER_GOOGLE_EMAIL = "key_user_google_email";
    private static final String KEY_USER_FACEBOOK_EMAIL = "key_user_facebook_email";
    private static final String KEY_VPN_EXPIRE = "key_vpn_expire";
    private static final String KEY_AD_EXPIRE = "key_ad_expire";
    private static final String KEY_EXPIRES_IN = "key_expires_in";
    private static final String KEY_UPDATE_TIME = "key_update_time";
    private static final String KEY_USER_SCORE = "key_user_score";
    private static final String KEY_VIP_FIRST_REG = "key_vip_first_reg";

    private static final String KEY_BILLING_VIP_EXPIRE = "key_billing_vip_expire";
    private static final String KEY_BILLING_VIP_PRODUCT_NAME = "key_billing_vip_product_name";

    private static final String KEY_BILLING_VIP_FIRST_LOGIN = "key_billing_vip_first_login";


    private static final String KEY_LOGIN_STATUS = "key_login_status";

    /**
     * Sign out
     */
    public static void signOut() {
        // `putLoginStatus(LOGOUT)` dispatches a logged-out state and deactivates rewards, and
        // `putVipExpire(0)` still posts a `SubscribeSuccess` event without scheduling a timer.
        putUserId(0);
        putUserName("");
        putUserAvatarUrl("");
        putUserFacebookEmail("");
        putUserGoogleEmail("");
        putAccessToken("");
        putExpireIn(0);
        putUserAdExpire(0);
        putUserVpnExpire(0);
        putUserScore(0);
        putVipExpire(0);
        putVipFirstLogin(0);
        putVipProductName("");
        putLoginStatus(LoginStatus.LOGOUT);
        putVipFirstReg(0);
    }

    public static boolean isLogin() {
        // Depends only on the token, so a stored `LoginStatus.LOGIN` with an empty token still
        // counts as logged out.
        return !TextUtils.isEmpty(getUserAccessToken());
    }

    public static void putVipFirstReg(long vipFirstReg) {
        AppPrefs.putLong(KEY_VIP_FIRST_REG, vipFirstReg);
    }

    public static long getVipFirstReg() {
        return AppPrefs.getLong(KEY_VIP_FIRST_REG, 0);
    }

    public static void putVipExpire(long vipExpire) {
        AppPrefs.putLong(KEY_BILLING_VIP_EXPIRE, vipExpire);

        // Used for counting the expiration of vip;
        if (vipExpire > 0) {
            new Handler(Looper.getMainLooper()).removeCallbacks(vipCounting);
            new Handler(Looper.getMainLooper()).postDelayed(vipCounting, vipExpire * 1000);
        }
        // Posted on every call, including clears from `signOut` and from `vipCounting`.
        EventBusUtils.post(new EventbusEvents.SubscribeSuccess());
    }

    public static void putVipProductName(String vipProductName) {
        AppPrefs.putString(KEY_BILLING_VIP_PRODUCT_NAME, vipProductName);
    }

    public static void putVipFirstLogin(long vipFirstLogin) {
        AppPrefs.putLong(KEY_BILLING_VIP_FIRST_LOGIN, vipFirstLogin);
    }

    public static long getVipExpire() {
        return AppPrefs.getLong(KEY_BILLING_VIP_EXPIRE);
    }

    public static String getVipProductName() {
        return AppPrefs.getString(KEY_BILLING_VIP_PRODUCT_NAME);
    }


    public static void putUserId(int id) {
        AppPrefs.putInt(KEY_USER_ID, id);
    }

    public static int getUserId() {
        return AppPrefs.getInt(KEY_USER_ID);
    }

    public static void putExpireIn(long times) {
        AppPrefs.putLong(KEY_EXPIRES_IN, times);
    }

    public static long getExpireIn() {
        return AppPrefs.getLong(KEY_EXPIRES_IN);
    }

    public static void putAccessToken(String token) {
        AppPrefs.putString(KEY_USER_ACCESS_TOKEN, token);
    }

    public static String getUserAccessToken() {
        return AppPrefs.getString(KEY_USER_ACCESS_TOKEN);
    }

    public static void putLoginStatus(@LoginStatus int loginStatus) {
        AppPrefs.putInt(KEY_LOGIN_STATUS, loginStatus);
        // Only `LOGIN` maps to true, so `ERROR` and `LOGOUT` both reach observers as logged out.
        SettingObservable.INSTANCE.dispatch(new SettingObservable.SettingLoginStatus(loginStatus == LoginStatus.LOGIN));
        if (loginStatus == LoginStatus.LOGIN) {
            RewardManager.getInstance().activate("1");
        } else {
            RewardManager.getInstance().deactivate();
        }
    }

    @LoginStatus
    public static int getLoginStatus() {
        // Returns `LOGOUT` when no status has been stored yet.
        return AppPrefs.getInt(KEY_LOGIN_STATUS, LoginStatus.LOGOUT);
    }

    public static void putUserName(String name) {
        AppPrefs.putString(KEY_USER_NAME, name);
    }

    public static String getUserName() {
        return AppPrefs.getString(KEY_USER_NAME);
    }

    public static void putUserAvatarUrl(String url) {
        AppPrefs.putString(KEY_USER_AVATAR_URL, url);
    }

    public static String getUserAvatarUrl() {
        return AppPrefs.getString(KEY_USER_AVATAR_URL);
    }

    public static void putUserFacebookEmail(String email) {
        AppPrefs.putString(KEY_USER_FACEBOOK_EMAIL, email);
    }

    public static String getUserFacebookEmail() {
        return AppPrefs.getString(KEY_USER_FACEBOOK_EMAIL);
    }

    public static void putUserGoogleEmail(String email) {
        AppPrefs.putString(KEY_USER_GOOGLE_EMAIL, email);
    }

    public static String getUserGoogleEmail() {
        return AppPrefs.getString(KEY_USER_GOOGLE_EMAIL);
    }

    public static void putUserAdExpire(long expireDate) {
        AppPrefs.putLong(KEY_AD_EXPIRE, expireDate);
    }

    public static int getUserAdExpire() {
        return AppPrefs.getInt(KEY_AD_EXPIRE, 0);
    }

    public static void putUserVpnExpire(long expireDate) {
        AppPrefs.putLong(KEY_VPN_EXPIRE, expireDate);
    }

    public static int getUserVpnExpire() {
        return AppPrefs.getInt(KEY_VPN_EXPIRE, 0);
    }

    public static void putUserUpdateTime(long updateTime) {
        AppPrefs.putLong(KEY_UPDATE_TIME, updateTime);
    }

    public static long getUserUpdateTime() {
        return AppPrefs.getLong(KEY_UPDATE_TIME, 0);
    }

    public static void putUserScore(long score) {
        AppPrefs.putLong(KEY_USER_SCORE, score);
    }

    public static long getUserScore() {
        return AppPrefs.getLong(KEY_USER_SCORE, 0);
    }

    /**
     * Runs on the main looper once the delay from `putVipExpire` ends. Because it passes 0, the
     * call does not schedule itself again, but it does post the subscribe event.
     */
    private static final Runnable vipCounting = () -> {
        putVipExpire(0);
        putVipProductName("");
    };

    public static void showLoginError(Context context, int errorCode) {
        // A missing network takes precedence over the error code. With a network, a repeat-bind
        // code shows its own message and any other code shows the generic one.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (errorCode == ERROR_REPEAT_BIND) {
                ToastUtils.showShortToast(context, context.getString(R.string.bind_error_repeat));
            } else {
                ToastUtils.showShortToast(context, context.getString(R.string.login_in_failed_normal));
            }
        } else {
            ToastUtils.showShortToast(context, context.getString(R.string.login_in_failed_network));
        }
    }
}
