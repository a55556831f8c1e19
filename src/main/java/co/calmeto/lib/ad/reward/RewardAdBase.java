package co.calmeto.lib.ad.reward;

import android.app.Activity;

import co.calmeto.lib.ad.core.AdBase;

import java.lang.ref.WeakReference;

/**
 * Base of reward ads. Besides the AdBase listener it holds the caller's reward callback and the
 * activity the ad is shown over, kept weakly so a finished activity is not held.
 */
public abstract class RewardAdBase extends AdBase {
    private WeakReference<Activity> activityRef;
    protected RewardAdCallback rewardCallback;

    public void setActivity(Activity activity) {
        // Only a weak reference is held, so setActivity must be called with a live activity before
        // each showAd.
        this.activityRef = new WeakReference<>(activity);
    }

    protected Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * True before setActivity, after the activity is collected, and while it is finishing.
     */
    protected boolean isActivityUnavailable() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    public void setListener(RewardAdCallback callback) {
        // This sets the reward callback only; the AdBase listener is set separately.
        this.rewardCallback = callback;
    }

    /**
     * Shows the ad over the activity; false when it cannot be shown now.
     */
    public abstract boolean showAd();

    @Override
    public boolean isReadyToShow() {
        // This shows the ad rather than only checking; true means the show was started.
        return showAd();
    }
}
