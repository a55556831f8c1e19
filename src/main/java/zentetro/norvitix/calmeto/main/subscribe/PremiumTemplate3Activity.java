/*
 * Shows the third subscription page as a wrap-content, dialog-styled window with a transparent
 * background and no enter or exit animation; back presses and outside touches do not close it.
 * bindSubscribe fills the texts from the Subscribe bean, using string resources where a value is
 * null or "-1", draws the price line, then starts a once-a-second countdown. The countdown reads
 * the shared 24-hour window kept by SubscribeUiHelper. Prices come first from MMKV and are redrawn
 * when updateSku delivers billing results. The one purchase button carries the product id and any
 * matching SkuDetails as tags.
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResult;
import com.bumptech.glide.Glide;
import com.tencent.mmkv.MMKV;

import zentetro.norvitix.calmeto.main.account.billing.BillingListener;
import zentetro.norvitix.video.downloader.R;

import java.util.List;

public class PremiumTemplate3Activity extends BasePremiumTemplateActivity implements View.OnClickListener, BillingListener {
    private TextView productPriceView;
    private View purchaseButton;
    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the UI thread.
     * Each tick redraws the countdown, drops any other pending tick and schedules the next one a
     * second later, so at most one tick stays queued even if bindSubscribe posts again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateCountdown();
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    };
    /**
     * Countdown views, assigned in bindSubscribe just before the first updateCountdown, which
     * needs them to be non-null.
     */
    private TextView hTime;
    private TextView mTime;
    private TextView sTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the enter animation; finish does the same for the exit.
        overridePendingTransition(0, 0);
        // Window attributes and the dialog style are applied before the content view is set and
        // again in bindSubscribe.
        setupDialogWindow();
        setContentView(R.layout.layout_sub_template_3);
        // Touches outside the window do not finish the page.
        setFinishOnTouchOutside(false);
        bindSubscribe(subscribe);
    }

    @Override
    public void bindSubscribe(Subscribe data) {
        super.bindSubscribe(data);
        if (subscribe == null) {
            return;
        }

        String bg = subscribe.getBg_image();
        if (bg != null && !"-1".equals(bg)) {
            backgroundView = findViewById(R.id.bg_iv);
            if (backgroundView != null) {
                Glide.with(this)
                        .load(bg)
                        .placeholder(R.drawable.template_3_top_bg)
                        .error(R.drawable.template_3_top_bg)
                        .into(backgroundView);
            }
        }

        String mainTitle = subscribe.getFirstMainTitle();
        if (mainTitle == null || "-1".equals(mainTitle)) {
            // The default title joins two resource strings on separate lines.
            mainTitle = getResources().getString(co.android.lib.strongswan.R.string.template_3_title) + "\n" + getResources().getString(co.android.lib.strongswan.R.string.template_3_title_sub);
        }
        titleView.setText(mainTitle);

        TextView topName = findViewById(R.id.pay_off);
        topName.setText(subscribe.getSub_title1());

        TextView sub2Title = findViewById(R.id.sub_title2);
        String sub2 = subscribe.getSub_title2();
        if (sub2 != null && !"-1".equals(sub2)) {
            sub2Title.setText(sub2);
        } else {
            sub2Title.setText(getResources().getString(co.android.lib.strongswan.R.string.template_3_end));
        }

        TextView productName = findViewById(R.id.product_1_title);
        String purchaseText = subscribe.getPurchase_btn_text();
        if (purchaseText != null && !"-1".equals(purchaseText)) {
            productName.setText(purchaseText);
        }
        // Kept as a field because updateProductPrices writes the price line into it, so it must be
        // assigned before that call below.
        productPriceView = findViewById(R.id.product_1_price);

        String subscriptionInfo = subscribe.getFirstSubscriptionInfo();
        if (subscriptionInfo != null && !"-1".equals(subscriptionInfo)) {
            TextView googlePlayDesc = findViewById(R.id.google_play_desc);
            googlePlayDesc.setText(subscriptionInfo);
        }
        setupDialogWindow();

        // Draws the price from the cache; updateSku redraws it with billing data.
        updateProductPrices(true, null);
        hTime = findViewById(R.id.time_h);
        mTime = findViewById(R.id.time_m);
        sTime = findViewById(R.id.time_s);
        updateCountdown();
        // Starts the tick loop; the first value is drawn directly above, so the digits do not wait
        // a second to appear.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void updateCountdown() {
        // Parts are hours, minutes and seconds shown without zero padding, e.g. {1, 5, 9} displays
        // 1, 5 and 9.
        int[] parts = SubscribeUiHelper.getRemainingTimeParts();
        hTime.setText("" + parts[0]);
        mTime.setText("" + parts[1]);
        sTime.setText("" + parts[2]);
    }

    private void setupDialogWindow() {
        getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Wrap-content size plus transparent window and decor backgrounds leave only the layout's
        // own shape visible.
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View decorView = window.getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        window.setAttributes(wlp);
        Resources.Theme theme = this.getTheme();
        if (theme != null) {
            // Applies the dialog style over the current theme, overriding any matching attributes.
            theme.applyStyle(R.style.subscribeDialog, true);
        }
    }

    @Override
    public View getPurchaseButton(int index) {
        if (purchaseButton == null) {
            purchaseButton = findViewById(R.id.purchase_btn_text);
            purchaseButton.setOnClickListener(this);
        }
        return purchaseButton;
    }

    @Override
    public void onBackPressed() {
        // back press is ignored on this page
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void updateSku(SkuDetailsResult result) {
        super.updateSku(result);
        // A null result still triggers a redraw, using cached prices only.
        updateProductPrices(true, result != null ? result.getSkuDetailsList() : null);
    }

    /**
     * Each product with a non-empty id rewrites the same price line and button tags, so the last
     * such product wins.
     */
    private void updateProductPrices(boolean force, List<SkuDetails> skuDetails) {
        if (subscribe == null) {
            return;
        }
        SubscribeStore subscribeStore = SubscribeStore.getInstance(PremiumTemplate3Activity.this);
        MMKV mainMMKV = subscribeStore.getMmkv();
        Subscribe.Product[] products = subscribe.getProducts();
        if (products != null) {
            for (Subscribe.Product product : products) {
                if (TextUtils.isEmpty(product.getId())) {
                    continue;
                }
                String productId = product.getId();
                String subTitle = subscribe.getSub_title3();
                if (subTitle == null || "-1".equals(subTitle)) {
                    subTitle = getResources().getString(co.android.lib.strongswan.R.string.template_3_week);
                }
                // Uses the price cached under the product id, or the configured price when none is
                // stored; e.g. a template "%s / week" with "$1.99" shows "$1.99 / week", and a
                // format exception leaves the template as is.
                String price = mainMMKV.decodeString(productId);
                if (TextUtils.isEmpty(price)) {
                    price = product.getPrice();
                }
                try {
                    subTitle = String.format(subTitle, price);
                } catch (Exception ignore) {

                }
                productPriceView.setText(subTitle);

                View purchaseButton = getPurchaseButton(0);
                purchaseButton.setTag(co.android.lib.strongswan.R.id.title_template, product.getId());
                // The plain tag is set only when billing returned this SKU.
                SkuDetails details = SubscribeUiHelper.findProductDetails(skuDetails, product.getId());
                if (details != null) {
                    purchaseButton.setTag(details);
                }
            }
        }
    }
}
