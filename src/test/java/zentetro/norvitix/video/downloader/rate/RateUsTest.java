/*
 * Drives the app from the home menu to the settings screen and opens the rate dialog from there,
 * checking what the dialog does on each tap of its star bar. Robolectric starts no activity on its
 * own, so the test takes each started intent from the shadow and builds the next activity from it
 * by hand. The dialog and the assertions share state through AppPrefs, which the test reads right
 * after the dialog shows and again after the low rating. The order matters: the show counter is
 * checked before any tap, the guide animation is let run out, then the low tap, then the high tap.
 */
package zentetro.norvitix.video.downloader.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity;
import zentetro.norvitix.video.downloader.activity.WebViewActivity;

/** The rate dialog from the settings screen: each show is counted, a low rating offers feedback, five stars open the store page. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /** A finger put down and lifted at the given share of the bar's width. */
    private static void tap(View bar, float share) {
        // Down and up use the same x and a y of 1, and the up comes 50 ms after the down, so the
        // bar sees one short tap. With a width of 500 and a share of 0.3, x is 150.
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void lowRatingsOfferFeedbackAndFiveStarsOpenTheStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the menu is ready before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fl_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_setting).performClick();
        // The settings screen is not launched by Robolectric, so it is built here from the
        // captured intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class, opened).setup().get();

        settings.findViewById(R.id.llRateUs).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // The counter goes from the default 0 to 1 on this first show, which holds only while the
        // test's prefs start empty.
        assertEquals(1, AppPrefs.getInt("rate_us_show_num", 0));
        // The stars' guide animation plays first; taps count once it is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View bar = rate.findViewById(R.id.rate_us_rating_bar);
        View feedback = rate.findViewById(R.id.rate_us_to_feedback);
        assertEquals(View.GONE, feedback.getVisibility());

        // A tap at 30% of the bar's width is the low-rating case.
        tap(bar, 0.3f);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        assertTrue(rate.isShowing());
        // The default passed here is true, so reading false proves the low rating wrote the flag.
        assertFalse(AppPrefs.getBoolean("rate_us_can_auto_popup", true));

        // A tap at 90% of the width is the five-star case. The store page is started from the
        // settings activity, so its shadow records it.
        tap(bar, 0.9f);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getStringExtra(WebViewActivity.EXTRA_KEY_URL),
                store.getStringExtra(WebViewActivity.EXTRA_KEY_URL).endsWith("details?id=" + settings.getPackageName()));
        // The dialog closes once the store page opens, unlike after the low rating.
        assertFalse(rate.isShowing());
    }
}
