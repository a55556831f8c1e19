/*
 * Taps the Me page's upgrade row, checks that it asked for BillingActivity, and builds that screen
 * from the recorded intent. With no store answering, no product rows are added, no VIP expiry is
 * recorded, and the screen stays open.
 */
package zentetro.norvitix.calmeto.main.account.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** The subscription page opens from the Me page's upgrade row; with no store answering it offers nothing and the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void theSubscriptionPageOpensAndTheUserStaysUnpaidWithoutAStore() {
        MainActivity main = MePage.open();
        Intent started = MePage.tapRow(main, MePage.UPGRADE_TO_VIP);
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());

        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, started).setup().get();
        // Runs the work BillingActivity posted during setup, so the empty product list is checked
        // after that work and not before it.
        shadowOf(Looper.getMainLooper()).idle();

        // An empty skuContainer shows that nothing was offered, since this host has no store to
        // answer the product query.
        assertEquals(0, ((LinearLayout) billing.findViewById(R.id.skuContainer)).getChildCount());
        assertEquals(0L, UserInfoUtils.getVipExpire());
        assertFalse(billing.isFinishing());
    }
}
