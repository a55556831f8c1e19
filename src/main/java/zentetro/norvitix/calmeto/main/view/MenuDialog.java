/*
 * Runs a star-rating prompt. onCreate reports a show tagged "menu" when source equals "menu"
 * ignoring case, and "popup" otherwise. It may play a one-time star animation, then wires the
 * rating bar, back button, feedback link and back key. Each rating change goes through
 * updateRating, which swaps the image and text, reveals the feedback link for 1 to 4 stars, and on
 * 5 stars reports the rating and opens the store page in WebViewActivity. The back button, the
 * feedback link and the first back key event call reportRating, which sends the last rating only
 * when it is non-zero.
 */
package zentetro.norvitix.calmeto.main.view;

import us.zaltemex.common.app.AppContextHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.util.DebugLog;
import com.common.unit.util.ResourceUtils;

import zentetro.norvitix.video.downloader.activity.WebViewActivity;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.my.WebFeedBackActivity;
import zentetro.norvitix.calmeto.main.util2.RateUsCounter;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import us.zaltemex.common.utils.AppPrefs;

public class MenuDialog extends Dialog {
    /**
     * Starts true and is cleared on the first back key event, so the back key reports the rating
     * only once.
     */
    private boolean backPending = true;
    private Context mContext;
    /**
     * Holds the last value from the rating bar; it stays 0 until the user picks a star, and
     * reportRating skips 0.
     */
    private float rating;
    private String source;

    public MenuDialog(Context context, String source) {
        super(context);
        this.mContext = context;
        this.source = source;
    }

    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_rate_us);
        this.setCanceledOnTouchOutside(false);
        VideoEventTracker.INSTANCE.reportRateShow("menu".equalsIgnoreCase(this.source) ? "menu" : "popup", this.source);
        ImageView rateUsImg = (ImageView)this.findViewById(R.id.rate_us_img);
        RatingBar rateUsRatingBar = (RatingBar)this.findViewById(R.id.rate_us_rating_bar);
        TextView rateUsContent = (TextView)this.findViewById(R.id.rate_us_content);
        TextView rateUsToFeedback = (TextView)this.findViewById(R.id.rate_us_to_feedback);
        this.playStarAnimation(rateUsRatingBar);
        rateUsRatingBar.setAnimate(false);
        rateUsRatingBar.setOnRatingChangeListener((stars) -> {
            this.updateRating(rateUsImg, rateUsContent, rateUsToFeedback, stars);
        });
        this.findViewById(R.id.rate_us_back).setOnClickListener((view) -> {
            this.onBackClicked(view);
        });
        rateUsToFeedback.setOnClickListener((view) -> {
            this.onFeedbackClicked(view);
        });
        this.setOnKeyListener((dialog, keyCode, event) -> {
            return this.onDialogKey(dialog, keyCode, event);
        });
        RateUsCounter.saveShowCounts();
    }

    private void updateRating(ImageView image, TextView content, TextView toFeedback, float stars) {
        this.rating = stars;
        // Image and text follow the star count: 2 or fewer shows the bad image and bad text,
        // exactly 3 shows the bad image with the middle text, and above 3 shows the nice image and
        // text.
        if (stars <= 2.0F) {
            image.setImageResource(R.drawable.ic_rate_us_bad);
            content.setText(co.android.lib.strongswan.R.string.rate_us_content_bad);
        } else if (stars == 3.0F) {
            image.setImageResource(R.drawable.ic_rate_us_bad);
            content.setText(co.android.lib.strongswan.R.string.rate_us_content_middle);
        } else if (stars > 3.0F) {
            image.setImageResource(R.drawable.ic_rate_us_nice);
            content.setText(co.android.lib.strongswan.R.string.rate_us_content_nice);
        }

        // With 1 to 4 stars the feedback link is revealed and the dialog stays open; 5 stars skip
        // the link and go to the store instead.
        if (stars >= 1.0F && stars <= 4.0F) {
            if (toFeedback.getVisibility() == View.GONE) {
                toFeedback.setVisibility(View.VISIBLE);
            }
        } else if (stars >= 5.0F) {
            // Five stars: open the store page
            String reportUserSource = "menu".equalsIgnoreCase(this.source) ? "menu" : "popup";
            // The rating is reported here directly because the dialog is dismissed below without
            // going through reportRating.
            VideoEventTracker.INSTANCE.reportRateSubmit(reportUserSource, this.source, String.valueOf(this.rating));
            DebugLog.debug("mtest", "跳转到gp商店页面");

            Intent intent = new Intent(this.mContext, WebViewActivity.class);
            Context context = this.mContext != null ? this.mContext : AppContextHolder.getContext();
            // The store details address for this app's package name is appended as the link
            // parameter of an outer short-link address.
            String url = "https://play.app.goo.gl/?link=" + "https://play.google.com/store/apps/details?" + "id=" + context.getPackageName();
            AppLogger.run(() -> {
                return "-RateUsDialog-onCreate-will_url->" + url;
            });

            intent.putExtra(WebViewActivity.EXTRA_KEY_URL, url);
            intent.putExtra("FINISH", true);
            this.mContext.startActivity(intent);

            this.dismiss();
        }

        // Picking any star, not only 5, stores false under rate_us_can_auto_popup.
        if (stars > 0.0F) {
            AppPrefs.putBoolean("rate_us_can_auto_popup", false);
        }

    }

    private void onBackClicked(View view) {
        // Sends the last non-zero rating before closing, because dismissing does not report
        // anything by itself.
        this.reportRating();
        this.dismiss();
    }

    private void onFeedbackClicked(View view) {
        this.reportRating();
        AnalyticsLogger.logEvent("dl_rating_gotofeedback");
        // The feedback screen receives a title, the URL from HttpApi.buildFeedbackUrl, and the
        // rating as a float extra under "rating".
        Intent intent = new Intent(this.mContext, WebFeedBackActivity.class);
        intent.putExtra("TITLE", ResourceUtils.getString(this.getContext(), co.android.lib.strongswan.R.string.feedback));
        String feedbackUrl = HttpApi.buildFeedbackUrl();
        intent.putExtra("URL", feedbackUrl);
        intent.putExtra("rating", this.rating);
        this.mContext.startActivity(intent);
        this.dismiss();
    }

    /**
     * Returning false lets the dialog still handle back and cancel as usual.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A key listener receives both the down and the up event of one press, so without the flag
        // the rating would be reported twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.backPending) {
            this.backPending = false;
            this.reportRating();
        }
        return false;
    }

    private void playStarAnimation(RatingBar ratingBar) {
        // The pref key joins the app version with rate_us_star_anim, and the flag is set to false
        // at once. The animation therefore plays on the first show after each version change.
        String version = HttpApi.getVersion(AppContextHolder.getContext());
        if (AppPrefs.getBoolean(version + "rate_us_star_anim", true)) {
            AppPrefs.putBoolean(version + "rate_us_star_anim", false);
            LottieAnimationView animView = (LottieAnimationView)this.findViewById(R.id.rate_us_rating_bar_anim);
            animView.setAnimation("rate_us_star.json");
            animView.setImageAssetsFolder("images");
            // The guide stays on until resetStars turns it off at the end of the sequence.
            ratingBar.setShowGuide(true);
            // Timeline: star 1 at 760 ms, then one more star every 80 ms (840, 920, 1000, 1080),
            // and the reset 720 ms after star 5, at 1800 ms.
            int firstDelay = 760;
            int delay = firstDelay + 80;
            animView.postDelayed(() -> {
                animateStar1(ratingBar);
            }, (long) firstDelay);
            animView.postDelayed(() -> {
                animateStar2(ratingBar);
            }, delay);
            animView.postDelayed(() -> {
                animateStar3(ratingBar);
            }, delay += 80);
            animView.postDelayed(() -> {
                animateStar4(ratingBar);
            }, delay += 80);
            animView.postDelayed(() -> {
                animateStar5(ratingBar);
            }, delay += 80);
            animView.postDelayed(() -> {
                resetStars(ratingBar);
            }, delay + 720);
            animView.playAnimation();
        }
    }

    private static void animateStar1(RatingBar ratingBar) {
        ratingBar.setStar(1.0F);
    }

    private static void animateStar2(RatingBar ratingBar) {
        ratingBar.setStar(2.0F);
    }

    private static void animateStar3(RatingBar ratingBar) {
        ratingBar.setStar(3.0F);
    }

    private static void animateStar4(RatingBar ratingBar) {
        ratingBar.setStar(4.0F);
    }

    private static void animateStar5(RatingBar ratingBar) {
        ratingBar.setStar(5.0F);
    }

    /**
     * Returns the bar to zero stars and hides the guide once the sequence ends.
     */
    private static void resetStars(RatingBar ratingBar) {
        ratingBar.setStar(0.0F);
        ratingBar.setShowGuide(false);
    }

    private void reportRating() {
        // A rating of 0 means no star was picked, so nothing is sent; the menu/popup tag is worked
        // out the same way as in onCreate.
        if (this.rating != 0.0F) {
            String userSource = "menu".equalsIgnoreCase(this.source) ? "menu" : "popup";
            VideoEventTracker.INSTANCE.reportRateSubmit(userSource, this.source, String.valueOf(this.rating));
        }
    }
}
