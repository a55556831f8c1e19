/*
 * Loads and caches the paywall configuration and decides whether a page may be shown for a given
 * scene. Two JSON lists are read with Gson, template beans (Subscribe) and guide rules
 * (GuideConfig), each taken from remote config first, then a string cached in MMKV, then a bundled
 * asset. getSubscribeConfig matches the scene to a guide rule, applies VIP, show and frequency
 * limits, and returns the template bean named by that rule with the rule's display options copied
 * onto it. The process-wide instance also holds the callback and pending flag that
 * SubscribeManager stores when it opens a page.
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.unit.firebase.RemoteConfigManager;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.AssetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import co.calmeto.lib.ad.showlimit.AdLog;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import us.zaltemex.common.app.AppContextHolder;

import java.util.List;

public class SubscribeListener {
    /**
     * Process-wide instance; the context given on first creation is the one used for every later
     * MMKV lookup.
     */
    private static SubscribeListener instance;
    private Context context;
    private List<Subscribe> subscribes;
    private List<GuideConfig> guideConfigs;
    private NextStepListener callback;
    private boolean pendingFlag;
    /**
     * Level of the template config loaded last: -1 none, 1 asset, 2 MMKV cache, 3 remote. refresh
     * compares its argument against it.
     */
    private int configSource = -1;

    private SubscribeListener(Context context) {
        this.context = context;
    }

    public void setCallback(NextStepListener callback) {
        this.callback = callback;
    }

    public NextStepListener getCallback() {
        return callback;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    /**
     * Once the instance exists, later calls ignore their context argument.
     */
    public static SubscribeListener getInstance(Context context) {
        if (instance == null) {
            synchronized (SubscribeListener.class) {
                if (instance == null) {
                    instance = new SubscribeListener(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first guide rule whose scenes string equals source exactly, or null.
     */
    private GuideConfig findGuideConfig(String source) {
        refresh(0);
        if (guideConfigs == null) {
            return null;
        }
        for (GuideConfig guideConfig : guideConfigs) {
            if (guideConfig.getScenes() != null && guideConfig.getScenes().equals(source)) {
                return guideConfig;
            }
        }
        return null;
    }

    /**
     * With recordShow set, the show is recorded after the VIP, list and rule checks but before the
     * count is read and the frequency limits are applied, so a request refused by those limits has
     * still been counted.
     */
    public Subscribe getSubscribeConfig(String source, boolean recordShow) {
        refresh(0);
        if (UserInfoUtils.getVipExpire() > 0) {
            AdLog.i("kcc", "getSubscribeConfig fail for vip");
            return null;
        }
        if (subscribes == null || subscribes.size() == 0) {
            AdLog.i("kcc", "getSubscribeConfig fail for bean is empty");
            return null;
        }
        GuideConfig guideConfig = findGuideConfig(source);
        if (guideConfig == null) {
            AdLog.i("kcc", "getSubscribeConfig fail for no guide");
            return null;
        }
        if (!guideConfig.isShow()) {
            AdLog.i("kcc", "getSubscribeConfig fail for not show");
            return null;
        }

        SubscribeStore subscribeStore = SubscribeStore.getInstance(context);
        if (recordShow){
            subscribeStore.recordShow(context, source);
        }
        int activeCount = subscribeStore.getActiveCount(context, source);
        AdLog.i("kcc", "current active time:" + activeCount);
        // Cap: with dailyShow 2 and splashTimes 3, the page is refused once the count exceeds 6; a
        // count of exactly 6 still passes. Either value at 0 or below turns the cap off.
        if (guideConfig.getDailyShow() > 0 && guideConfig.getSplashTimes() > 0 && activeCount > (guideConfig.getDailyShow() * guideConfig.getSplashTimes())) {
            AdLog.i("kcc", "******not show activeCount：max :" + activeCount + "    " + guideConfig.getScenes());
            return null;
        }
        // Interval: with splashTimes 3, only counts 0, 3, 6 and so on pass; a count of 4 gives 4 %
        // 3 = 1 and is refused.
        if (guideConfig.getSplashTimes() > 0 && activeCount >= 0 && activeCount % guideConfig.getSplashTimes() != 0) {
            AdLog.i("kcc", "******activeCount：intervalCount :" + activeCount + "    " + guideConfig.getScenes());
            return null;
        }

        for (Subscribe subscribe : subscribes) {
            if (subscribe == null || subscribe.getTemplate_type() == null) {
                continue;
            }
            // The first bean with the rule's template type wins. The rule's afterAd, delay and
            // icon style are written onto that cached bean, so later calls see them on the same
            // object.
            if (subscribe.getTemplate_type().equals(guideConfig.getTemplate_type())) {
                subscribe.afterAd = guideConfig.isAfterAd();
                subscribe.delayShow = guideConfig.getDelayShow();
                subscribe.iconStyle = guideConfig.getIcon_style();
                return subscribe;
            }
        }
        AdLog.i("kcc", "getSubscribeConfig fail 5");
        return null;
    }

    /**
     * Reloads the configs only when {@code source} is above the level of the source loaded last.
     */
    public void refresh(int source) {
        // Example: after a load from the asset (level 1), refresh(0) and refresh(1) do nothing,
        // while refresh(2) reloads. configSource is set even when nothing parses, so refresh(0)
        // does not retry after the first load.
        if (source <= configSource) {
            return;
        }
        loadTemplateConfig();
        loadGuideConfig();
        // Listeners are notified only after both lists have been reloaded.
        EventBusUtils.post(new EventbusEvents.TemplateInited());
    }

    private void loadGuideConfig() {
        // When AdLog logs at DEBUG level, a separate remote key is read.
        String firebaseGuideStr = RemoteConfigManager.getInstance().getConfigStringWithFallback(AdLog.isLoggable(Log.DEBUG) ? "debug_vip_guide_config" : "vip_guide_config", false);

        MMKV mmkv = SubscribeStore.getInstance(context).getMmkv();
        if (mmkv != null && TextUtils.isEmpty(firebaseGuideStr)) {
            firebaseGuideStr = mmkv.decodeString("key_guide_content");
        }
        if (TextUtils.isEmpty(firebaseGuideStr)) {
            firebaseGuideStr = AssetUtils.readAsset(AppContextHolder.getContext(), "vip_guide_config.json", null);
        }

        AdLog.i("kcc", "firebaseGuideStr:" + firebaseGuideStr);

        // A parse exception keeps the previous list; the guide load does not change configSource.
        try {
            Gson gson = new Gson();
            guideConfigs = gson.fromJson(firebaseGuideStr, new TypeToken<List<GuideConfig>>() {
            }.getType());
        } catch (Exception ignore) {
        }
    }

    private void loadTemplateConfig() {
        String firebaseStr = RemoteConfigManager.getInstance().getConfigStringWithFallback(AdLog.isLoggable(Log.DEBUG) ? "debug_vip_template_config" : "vip_template_config", false);
        // The level starts at remote and drops to 2 or 1 as each fallback is used.
        configSource = 3;
        MMKV mmkv = SubscribeStore.getInstance(context).getMmkv();
        if (mmkv != null) {
            if (!TextUtils.isEmpty(firebaseStr)) {
                // Records in MMKV that a remote template config was present.
                mmkv.putBoolean("IS_HAVE_FIREBASE", true);
            } else {
                firebaseStr = mmkv.decodeString("key_template_content");
                configSource = 2;
            }
        }
        if (TextUtils.isEmpty(firebaseStr)) {
            firebaseStr = AssetUtils.readAsset(AppContextHolder.getContext(), "vip_template_config.json", null);
            configSource = 1;
        }

        if (firebaseStr == null) {
            return;
        }
        try {
            Gson gson = new Gson();
            subscribes = gson.fromJson(firebaseStr, new TypeToken<List<Subscribe>>() {
            }.getType());
        } catch (Exception ignore) {
        }

        if (subscribes == null) {
            return;
        }
        // The countdown window start is set only once per process, and only when some loaded bean
        // is template 3.
        if (SubscribeUiHelper.dayStartMillis > 0) {
            return;
        }
        for (Subscribe subscribe : subscribes) {
            if (SubscribeUiHelper.isTemplate3(subscribe)) {
                SubscribeUiHelper.dayStartMillis = System.currentTimeMillis();
                break;
            }
        }
    }

    /**
     * SubscribeManager calls it with false on every refusal; otherwise it stores the callback here
     * for the page it opened.
     */
    public interface NextStepListener {
        void next(boolean grantVip);
    }
}
