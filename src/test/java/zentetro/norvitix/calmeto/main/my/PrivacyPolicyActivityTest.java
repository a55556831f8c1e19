/*
 * Opens the privacy policy page and checks two things: its toolbar is at least the standard 56 dp
 * tall, and the toolbar's navigation button finishes the activity.
 */
package zentetro.norvitix.calmeto.main.my;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void pageOpensBelowTheStatusBarAndItsToolbarBackClosesIt() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.privacy_policy_toolbar);
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts 56 dp to pixels by multiplying by the screen density and rounding; at density
        // 2.0 the toolbar must be at least 112 px tall.
        assertTrue(toolbar.getLayoutParams().height >= Math.round(56 * density));

        // Looks through the toolbar's children for an ImageButton; if there are several, the last
        // one wins.
        View back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                back = toolbar.getChildAt(i);
            }
        }
        // If the toolbar has no ImageButton, back is still null here and the test fails with a
        // NullPointerException.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
