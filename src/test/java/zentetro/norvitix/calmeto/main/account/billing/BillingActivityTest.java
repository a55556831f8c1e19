package zentetro.norvitix.calmeto.main.account.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.R;

/** The subscription page opens from the VIP server row; with no store answering it offers nothing and the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void theSubscriptionPageOpensAndTheUserStaysUnpaidWithoutAStore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BillingActivity.Companion.open(host, "VPNlist");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());

        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((LinearLayout) billing.findViewById(R.id.skuContainer)).getChildCount());
        assertEquals(0L, UserInfoUtils.getVipExpire());
    }
}
