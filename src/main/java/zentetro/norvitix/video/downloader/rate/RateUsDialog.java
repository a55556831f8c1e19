/*
 * Shows a rate-us dialog whose image and text follow the star rating picked in a RatingBar.
 * Ratings from 1 to 4 reveal a feedback link, and a 5-star rating is handed to utils.viewApp with
 * the app's package name before the dialog closes. On the first show for each app version name, a
 * Lottie star animation plays while the bar steps through 1 to 5 stars and back to 0. Every close
 * goes through dismiss, which reports the last positive rating via DottingUtil.
 */
package zentetro.norvitix.video.downloader.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppUtils;
import zentetro.norvitix.calmeto.main.view.RatingBar;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.WebViewActivity;
import zentetro.norvitix.video.downloader.utils.DottingUtil;
import zentetro.norvitix.video.downloader.utils.PreferenceUtil;
import zentetro.norvitix.video.downloader.utils.utils;

public class RateUsDialog extends Dialog {

    public static final String RateUsShowKey = "rate_us_can_auto_popup";

    public static final String RateUsShowNumKey = "rate_us_show_num";

    public static final String RateUsShowNumDayKey = "rate_us_show_day_num";

    private boolean isBack = true;
    private Context mContext;

    private float ratingNum;

    public RateUsDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_us);
        setCanceledOnTouchOutside(false);
        ImageView rateUsImg = findViewById(R.id.rate_us_img);
        RatingBar rateUsRatingBar = findViewById(R.id.rate_us_rating_bar);
        TextView rateUsContentBar = findViewById(R.id.rate_us_content);
        TextView rateUsFeedback = findViewById(R.id.rate_us_to_feedback);

        starAnim(rateUsRatingBar);
        rateUsRatingBar.setAnimate(false);
        // Worked cases: 2 gives the bad image and text, 3 the bad image with the middle text, and
        // 4 the nice image; 1 to 4 also reveal the feedback link. A fractional value such as 2.5
        // matches no image branch, and 0.5 changes the image but stays below 1, so the link
        // remains hidden.
        rateUsRatingBar.setOnRatingChangeListener(rating -> {
            ratingNum = rating;
            if (rating <= 2) {
                rateUsImg.setImageResource(R.drawable.ic_rate_us_bad);
                rateUsContentBar.setText(R.string.rate_us_content_bad);
            } else if (rating == 3) {
                rateUsImg.setImageResource(R.drawable.ic_rate_us_bad);
                rateUsContentBar.setText(R.string.rate_us_content_middle);
            } else if (rating > 3) {
                rateUsImg.setImageResource(R.drawable.ic_rate_us_nice);
                rateUsContentBar.setText(R.string.rate_us_content_nice);
            }
            if (rating >= 1 && rating <= 4) {
                if (rateUsFeedback.getVisibility() == View.GONE) {
                    rateUsFeedback.setVisibility(View.VISIBLE);
                }
            } else if (rating >= 5) {
                // Five stars or more: hand off to utils.viewApp with this package and close, which
                // also logs the rating.
                utils.viewApp(mContext, mContext.getPackageName());
                dismiss();
            }
        });

        ImageView backIv = findViewById(R.id.rate_us_back);
        backIv.setAlpha(0.5f);
        backIv.setOnClickListener(view -> {
            dismiss();
        });
        rateUsFeedback.setOnClickListener(v -> {
            DottingUtil.onEvent(mContext, "vpn_rating_gotofeedback");
            // Opens the feedback page in WebViewActivity. The cast on the next line requires the
            // dialog to have been built with an Activity context, otherwise it throws
            // ClassCastException.
            WebViewActivity.start(mContext, "https://help.example/apph5/feedback_jp.html", mContext.getResources().getString(R.string.setting_help));
            ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            dismiss();
        });
        // Returning false leaves the back key to the dialog's default handling, so back still
        // closes it and the override of dismiss still logs; isBack only records that back was
        // pressed.
        setOnKeyListener(
                (dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && isBack) {
                        isBack = false;
                    }
                    return false;
                });
    }

    /**
     * Runs once per app version name: the preference flag keyed by the version name defaults to
     * true and is cleared on first use. The delays set stars 1 to 5 at 760, 840, 920, 1000 and
     * 1080 ms, one every 80 ms, then return to 0 and leave guide mode at 1800 ms.
     */
    private void starAnim(RatingBar rateUsRatingBar) {
        String AppVersion = AppUtils.getVersionName(AppContextHolder.getContext());
        if (PreferenceUtil.getInstance().getBoolean(AppVersion + "rate_us_star_anim", true)) {
            PreferenceUtil.getInstance().putBoolean(AppVersion + "rate_us_star_anim", false);
            LottieAnimationView rate_us_rating_bar_anim = findViewById(R.id.rate_us_rating_bar_anim);
            rate_us_rating_bar_anim.setAnimation("rate_us_star.json");
            rate_us_rating_bar_anim.setImageAssetsFolder("images");
            rateUsRatingBar.setShowGuide(true);
            rate_us_rating_bar_anim.postDelayed(() -> {
                rateUsRatingBar.setStar(1f);
            }, 40 * 19);
            rate_us_rating_bar_anim.postDelayed(() -> {
                rateUsRatingBar.setStar(2f);
            }, 40 * 21);
            rate_us_rating_bar_anim.postDelayed(() -> {
                rateUsRatingBar.setStar(3f);
            }, 40 * 23);
            rate_us_rating_bar_anim.postDelayed(() -> {
                rateUsRatingBar.setStar(4f);
            }, 40 * 25);
            rate_us_rating_bar_anim.postDelayed(() -> {
                rateUsRatingBar.setStar(5f);
            }, 40 * 27);
            rate_us_rating_bar_anim.postDelayed(() -> {
                rateUsRatingBar.setStar(0f);
                rateUsRatingBar.setShowGuide(false);
            }, 40 * 45);
            rate_us_rating_bar_anim.playAnimation();
        }
    }

    @Override
    public void dismiss() {
        // Only a positive rating is logged; ratingNum stays 0 when the user never picked a star.
        if (ratingNum > 0) {
            DottingUtil.onEvent(mContext, "vpn_rating_submit", "rating", Float.toString(ratingNum));
        }
        super.dismiss();
    }
}
