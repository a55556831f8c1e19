package zentetro.norvitix.video.downloader.home;

import android.view.View;

import zentetro.norvitix.calmeto.main.account.billing.BillingActivity;

/** The VIP button of the home header: opens the subscription page. */
final class BillingClickListener implements View.OnClickListener {
    /**
     * The listener holds no state, so one shared instance serves every button.
     */
    private static final BillingClickListener INSTANCE = new BillingClickListener();

    static BillingClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // "home" is passed to the subscription page as where it was opened from.
        BillingActivity.Companion.open(v.getContext(), "home");
    }
}
