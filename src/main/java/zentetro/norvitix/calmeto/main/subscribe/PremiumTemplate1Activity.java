/*
 * Template 1 subscription screen with two product slots. onCreate runs the base setup, sets the
 * layout, sets the default description texts and calls bindSubscribe, which adds the background
 * image and a first product pass built from cached and config values. When the base stores live
 * prices through updateSku, bindProducts runs again with the SkuDetails list, so the product views
 * get the tags that let a click launch billing. A click on a product also highlights its slot and
 * dims the other one.
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.graphics.Color;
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

public class PremiumTemplate1Activity extends BasePremiumTemplateActivity
        implements View.OnClickListener, BillingListener {

    private View product1Layout;
    private TextView product1Title;
    private TextView product1Price;
    private ImageView product1Tags;

    private View product2Layout;
    private TextView product2Title;
    private TextView product2Price;
    private ImageView product2Tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sub_template_1);

        // Set before bindSubscribe because the base reads this array when the config has no
        // descriptions.
        defaultDescRes = new int[]{
                co.android.lib.strongswan.R.string.tempalte_1_remove_ads,
                co.android.lib.strongswan.R.string.tempalte_1_world_locations,
                co.android.lib.strongswan.R.string.tempalte_1_enjoy_fast_speed,
                co.android.lib.strongswan.R.string.tempalte_1_no_logs};

        bindSubscribe(subscribe);
    }

    @Override
    public void bindSubscribe(Subscribe subscribe) {
        super.bindSubscribe(subscribe);
        // The base finishes the page on a null bean, and this check stops the extra binding from
        // running.
        if (this.subscribe == null) {
            return;
        }

        //设置背景图片
        String bgUrl = this.subscribe.getBg_image();
        // A null or "-1" url keeps the layout's own background; if the load fails, the bundled
        // drawable is shown.
        if (bgUrl != null && !"-1".equals(bgUrl)) {
            backgroundView = findViewById(R.id.bg_iv);
            if (backgroundView != null) {
                Glide.with(this)
                        .load(bgUrl)
                        .placeholder(R.drawable.subscribe_template_1_bg)
                        .error(R.drawable.subscribe_template_1_bg)
                        .into(backgroundView);
            }
        }

        //绑定产品
        bindProducts(false, null);
    }

    /**
     * The first pass (updatePrice false) also sets the tag icons; the price pass leaves them and
     * refreshes titles, prices and the SkuDetails tags.
     */
    private void bindProducts(boolean updatePrice, List<SkuDetails> prices) {
        if (subscribe == null) {
            return;
        }

        SubscribeStore subscribeStore = SubscribeStore.getInstance(this);
        MMKV mmkv = subscribeStore.getMmkv();
        if (subscribe.getProducts() != null) {
            // i counts only products with a non-empty id and picks the view slot, so for ids "",
            // "a", "b", "a" fills slot 0 and "b" fills slot 1.
            int i = 0;
            for (Subscribe.Product product : subscribe.getProducts()) {
                if (TextUtils.isEmpty(product.getId())) {
                    continue;
                }

                if (!updatePrice) {
                    ImageView productTag = getProductTags(i);
                    if (productTag != null) {
                        String icons = product.getIcons();
                        // A url loads an image, "-1" shows the tag with the layout's own drawable,
                        // and null hides the tag.
                        if (icons != null && !"-1".equals(icons)) {
                            productTag.setVisibility(View.VISIBLE);
                            Glide.with(this).load(icons).into(productTag);
                        } else if ("-1".equals(icons)) {
                            productTag.setVisibility(View.VISIBLE);
                        } else {
                            productTag.setVisibility(View.GONE);
                        }
                    }
                }

                TextView productTitle = getProductTitle(i);
                // The period comes from the cache key id + "P" that updateSku writes; if its
                // formatted text is empty, the config desc1 is used unless it is "-1".
                String period = SubscribeUiHelper.formatSkuPeriod(this, mmkv.decodeString(
                        product.getId() + "P"));
                if (productTitle != null && !TextUtils.isEmpty(period)) {
                    productTitle.setText(period);
                } else if (productTitle != null && !"-1".equals(product.getDesc1())) {
                    productTitle.setText(product.getDesc1());
                }

                TextView productPrice = getProductPrice(i);
                if (productPrice != null) {
                    // The cached price, stored under the bare id, wins over the config price.
                    String price = mmkv.decodeString(product.getId());
                    if (!TextUtils.isEmpty(price)) {
                        productPrice.setText(price);
                    } else {
                        productPrice.setText(product.getPrice());
                    }
                }

                View view = getProductLayout(i);
                // The product id tag is read by the base onClick for the subscribe event, even
                // when no SkuDetails are found.
                view.setTag(co.android.lib.strongswan.R.id.title_template, product.getId());
                // On the first pass prices is null; only a matched entry sets the SkuDetails tag
                // that the base onClick needs to launch billing.
                SkuDetails usePrice = SubscribeUiHelper.findProductDetails(prices, product.getId());
                if (usePrice != null) {
                    view.setTag(usePrice);
                }

                i++;
            }
        }
    }

    @Override
    protected void updateSku(SkuDetailsResult billingResult) {
        // The base writes the cache first, so the following bindProducts reads the new periods and
        // prices.
        super.updateSku(billingResult);
        if (billingResult == null) {
            return;
        }

        if (billingResult.getSkuDetailsList() == null) {
            return;
        }

        bindProducts(true, billingResult.getSkuDetailsList());
    }

    /**
     * The view is looked up once and gets this activity as its click listener; index 0 and 1 are
     * the only slots, and any other index returns null.
     */
    public View getProductLayout(int index) {
        if (index == 0) {
            if (product1Layout == null) {
                product1Layout = findViewById(R.id.product_1_layout);
                product1Layout.setOnClickListener(this);
            }
            return product1Layout;
        } else if (index == 1) {
            if (product2Layout == null) {
                product2Layout = findViewById(R.id.product_2_layout);
                product2Layout.setOnClickListener(this);
            }
            return product2Layout;
        }

        return null;
    }

    private TextView getProductTitle(int index) {
        if (index == 0) {
            if (product1Title == null) {
                product1Title = findViewById(R.id.product_1_title);
            }
            return product1Title;
        } else if (index == 1) {
            if (product2Title == null) {
                product2Title = findViewById(R.id.product_2_title);
            }
            return product2Title;
        }

        return null;
    }

    private TextView getProductPrice(int index) {
        if (index == 0) {
            if (product1Price == null) {
                product1Price = findViewById(R.id.product_1_price);
            }
            return product1Price;
        } else if (index == 1) {
            if (product2Price == null) {
                product2Price = findViewById(R.id.product_2_price);
            }
            return product2Price;
        }

        return null;
    }

    private ImageView getProductTags(int index) {
        if (index == 0) {
            if (product1Tags == null) {
                product1Tags = findViewById(R.id.product_1_tags);
            }
            return product1Tags;
        } else if (index == 1) {
            if (product2Tags == null) {
                product2Tags = findViewById(R.id.product_2_tags);
            }
            return product2Tags;
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // The base launches billing and reports the event first, then this method updates the
        // highlight.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.product_1_layout:
            case R.id.product_2_layout:
            case R.id.purchase_btn_text:
                updateUIForClick(v);
                break;
        }
    }

    /**
     * Only product_1_layout selects slot 0; product_2_layout and purchase_btn_text both select
     * slot 1.
     */
    public void updateUIForClick(View v) {
        if (subscribe == null) {
            return;
        }

        View select, unSelect;
        TextView selectTitle, selectPrice;
        TextView unSelectTitle, unSelectPrice;
        if (v.getId() == R.id.product_1_layout) {
            select = getProductLayout(0);
            selectPrice = getProductPrice(0);
            selectTitle = getProductTitle(0);

            unSelect = getProductLayout(1);
            unSelectPrice = getProductPrice(1);
            unSelectTitle = getProductTitle(1);
        } else {
            select = getProductLayout(1);
            selectPrice = getProductPrice(1);
            selectTitle = getProductTitle(1);

            unSelect = getProductLayout(0);
            unSelectPrice = getProductPrice(0);
            unSelectTitle = getProductTitle(0);
        }

        // The selected slot gets the selected background and white text, and the other slot gets
        // the plain background and dark text.
        select.setBackgroundResource(R.drawable.template1_bottom_btn_select_bg);
        selectTitle.setTextColor(Color.parseColor("#ffffff"));
        selectPrice.setTextColor(Color.parseColor("#ffffff"));

        unSelect.setBackgroundResource(R.drawable.template1_bottom_btn_bg);
        unSelectTitle.setTextColor(Color.parseColor("#dd000000"));
        unSelectPrice.setTextColor(Color.parseColor("#dd000000"));
    }
}
