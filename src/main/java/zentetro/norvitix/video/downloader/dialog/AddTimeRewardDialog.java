/*
 * Offers the user extra time in exchange for watching a reward ad. Construction picks a random
 * amount of seconds from AdConfigManager and animates it as hours and minutes. show() first tries
 * a rewarded interstitial ("insert") ad that plays by itself after a five-second countdown.
 * Otherwise it falls back to a reward ad that plays when the user taps the watch button. When an
 * ad closes with the reward verified, plusTime is credited through applyAddTime, doubled in
 * double-time mode. setDoubleTime, setServerName and setInsertAdEnabled must be called before
 * show, because show reads them to pick placements, layout and close reporting.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.reward.AdmobRewardInterstitialAd;
import co.calmeto.lib.ad.reward.RewardAdBase;
import co.calmeto.lib.ad.reward.RewardAdCallback;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.ads.AdShowHelper;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.ToastUtils;
import zentetro.norvitix.video.logging.DimenUtils;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.EventBusUtils;
import us.zaltemex.common.app.AppContextHolder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddTimeRewardDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * Main-looper handler that drives the one-second retries in checkRewardAd. dismiss drops its
     * queued callbacks and nulls it, and show recreates it so a reshown dialog can retry again.
     */
    private Handler mHandler = null;

    private Context mContext;
    private ImageView closeView;
    private View bgView;
    private TextView numHourTV;
    private TextView numMinuteTV;
    private TextView titleView;
    private TextView doubleTv;

    /**
     * Five-second countdown before the insert ad plays by itself; dismiss cancels and clears it.
     */
    private CountDownTimer cdt;
    private TextView tvInsertHint;

    private OnCloseListener closeListener;
    /**
     * When non-empty, the show is recorded under it, close listeners get needRecommendServer true,
     * and a ServerListGuideEvent is posted after an ad closes.
     */
    private String serverName = null;

    private boolean isDoubleTime = false;
    private View watchVideoLayout;
    private TextView watchVideoTv;

    /**
     * Starts true; setInsertAdEnabled can turn it off, or turn it on only while the app is in the
     * foreground.
     */
    private boolean insertAdEnabled = true;
    private AdmobRewardInterstitialAd insertAd;
    private RewardAdBase rewardAd;
    /**
     * Set by onRewarded and read, then reset, in onAdClosed. It decides whether time is credited
     * or a failure toast is shown.
     */
    private boolean isRewardVerified = false;
    /**
     * Seconds to credit; equals basePlusTime unless refreshContent has doubled it.
     */
    private long plusTime = 0;
    /**
     * Time picked once in doInitView, before any doubling.
     */
    private long basePlusTime = 0;
    /**
     * Wall-clock millis of the first check that found an ad still loading; zero means no wait is
     * running.
     */
    private long waitStartTime = 0;
    /**
     * Refreshed on every pre-draw. It starts at 2, so the height set in refreshContent before the
     * first draw assumes a two-line title: double mode adds 32dp (2 > 1), normal mode adds nothing
     * (2 > 2 is false).
     */
    private int titleLineCount = 2;

    public AddTimeRewardDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public AddTimeRewardDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        doInitView();
    }

    private void doInitView() {
        setContentView(R.layout.dialog_reward_video_tips);
        Window window = getWindow();
        if (window != null) {
            // The dialog window spans the full screen width, and its height follows the content.
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,      // 宽度 match_parent
                    ViewGroup.LayoutParams.WRAP_CONTENT       // 高度 wrap_content
            );
        }
        mHandler = new Handler(Looper.getMainLooper());

        setCanceledOnTouchOutside(false);
        // Both flags start false; setDoubleTime may change isDoubleTime before show.
        isRewardVerified = false;
        isDoubleTime = false;

        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        bgView = findViewById(R.id.reward_bg);
        numHourTV = findViewById(R.id.num_hour_tv);
        numMinuteTV = findViewById(R.id.num_min_tv);
        titleView = findViewById(R.id.tv_title);
        doubleTv = findViewById(R.id.tv_double);
        watchVideoLayout = findViewById(R.id.layout_watch_video);
        watchVideoLayout.setOnClickListener(this);
        watchVideoTv = findViewById(R.id.watch_video_tv);
        tvInsertHint = findViewById(R.id.tv_insert_hint);
        // Picked once. refreshContent doubles basePlusTime rather than plusTime, so showing again
        // in double mode stays at twice the base instead of compounding.
        plusTime = AdConfigManager.getInstance().getRandomAddTime();
        basePlusTime = plusTime;
        animateTime(plusTime);

        // Resizes the background on every draw pass, because the title's line count is only known
        // after layout. Double mode uses 222dp with an insert ad or 242dp without, plus 32dp past
        // one line. Normal mode uses 180dp or 200dp, plus 22dp past two lines. Example: double
        // mode, no insert ad, two-line title gives 242 + 32 = 274dp.
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (titleView == null || bgView == null) {
                    // Returning false cancels the current draw pass.
                    return false;
                }
                
                titleLineCount = titleView.getLineCount();
                if (isDoubleTime) {
                    ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
                    int baseHeight = insertAd != null ? 222 : 242;
                    layoutParams.height = DimenUtils.dpToPx(mContext, baseHeight) + (titleLineCount > 1 ? DimenUtils.dpToPx(mContext, 32) : 0);
                    bgView.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
                    int baseHeight = insertAd != null ? 180 : 200;
                    layoutParams.height = DimenUtils.dpToPx(mContext, baseHeight) + (titleLineCount > 2 ? DimenUtils.dpToPx(mContext, 22) : 0);
                    bgView.setLayoutParams(layoutParams);
                }
                return true;
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(true);
            }
        });
    }

    /**
     * 开启间隙广告入口
     */
    public void setInsertAdEnabled(boolean enabled) {
        // Foreground state is read here, at the call, not later at show time.
        this.insertAdEnabled = enabled && DvbApplication.isAppInForeground();
    }

    public void setDoubleTime(boolean isDoubleTime) {
        this.isDoubleTime = isDoubleTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Applies the current mode's height, title, typeface and double badge. show calls it after
     * tryShowInsertAd, so insertAd is already set when the height is chosen.
     */
    private void refreshContent() {
        if (isDoubleTime) {
            ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
            int baseHeight = insertAd != null ? 222 : 242;
            layoutParams.height = DimenUtils.dpToPx(mContext, baseHeight) + (titleLineCount > 1 ? DimenUtils.dpToPx(mContext, 32) : 0);
            bgView.setLayoutParams(layoutParams);
            titleView.setText(R.string.get_double_time);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            doubleTv.setVisibility(View.VISIBLE);
            // Doubles the amount picked at creation; this doubled value is what applyAddTime later
            // credits.
            plusTime = basePlusTime * 2;
            animateTime(plusTime);
        } else {
            ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
            // Normal mode takes the shorter 180dp only when insert ads are enabled and one was
            // obtained.
            int baseHeight = (insertAdEnabled && insertAd != null) ? 180 : 200;
            layoutParams.height = DimenUtils.dpToPx(mContext, baseHeight) + (titleLineCount > 2 ? DimenUtils.dpToPx(mContext, 22) : 0);
            bgView.setLayoutParams(layoutParams);
            titleView.setText(R.string.reward_add_time);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            doubleTv.setVisibility(View.GONE);
        }
    }

    public interface OnCloseListener {
        /**
         * needRecommendServer is true exactly when serverName is non-empty.
         */
        void onClose(boolean needRecommendServer);
    }

    /**
     * Switches to insert-ad mode: it hides the watch button, shows a countdown hint, and after
     * five seconds plays the ad and dismisses. A null ad only stores null and changes nothing on
     * screen.
     */
    public void showInsertAd(AdmobRewardInterstitialAd ad) {
        this.insertAd = ad;
        if (ad != null) {
            watchVideoLayout.setVisibility(View.GONE);
            tvInsertHint.setVisibility(View.VISIBLE);
            tvInsertHint.setText(String.format(mContext.getResources().getString(R.string.insert_video_counter), 5));
            cdt = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds rounded up: with 3999 ms left, 3999 / 1000 + 1 = 4.
                    tvInsertHint.setText(String.format(mContext.getResources().getString(R.string.insert_video_counter), millisUntilFinished / 1000 + 1));
                }

                @Override
                public void onFinish() {
                    // The ad callback is installed before the dialog closes. The ad's later
                    // callbacks still act on this instance after dismissal, which is why dismiss
                    // tolerates repeated calls.
                    playInsertAd();
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            cdt.start();
        }
    }

    /**
     * The ad may be null. In that case tapping the watch button makes checkRewardAd search the
     * double_time_reward placements instead.
     */
    public void showRewardAd(RewardAdBase ad) {
        this.rewardAd = ad;
        watchVideoLayout.setVisibility(View.VISIBLE);
        tvInsertHint.setVisibility(View.GONE);
    }

    /**
     * Splits seconds into whole hours and the leftover minutes, dropping any remaining seconds,
     * then counts each up from 0 over one second. Example: 5400 s gives hours 1 and toMinutes(5400
     * - 3600) = 30.
     */
    public void animateTime(long timeInSeconds) {
        long hours = TimeUnit.SECONDS.toHours(timeInSeconds);
        long minutes = TimeUnit.SECONDS.toMinutes(timeInSeconds - hours * 3600);

        ValueAnimator hourAnimator = ValueAnimator.ofInt(0, (int) hours);
        hourAnimator.setDuration(1000);
        hourAnimator.setInterpolator(new LinearInterpolator());
        hourAnimator.setRepeatCount(0);

        hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                numHourTV.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        hourAnimator.start();

        ValueAnimator minuteAnimator = ValueAnimator.ofInt(0, (int) minutes);
        minuteAnimator.setDuration(1000);
        minuteAnimator.setInterpolator(new LinearInterpolator());
        minuteAnimator.setRepeatCount(0);

        minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                numMinuteTV.setText(valueAnimator.getAnimatedValue().toString());
            }
        });
        minuteAnimator.start();

    }

    /**
     * The callback does the crediting. onRewarded marks the reward verified. onVideoError grants a
     * random amount only in normal mode while the app is in the foreground. onAdClosed credits
     * plusTime or shows a failure toast, detaches itself, schedules the guide event and dismisses.
     */
    private void playInsertAd() {
        if (insertAd != null) {
            insertAd.setListener(new RewardAdCallback() {
                @Override
                public void onRewarded(AdBase ad, int rewardAmount) {
                    isRewardVerified = true;
                }

                @Override
                public void onVideoError() {
                    if (DvbApplication.isAppInForeground() && !isDoubleTime) {
                        AdConfigManager.getInstance().addRandomTime();
                    }
                    dismiss();
                }

                @Override
                public void onAdClosed(AdBase ad) {
                    if (isRewardVerified) {
                        isRewardVerified = false;
                        ThreadUtils.runOnMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 200 ms later on the main thread and reads plusTime and
                                // isDoubleTime at that moment. The last argument is true only in
                                // normal mode with no serverName.
                                AdConfigManager.getInstance().applyAddTime(plusTime, false, isDoubleTime, !isDoubleTime && TextUtils.isEmpty(serverName));
                            }
                        }, 200);
                    } else {
                        ToastUtils.showMessageRes(mContext, R.string.add_time_fail_tips);
                    }

                    if (insertAd != null) {
                        // Detaching the callback and clearing the field keeps this callback from
                        // firing again, and lets a later show pick a new ad.
                        insertAd.setListener((RewardAdCallback) null);
                        insertAd = null;
                    }

                    ThreadUtils.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(serverName)) {
                                EventBusUtils.post(new EventbusEvents.ServerListGuideEvent());
                            }
                        }
                    }, 200);
                    dismiss();
                }

                @Override
                public void onAdLoaded(AdBase ad) {
                }

                @Override
                public void onAdLoadFailed() {
                }

                @Override
                public void onAdShown() {
                }
            });
            // The owner activity is null when the dialog was built with a non-Activity context.
            insertAd.setActivity(getOwnerActivity());
            insertAd.isReadyToShow();
        }
    }

    /**
     * Same callback flow as playInsertAd, applied to rewardAd; only the field that is detached and
     * cleared on close differs.
     */
    private void playRewardAd() {
        if (rewardAd != null) {
            rewardAd.setListener(new RewardAdCallback() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdLoaded(AdBase ad) {
                }

                @Override
                public void onAdLoadFailed() {
                }

                @Override
                public void onRewarded(AdBase ad, int rewardAmount) {
                    isRewardVerified = true;
                }

                @Override
                public void onVideoError() {
                    if (DvbApplication.isAppInForeground() && !isDoubleTime) {
                        AdConfigManager.getInstance().addRandomTime();
                    }
                    dismiss();
                }

                @Override
                public void onAdClosed(AdBase ad) {
                    if (isRewardVerified) {
                        isRewardVerified = false;
                        ThreadUtils.runOnMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AdConfigManager.getInstance().applyAddTime(plusTime, false, isDoubleTime, !isDoubleTime && TextUtils.isEmpty(serverName));
                            }
                        }, 200);
                    } else {
                        ToastUtils.showMessageRes(mContext, R.string.add_time_fail_tips);
                    }

                    if (rewardAd != null) {
                        rewardAd.setListener((RewardAdCallback) null);
                        rewardAd = null;
                    }

                    ThreadUtils.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(serverName)) {
                                EventBusUtils.post(new EventbusEvents.ServerListGuideEvent());
                            }
                        }
                    }, 200);
                    dismiss();
                }
            });
            rewardAd.setActivity(getOwnerActivity());
            rewardAd.isReadyToShow();
        }
    }

    /**
     * In double mode the close button skips the listener and only dismisses; in normal mode the
     * listener runs first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (closeListener != null) {
                if (!isDoubleTime) {
                    closeListener.onClose(!TextUtils.isEmpty(serverName));
                }
            }
            dismiss();
        } else if (v.getId() == R.id.layout_watch_video) {
            checkRewardAd();
        }
    }

    /**
     * With no ad held, it scans the double_time_reward placements in order. It plays the first ad
     * that is a RewardAdBase available for the user's country, and stops scanning at the first ad
     * that is still loading. While waiting it rechecks every second until the elapsed time passes
     * AdConfig.getRewardWaitMs. Example: a 3000 ms limit rechecks at about 1, 2 and 3 s, and at
     * about 4 s it gives up, reports a no-show, notifies the close listener and dismisses.
     */
    private void checkRewardAd() {
        if (rewardAd == null) {
            List<AdBase> adList = AdErrorHandler.getAdsForPlacements("double_time_reward");
            String countryCode = CountryHelper.getCountryCode(mContext);
            boolean adIsLoading = false;
            for (AdBase ad : adList) {
                if (ad.isAvailableForCountry(countryCode) && ad instanceof RewardAdBase) {
                    rewardAd = (RewardAdBase) ad;
                    playRewardAd();
                    return;
                }
                if (ad.isLoading()) {
                    adIsLoading = true;
                    break;
                }
            }
            if (adIsLoading) {
                // Despite its name, this holds milliseconds and is compared with elapsed
                // milliseconds; zero or less means no waiting at all.
                long expectWaitAdSec = AdConfig.getRewardWaitMs(mContext);
                // Keeps the first start time across retries, so the limit counts from the first
                // check, not from each recheck.
                if (waitStartTime <= 0) {
                    waitStartTime = System.currentTimeMillis();
                }
                long waitDuration = (System.currentTimeMillis() - waitStartTime);
                AdLog.i("Ad-checkRewardAd", "waitDuration=" + waitDuration + ", expectWaitAdSec =" + expectWaitAdSec);
                if (expectWaitAdSec > 0 && waitDuration <= expectWaitAdSec) {
                    setWatchVideoLoading(true);
                    // Retry once per second while an ad is still loading
                    if (mHandler != null) {
                        mHandler.postDelayed(() -> checkRewardAd(), 1000);
                    }
                    return;
                }
            } else {
                AdEventTracker.reportNoShow("vip_server_reward");
                if (closeListener != null) {
                    closeListener.onClose(!TextUtils.isEmpty(serverName));
                }
                dismiss();
                return;
            }

            // Resetting the start time lets a later tap begin a fresh wait window.
            waitStartTime = 0;
            AdLog.i("Ad-checkRewardAd", "not wait or wait timeout");
            AdEventTracker.reportNoShow("double_time_reward");
            if (closeListener != null) {
                closeListener.onClose(!TextUtils.isEmpty(serverName));
            }
            dismiss();
        } else {
            // An ad is already held, so it plays at once and the dialog closes.
            playRewardAd();
            dismiss();
        }
    }

    /**
     * Loading shows a gray button, loading text in dark ink and no arrow; otherwise it shows an
     * orange button, the watch text in white and the arrow. The shadow is the same in both states.
     */
    private void setWatchVideoLoading(boolean loading) {
        watchVideoLayout.setBackgroundResource(loading ? R.drawable.bg_rect_gray_corner_20dp : R.drawable.bg_rect_gradient_orange_corners_20dp);
        watchVideoTv.setText(loading ? R.string.ad_loading : R.string.watch_ad);
        watchVideoTv.setTextColor(mContext.getResources().getColor(loading ? R.color.transparent_black_87 : R.color.white));
        watchVideoTv.setShadowLayer(3, 0, 4, mContext.getResources().getColor(R.color.transparent_black_12));
        View videoImageView = findViewById(R.id.video_right_arrow);
        videoImageView.setVisibility(loading? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        // dismiss nulls the handler, so it is recreated here for a reshow.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Chooses the ad before refreshContent, because the layout height depends on whether an
        // insert ad was obtained.
        tryShowInsertAd();
        // 统计展示
        if (!TextUtils.isEmpty(serverName)) {
            AdShowHelper.recordShow(serverName);
        }
        refreshContent();
        setWatchVideoLoading(false);
        super.show();
    }

    /**
     * Tears down the countdown and pending retries, clears the pending flag, and calls the base
     * dismiss only while showing. This lets ad callbacks call it again after the dialog has
     * closed.
     */
    @Override
    public void dismiss() {
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        AdConfigManager.getInstance().setPending(false);
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    private void tryShowInsertAd() {
        // Nothing is requested when the context is not an Activity or is finishing. Both ad paths
        // cast the owner activity to FragmentActivity, so the owner must be one.
        if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            if (insertAdEnabled) {
                AdEventTracker.reportShowExpected(isDoubleTime ? "double_time_insert_reward" : "add_time_insert_reward");
                AdBase adBase = new DlAdShowHelper.Builder((FragmentActivity) getOwnerActivity()).withPlacements(isDoubleTime ? "double_time_insert_reward" : "add_time_insert_reward").withPageKey(CountryHelper.getCountryCode(AppContextHolder.getContext())).build().showAd();
                // An insert ad is used only if it is a rewarded interstitial and the app is in the
                // foreground; otherwise the no-show is reported and the reward-ad flow runs.
                if (adBase instanceof AdmobRewardInterstitialAd &&
                        DvbApplication.isAppInForeground()) {
                    showInsertAd((AdmobRewardInterstitialAd) adBase);
                } else {
                    AdEventTracker.reportNoShow(!isDoubleTime ? "add_time_insert_reward" : "double_time_insert_reward");
                    showRewardAdFlow();
                }
            } else {
                showRewardAdFlow();
            }
        }
    }

    /**
     * Requests the reward placement for the current mode. A result that is not a RewardAdBase is
     * passed on as null, and the watch button is still shown.
     */
    private void showRewardAdFlow() {
        AdEventTracker.reportShowExpected(isDoubleTime ? "double_time_reward" : "add_time_reward");
        AdBase adBase = new DlAdShowHelper.Builder((FragmentActivity) getOwnerActivity()).withPlacements(!isDoubleTime ? "add_time_reward" : "double_time_reward").withPageKey(CountryHelper.getCountryCode(AppContextHolder.getContext())).build().showAd();
        if (adBase instanceof RewardAdBase) {
            showRewardAd((RewardAdBase) adBase);
        } else {
            showRewardAd(null);
        }
    }
}
