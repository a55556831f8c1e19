/*
 * Runs a ProgressBar ObjectAnimator, or imitates it when the system has animations turned off.
 * Animations count as off in power-save mode or when any of the three animation scale settings is
 * 0. In that case a CountDownTimer moves the bar linearly toward the end value every 20 ms, and at
 * the end it calls each animator listener's onAnimationEnd. One static timer is shared by all
 * calls: a new start or a cancel stops it, and isProgressAnimatorRunning checks it.
 */
package zentetro.norvitix.video.downloader.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.ProgressBar;

import java.util.List;

public class ProgressAnimatorHelper {

    /**
     * Shared across every progress bar, so starting a fallback for one bar stops the fallback of
     * any other.
     */
    private static CountDownTimer mCountDownTimer;
    public static boolean isSystemAnimationOff(Context context) {
        boolean isSystemAnimationOff = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode()) {
                return true;
            }
        }
        // A default of 1.0 means a setting that cannot be read counts as animations on.
        float animatior_duration_scale = 1.0F;
        float window_animation_scale = 1.0F;
        float transition_animation_scale = 1.0F;
        // Global settings are read from API 17, and System settings before that; the animator
        // duration scale is read only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                transition_animation_scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE);
            } catch (Settings.SettingNotFoundException e) {
            }
            try {
                window_animation_scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE);
            } catch (Settings.SettingNotFoundException e) {
            }
            try {
                animatior_duration_scale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
            } catch (Settings.SettingNotFoundException e) {
            }
        } else {
            try {
                transition_animation_scale = Settings.System.getFloat(context.getContentResolver(), Settings.System.TRANSITION_ANIMATION_SCALE);
            } catch (Settings.SettingNotFoundException e) {
            }
            try {
                window_animation_scale = Settings.System.getFloat(context.getContentResolver(), Settings.System.WINDOW_ANIMATION_SCALE);
            } catch (Settings.SettingNotFoundException e) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    animatior_duration_scale = Settings.System.getFloat(context.getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE);
                } catch (Settings.SettingNotFoundException e) {
                }
            }
        }
        // A single scale of zero is enough to count as off.
        if (transition_animation_scale == 0.0F || window_animation_scale == 0.0F || animatior_duration_scale == 0.0F) {
            isSystemAnimationOff = true;
        }

        return isSystemAnimationOff;
    }

    public static void startProgressAnimator(Context context, final ObjectAnimator animator, final int endValue) {
        if (isSystemAnimationOff(context)) {
            // The animator's target must be a ProgressBar, or the cast throws.
            final ProgressBar progressBar = (ProgressBar) animator.getTarget();
            long duration = animator.getDuration();
            // The earlier timer is cancelled before the null check, so even a call that bails out
            // stops it.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (progressBar == null) {
                return;
            }
            final int startValue = progressBar.getProgress();
            // For example, with start 20, end 80 and duration 1000, a tick at 600 ms remaining
            // gives 20 + 60 × 0.4 = 44.
            final int animatedValue = endValue - startValue;
            mCountDownTimer = new CountDownTimer(duration, 20) {

                @Override
                public void onTick(long millisUntilFinished) {
                    progressBar.setProgress(startValue + (int)(animatedValue * ((float)(duration - millisUntilFinished) / (float)(duration))));
                }

                @Override
                public void onFinish() {
                    // Only onAnimationEnd is delivered; listeners get no start, cancel or update
                    // calls from this path.
                    List<Animator.AnimatorListener> listeners = animator.getListeners();
                    if (listeners != null && !listeners.isEmpty()) {
                        for (Animator.AnimatorListener item : listeners) {
                            item.onAnimationEnd(animator);
                        }
                    }
                    // The bar is set exactly to endValue because the last tick can land short of
                    // it.
                    progressBar.setProgress(endValue);
                    mCountDownTimer = null;
                }
            };
            mCountDownTimer.start();
        } else {
            animator.start();
        }
    }

    public static void cancelProgressAnimator(ObjectAnimator animator) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

    }

    public static boolean isProgressAnimatorRunning(ObjectAnimator animator) {
        if (animator != null) {
            if (animator.isRunning()) {
                return true;
            }
            // The timer counts only when an animator is passed, and it is not matched to that
            // particular animator.
            if (mCountDownTimer != null) {
                return true;
            }
        }
        return false;
    }
}
