/*
 * Decides whether to open a subscription page for a scene and opens it. checkAndStart and
 * checkAndStartAfterAd narrow to checkAndStartSubscribe. It refuses while a template page is
 * active or a delayed launch is pending, when called from a template page, for VIP users, when no
 * bean or page class is found, and for afterAd beans unless the ad failed. Every refusal calls the
 * listener with false and returns false. Otherwise the page starts at once or after the bean's
 * delay, and the listener and result flag are stored on SubscribeListener.
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import us.zaltemex.common.utils.ThreadUtils;

import co.calmeto.lib.ad.showlimit.AdLog;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;

public class SubscribeManager {
    public static boolean showOnLaunch = true;
    public static boolean showOnResume = true;
    public static boolean forceShow = false;
    /**
     * Set on each launch (LoadingActivity); the page for a return to the app is offered only
     * while it holds.
     */
    public static boolean subscribeEnabled = true;
    /**
     * The launch's app-start ad has closed (LoadingActivity); MainActivity then offers the
     * after-splash page once and clears it.
     */
    public static boolean subscribeAdShown;
    /**
     * The splash is on screen (SplashFragment sets it each time it is shown).
     */
    public static boolean splashVisible;
    /**
     * True only between scheduling a delayed launch and running it, so other requests are refused
     * meanwhile.
     */
    private static boolean launchInProgress;

    public static boolean checkAndStart(Context context, String source, SubscribeListener.NextStepListener nextStepListener) {
        // Reports that no ad failed, so a bean flagged afterAd is refused.
        return checkAndStartAfterAd(context, source, false, nextStepListener);
    }

    public static boolean checkAndStartAfterAd(Context context, String source, boolean adFailed, SubscribeListener.NextStepListener nextStepListener) {
        return checkAndStartSubscribe(context, source, adFailed, false, nextStepListener);
    }

    public static boolean checkAndStartSubscribe(final Context context, final String source, boolean adFailed, boolean expectResult, SubscribeListener.NextStepListener nextStepListener) {
        AdLog.i("kcc", "checkAndStartForResult:" + source);
        if (BasePremiumTemplateActivity.sActive || launchInProgress) {
            if (nextStepListener != null) {
                nextStepListener.next(false);
            }
            AdLog.i("kcc", "checkAndStartForResult fail for runing");
            return false;
        }
        if (context instanceof BasePremiumTemplateActivity) {
            if (nextStepListener != null) {
                nextStepListener.next(false);
            }
            AdLog.i("kcc", "checkAndStartForResult fail for Subscri page");
            return false;
        }
        if (UserInfoUtils.getVipExpire() > 0) {
            if (nextStepListener != null) {
                nextStepListener.next(false);
            }
            AdLog.i("kcc", "checkAndStartForResult fail for vip");
            return false;
        }
        // Passing true records a show for the scene even if a later check here refuses the
        // request.
        Subscribe subscribe = SubscribeListener.getInstance(context).getSubscribeConfig(source, true);
        if (subscribe == null) {
            if (nextStepListener != null) {
                nextStepListener.next(false);
            }
            AdLog.i("kcc", "checkAndStartForResult fail for subscribe");
            return false;
        }

        Class activityCls = SubscribeUiHelper.getActivityClass(subscribe);
        if (activityCls == null) {
            if (nextStepListener != null) {
                nextStepListener.next(false);
            }
            return false;
        }
        // Beans flagged afterAd open only when the caller reports that the ad failed.
        if (subscribe.afterAd && !adFailed) {
            if (nextStepListener != null) {
                nextStepListener.next(false);
            }
            AdLog.i("kcc", "checkAndStartForResult fail for afterAd");
            return false;
        }

        // delayShow is in seconds, e.g. 3 posts the launch 3000 ms later; zero or a negative value
        // starts the page at once.
        if (subscribe.delayShow <= 0) {
            SubscribeManager.startSubscribeActivity(context, source, false, subscribe);
            // The callback and flag are set on the shared listener after the start call, and a
            // newer request overwrites them.
            SubscribeListener.getInstance(context).setCallback(nextStepListener);
            SubscribeListener.getInstance(context).setPendingFlag(expectResult);
        } else {
            AdLog.i("kcc", "checkAndStartForResult start delay :" + subscribe.delayShow);
            launchInProgress = true;
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SubscribeManager.startSubscribeActivity(context, source, false, subscribe);
                    SubscribeListener.getInstance(context).setCallback(nextStepListener);
                    SubscribeListener.getInstance(context).setPendingFlag(expectResult);
                    launchInProgress = false;
                }
            }, subscribe.delayShow * 1000);
        }
        return true;
    }

    /**
     * context must be an Activity because it is cast below. The intent carries the scene, the bean
     * and the expect flag, which every caller here passes as false.
     */
    private static void startSubscribeActivity(Context context, String source, boolean expectResult, Subscribe subscribe) {
        Class activityCls = SubscribeUiHelper.getActivityClass(subscribe);
        Intent intent = new Intent(context, activityCls);
        intent.putExtra("source", source);
        intent.putExtra("bean", subscribe);
        intent.putExtra("expect", expectResult);
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        // Template 3 opens without a transition animation.
        if (activityCls != null && activityCls.getName().equals(PremiumTemplate3Activity.class.getName())) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
