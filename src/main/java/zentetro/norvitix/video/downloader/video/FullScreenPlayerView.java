package zentetro.norvitix.video.downloader.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The full-screen player's container: keeps the orientation it was asked for, turns it on a tap
 * of the player's orientation button, and applies the player's brightness to the window.
 */
public class FullScreenPlayerView extends FrameLayout {

    /**
     * The side toggleOrientation turns away from; it is never read back from the activity.
     */
    private boolean portrait;

    public FullScreenPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setApplyOrientationPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /** Brightness in 0..255; a negative value keeps the system brightness. */
    public void setBrightness(int brightness) {
        // A negative value, or a context that is not an activity and so has no window, leaves
        // brightness as it is.
        if (brightness < 0 || !(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Values above 255 are capped, so the window gets 0..1; for example, 128 gives about 0.50.
        params.screenBrightness = Math.min(brightness, 255) / 255f;
        activity.getWindow().setAttributes(params);
    }

    public void toggleOrientation() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // Flipped before the request, so taps alternate; starting from false, the first tap gives
        // portrait.
        portrait = !portrait;
        ((Activity) getContext()).setRequestedOrientation(portrait
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }
}
