/*
 * Builds the second subscription page, a single offer whose title and payment note come from the
 * configured Subscribe bean, prices cached in MMKV and, once billing answers, the matching
 * SkuDetails. bindSubscribe loads optional remote images and texts, and a null or "-1" value keeps
 * the layout default. It then calls updateProductPrices with no SKU list. updateSku repeats that
 * pass with the list the billing query returned. The one purchase button is found lazily and
 * carries the product id and SkuDetails as tags for the click listener registered on it.
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResult;
import com.bumptech.glide.Glide;
import com.tencent.mmkv.MMKV;

import zentetro.norvitix.calmeto.main.account.billing.BillingListener;
import zentetro.norvitix.video.downloader.R;

import java.util.List;

public class PremiumTemplate2Activity extends BasePremiumTemplateActivity implements View.OnClickListener, BillingListener {
    /**
     * Payment note view, assigned in bindSubscribe before updateProductPrices writes to it, so
     * that order must stay.
     */
    protected TextView googlePlayDesc;
    private View purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindSubscribe, because its findViewById lookups return
        // null otherwise.
        setContentView(R.layout.layout_sub_template_2);

        // Filled before bindSubscribe runs, so any use of it during binding sees these three
        // strings.
        defaultDescRes = new int[]{co.android.lib.strongswan.R.string.tempalte_1_world_locations, co.android.lib.strongswan.R.string.tempalte_1_enjoy_fast_speed, co.android.lib.strongswan.R.string.tempalte_2_remove_ads};
        bindSubscribe(subscribe);
    }

    @Override
    public void bindSubscribe(Subscribe data) {
        super.bindSubscribe(data);
        // Checks the field rather than the argument after the base call; when it is null no view
        // is touched.
        if (subscribe == null) {
            return;
        }
        ImageView bottom2CenterImg = findViewById(R.id.bottom_2_center_bg);
        String bgIcon = subscribe.getBg_icon();
        // A remote value of null or "-1" keeps the layout's drawable; otherwise Glide shows the
        // bundled image while loading and if the load fails.
        if (bgIcon != null && !"-1".equals(bgIcon)) {
            Glide.with(this)
                    .load(bgIcon)
                    .placeholder(R.drawable.template2_bottom_center_img)
                    .error(R.drawable.template2_bottom_center_img)
                    .into(bottom2CenterImg);
        }

        String bg = subscribe.getBg_image();
        if (bg != null && !"-1".equals(bg)) {
            backgroundView = findViewById(R.id.bg_iv);
            if (backgroundView != null) {
                Glide.with(this)
                        .load(bg)
                        .placeholder(R.drawable.subscribe_template_3_bg)
                        .error(R.drawable.subscribe_template_3_bg)
                        .into(backgroundView);
            }
        }

        TextView productName = findViewById(R.id.product_1_title);
        String purchaseText = subscribe.getPurchase_btn_text();
        if (purchaseText != null && !"-1".equals(purchaseText)) {
            productName.setText(purchaseText);
        }

        googlePlayDesc = findViewById(R.id.google_play_desc);

        // Draws prices from the MMKV cache only; updateSku repeats this with the billing result.
        // The force argument is not read by updateProductPrices.
        updateProductPrices(true, null);
    }

    @Override
    public View getPurchaseButton(int index) {
        // Looked up and wired once; index is ignored because this layout has a single purchase
        // button.
        if (purchaseButton == null) {
            purchaseButton = findViewById(R.id.purchase_btn_text);
            purchaseButton.setOnClickListener(this);
        }
        return purchaseButton;
    }

    @Override
    public void updateSku(SkuDetailsResult result) {
        super.updateSku(result);
        // A null result leaves the text drawn from cached values unchanged.
        if (result != null) {
            updateProductPrices(true, result.getSkuDetailsList());
        }
    }

    /**
     * Every product with a non-empty id rewrites the same title, note and button tags, so with
     * several products the last one's values are what stay on screen.
     */
    private void updateProductPrices(boolean force, List<SkuDetails> skuDetails) {
        if (subscribe == null) {
            return;
        }
        SubscribeStore subscribeStore = SubscribeStore.getInstance(PremiumTemplate2Activity.this);
        MMKV mainMMKV = subscribeStore.getMmkv();
        Subscribe.Product[] products = subscribe.getProducts();
        if (products != null) {
            for (Subscribe.Product product : products) {
                if (TextUtils.isEmpty(product.getId())) {
                    continue;
                }
                String productId = product.getId();
                // The introductory price and its period are read from MMKV under the product id
                // plus a suffix; with no stored period, both fall back to the configured price and
                // "1 week".
                String inIntroductoryPrice = mainMMKV.decodeString(productId + "in_Price");
                String inIntroductoryPriceCycle = mainMMKV.decodeString(productId + "in_P");
                if (TextUtils.isEmpty(inIntroductoryPriceCycle)) {
                    inIntroductoryPrice = product.getPrice();
                    inIntroductoryPriceCycle = 1 + " " + getResources().getString(co.android.lib.strongswan.R.string.week);
                }
                // Turns a billing period such as P1W into readable text; the "1 week" fallback
                // passes through unchanged.
                inIntroductoryPriceCycle = SubscribeUiHelper.formatSkuPeriod(this, inIntroductoryPriceCycle);
                String mainTitle = subscribe.getFirstMainTitle();
                if (mainTitle == null || "-1".equals(mainTitle)) {
                    mainTitle = getResources().getString(co.android.lib.strongswan.R.string.template_2_title);
                }
                // The title template receives the introductory price and then the period, e.g. "%s
                // for %s" with "$0.99" and "1 week" gives "$0.99 for 1 week"; if formatting
                // throws, the raw template is shown.
                try {
                    mainTitle = String.format(mainTitle, inIntroductoryPrice, inIntroductoryPriceCycle);
                } catch (Exception ignore) {

                }
                titleView.setText(mainTitle);

                String subTitle = subscribe.getFirstSubscriptionInfo();
                if (subTitle == null || "-1".equals(subTitle)) {
                    subTitle = getResources().getString(co.android.lib.strongswan.R.string.tempalte_2_pay_desc);
                }
                // Regular price cached under the bare product id; null when nothing is stored
                // under that key.
                String price = mainMMKV.decodeString(productId);
                try {
                    subTitle = String.format(subTitle, inIntroductoryPrice, price);
                } catch (Exception ignore) {

                }
                googlePlayDesc.setText(subTitle);

                View purchaseButton = getPurchaseButton(0);
                // The keyed tag always carries the product id; the plain tag gets SkuDetails only
                // when billing returned a matching SKU, so until then it keeps any earlier value.
                purchaseButton.setTag(co.android.lib.strongswan.R.id.title_template, product.getId());
                SkuDetails details = SubscribeUiHelper.findProductDetails(skuDetails, product.getId());
                if (details != null) {
                    purchaseButton.setTag(details);
                }
            }
        }
    }
}
