/*
 * Runs a per-connection countdown whose length comes from a remote ad config; when it runs out it
 * disconnects the VPN, posts a connect status and tells listeners the time is up. getInstance
 * builds the singleton and loads the config once, startCountdown picks a random start length or
 * resumes the saved one, and applyAddTime extends the time left and restarts the countdown with a
 * 20-second cooldown on the add button. Both timers share totalTime and remainingTime. Listeners
 * get callbacks through snapshot copies of the list, so they can register or unregister during a
 * callback.
 */
package zentetro.norvitix.calmeto.main.adconfigtomato;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import co.android.lib.strongswan.R;
import co.calmeto.lib.ad.AdManager;

import com.google.gson.Gson;
import com.valtavo.ping.VpnLinkManager;
import com.valtavo.ping.StatReporter;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.log.Logger;

public class AdConfigManager {

    private static final String TAG = "ad-ConnectConfig";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * reference.
     */
    private static volatile AdConfigManager instance;
    /**
     * Null only between the two steps of refresh; loadConfig always leaves a bean here.
     */
    private ConnectConfigBean config;

    private CountDownTimer mainTimer;
    /**
     * Cooldown timer that keeps the add button disabled and shows its seconds left.
     */
    private CountDownTimer addTimer;
    /**
     * Text from the latest tick; null before the first tick.
     */
    private String strTime;

    /**
     * Seconds granted in this session, the start length plus every added amount; used at finish to
     * work out how long the session ran.
     */
    private long totalTime = 0;
    /**
     * Seconds left, rounded down at each tick. Zero means no session, and startCountdown checks
     * for zero before it picks a fresh length.
     */
    private long remainingTime = 0;
    private long lastAddTime = 0;
    private long savedRemaining = 0;
    /**
     * True until the first applyAddTime after a fresh start.
     */
    private boolean firstAdd = true;
    private boolean pending = false;

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                    // The config is loaded here, once, when the singleton is created.
                    instance.loadConfig();
                }
            }
        }
        return instance;
    }

    private void loadConfig() {
        // The early return keeps an existing config; refresh sets it to null first to force a
        // reread.
        if (config != null) return;

        AdManager adManager = AdManager.getInstance(AppContextHolder.getContext());
        // When debug logging is on, the config is read from a separate key, so debug and release
        // runs can use different timings.
        String adConfig =  Logger.isLoggable(Log.DEBUG) ? adManager.getAdConfigString("debug_tomato_ad_time_config") : adManager.getAdConfigString("tomato_ad_time_config");
        Logger.debug(TAG,"firebaseConfig:" + adConfig);
        // Gson fills the fields whose names match the JSON keys (start_mintime and the others).
        // Keys the JSON leaves out, and an empty string, keep the bean's defaults.
        if (!TextUtils.isEmpty(adConfig)) {
            config = new Gson().fromJson(adConfig, ConnectConfigBean.class);
        } else {
            config = new ConnectConfigBean();
        }
    }

    /** Reads the ad time config again, for a change of network such as a VPN connection. */
    public void refresh() {
        // Cleared so the guard in loadConfig does not return early.
        config = null;
        loadConfig();
    }

    public ConnectConfigBean getConfig(){
        return config;
    }

    /**
     * Guarded by its own monitor; addListener rejects nulls and duplicates.
     */
    private final List<ConnectTimeListener> mListeners = new ArrayList<ConnectTimeListener>();

    public void addListener(ConnectTimeListener mConnectTimeListener) {
        if (null == mConnectTimeListener) {
            return;
        }

        synchronized (mListeners) {
            if (!mListeners.contains(mConnectTimeListener)) {
                mListeners.add(mConnectTimeListener);
            }
        }
    }

    public void removeListener(ConnectTimeListener mConnectTimeListener) {
        if (null == mConnectTimeListener) {
            return;
        }

        synchronized (mListeners) {
            mListeners.remove(mConnectTimeListener);
        }
    }

    /**
     * Returns a copy, or null when empty, so a listener that adds or removes itself mid-callback
     * cannot disturb the loop over the list.
     */
    private Object[] getListenerSnapshot() {
        synchronized (mListeners) {
            return mListeners.size() > 0 ? mListeners.toArray() : null;
        }
    }

    /* 是否启用广告倒计时 */
    public boolean isAdEnabled(){
        // Any positive VIP expiry turns the countdown off, whatever the config says.
        if(UserInfoUtils.getVipExpire() > 0)
            return false;
        return config != null && config.isEnable();
    }

    public String getTimeText(){
        return strTime;
    }

    /* 启动倒计时 */
    public void startCountdown(Boolean startTimer) {
        // A new length is picked only when no time is left; otherwise the timer resumes from
        // remainingTime. With the defaults of 20–30 minutes this gives 1200 to 1800 seconds.
        if (remainingTime == 0 && startTimer) {

            if(config == null)
                config = getConfig();

            long randomTotal = randomDuration(config.getStartMinTime(),config.getStartMaxTime(), "start");
            totalTime = randomTotal;
            remainingTime = randomTotal;
            firstAdd = true;
        }

        // With startTimer false the method does nothing.
        if(startTimer){

            if (mainTimer != null) {
                mainTimer.cancel();
                mainTimer = null;
            }

            // Converts seconds to milliseconds and ticks about once a second.
            mainTimer = new CountDownTimer(remainingTime * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Splits the milliseconds into hours, minutes and seconds: 3,725,000 ms gives
                    // 1, 2 and 5.
                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - hours * 3600 * 1000);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - hours * 3600 * 1000 - minutes * 60 * 1000);
                    strTime = String.format(Locale.ENGLISH, AppContextHolder.getContext().getResources().getString(R.string.connected_time), hours, minutes, seconds);
                    Object[] listeners = getListenerSnapshot();
                    if (listeners != null) {
                        for (Object listener : listeners) {
                            ((ConnectTimeListener) listener).onTimeChanged(strTime);
                        }
                    }
                    // Stored at every tick so a later restart or addition carries on from here.
                    remainingTime = millisUntilFinished / 1000;
                }

                public void onFinish() {
                    // remainingTime still holds the value from the last tick, so the time used in
                    // milliseconds is about totalTime × 1000. With a 1500-second total and 1
                    // second left at the last tick, this gives 1,499,000.
                    long usedTime = (totalTime - remainingTime) * 1000;
                    // Zeroed so the next startCountdown(true) draws a fresh length.
                    remainingTime = 0;
                    VpnLinkManager.getInstance().disconnect();
                    StatReporter.postConnectStatus(AppContextHolder.getContext(), 5, 0);

                    Object[] listeners = getListenerSnapshot();
                    if (listeners != null) {
                        // The exit codes are chained: the first listener gets 0, and each later
                        // one gets what the previous listener returned.
                        int exitCode = 0;
                        for (Object listener : listeners) {
                            exitCode = ((ConnectTimeListener) listener).onTimeUp(usedTime, exitCode);
                        }
                    }
                }
            };
            mainTimer.start();
        }
    }

    /**
     * Returns a random amount of seconds in the add range without changing any state; 0 when there
     * is no config.
     */
    public long getRandomAddTime(){

        if(config == null)
            return 0;

        return  randomDuration(config.getAddMinTime(),config.getAddMaxTime(), "add");
    }

    public void addRandomTime(){
        if(config == null)
            return;

        long addTime = randomDuration(config.getAddMinTime(),config.getAddMaxTime(), "add");
        // The listener gets the added time with animation on.
        applyAddTime(addTime, true, false, false);
    }

    /**
     * addTime is in seconds, and a value of zero or less draws a random one. With successOnly a
     * toast is shown in place of onAddTime; animate and skipAnimation are passed to the first
     * listener's onAddTime.
     */
    public void applyAddTime(long addTime, boolean animate, boolean successOnly, boolean skipAnimation) {
        // Taken once; the cooldown callbacks reuse this snapshot, so listeners added during the
        // cooldown get no button updates from it.
        final Object[] listeners = getListenerSnapshot();
        if (listeners != null) {
            for (Object obj : listeners) {
                ((ConnectTimeListener) obj).setAddButtonEnabled(false);
            }
        }
        // Both timers are cancelled before new ones are built, so at most one countdown and one
        // cooldown are running at a time.
        if (mainTimer != null) {
            mainTimer.cancel();
        }
        mainTimer = null;
        if (addTimer != null) {
            addTimer.cancel();
        }
        addTimer = null;

        // addTime 不大于 0 时按配置重新随机
        if (addTime <= 0)
            addTime = randomDuration(config.getAddMinTime(), config.getAddMaxTime(), "add");

        // Records the values before the first addition after a start; both are overwritten again
        // at the end of this method.
        if (firstAdd) {
            savedRemaining = remainingTime;
            lastAddTime = totalTime;
            firstAdd = false;
        }

        // For example, 300 seconds left plus 600 added gives a new countdown of 900 seconds, and
        // the total grows by 600.
        remainingTime += addTime;
        totalTime += addTime;

        // Uses the same tick and finish logic as startCountdown, so the display carries on from
        // the new remaining time.
        mainTimer = new CountDownTimer(remainingTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - hours * 3600 * 1000);
                long seconds = TimeUnit.MILLISECONDS.toSeconds((millisUntilFinished - hours * 3600 * 1000) - minutes * 60 * 1000);
                strTime = String.format(AppContextHolder.getContext().getResources().getString(R.string.connected_time), hours, minutes, seconds);
                Object[] listeners = getListenerSnapshot();
                if (listeners != null) {
                    for (Object obj2 : listeners) {
                        ((ConnectTimeListener) obj2).onTimeChanged(strTime);
                    }
                }
                remainingTime = millisUntilFinished / 1000;
            }

            public void onFinish() {
                long endTime = (totalTime - remainingTime) * 1000;
                remainingTime = 0;
                VpnLinkManager.getInstance().disconnect();
                StatReporter.postConnectStatus(AppContextHolder.getContext(), 5, 0);
                Object[] listeners = getListenerSnapshot();
                if (listeners != null) {
                    int _exitCode = 0;
                    for (Object obj : listeners) {
                        _exitCode = ((ConnectTimeListener) obj).onTimeUp(endTime, _exitCode);
                    }
                }
            }
        };
        mainTimer.start();

        // Twenty-second cooldown: each tick puts the seconds left on the button, and finish puts
        // back the normal label and enables the button.
        addTimer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                String btnText = String.format(AppContextHolder.getContext().getString(R.string.add_btn_time), millisUntilFinished / 1000);
                Object[] curListeners = listeners;
                if (curListeners != null) {
                    for (Object obj : curListeners) {
                        ((ConnectTimeListener) obj).onAddButtonText(btnText);
                    }
                }
            }

            public void onFinish() {
                Object[] curListeners = listeners;
                if (curListeners != null) {
                    for (Object obj : curListeners) {
                        ((ConnectTimeListener) obj).onAddButtonText(AppContextHolder.getContext().getResources().getString(R.string.add));
                        ((ConnectTimeListener) obj).setAddButtonEnabled(true);
                    }
                }
            }
        };
        addTimer.start();

        // Only the first listener in the snapshot gets onAddTime. With no listeners and
        // successOnly false, no one is told about the addition.
        if (listeners != null && !successOnly) {
            if (listeners.length > 0) {
                ((ConnectTimeListener) listeners[0]).onAddTime(addTime, animate, skipAnimation);
            }
        } else if (successOnly) {
            ToastUtils.showMessageRes(AppContextHolder.getContext(), R.string.main_screen_success);
        }

        // After the addition these hold the new remaining seconds and the amount just added.
        savedRemaining = remainingTime;
        lastAddTime = addTime;
    }

    /* 停止倒计时并清零 */
    public void resetCountdown() {
        // When ads are off, for example for a VIP, the timers are left untouched.
        if(!isAdEnabled()){
            return;
        }
        if (mainTimer != null) {
            mainTimer.cancel();
            mainTimer = null;
        }
        if (addTimer != null) {
            addTimer.cancel();
            addTimer = null;
        }
        // Zeroed so the next startCountdown(true) draws a fresh length.
        totalTime = 0;
        remainingTime = 0;
    }

    /* 在 [min, max] 分钟范围内随机生成时长（秒） */
    private long randomDuration(int min, int max, String type) {
        // If either bound is zero, both are replaced: 1–2 minutes for "start" and 1–3 minutes for
        // any other type.
        if(min == 0 || max == 0){
            max = type.equalsIgnoreCase("start") ? 2 : 3;
            min = 1;
        }
        long minTime = min * 60;
        long maxTime = max * 60;
        // The +1 keeps maxTime reachable after the cast cuts off the fraction. For min 20 and max
        // 30: 1200 + r × 601, which gives 1200 to 1800 seconds.
        return (long) (minTime + Math.random() * (maxTime - minTime + 1));
    }

    public boolean isPending(){
        return pending;
    }

    /**
     * Only stored here; no method in this class reads it.
     */
    public void setPending(boolean pending){
        this.pending = pending;
    }
}
