/*
 * Base screen for the subscription templates. onCreate finishes right away for a user whose VIP
 * expiry is positive; otherwise it reads the "source" string and a Subscribe bean from the intent,
 * reports the page view, adds each product id to a GoogleBillingClientHelper and starts its
 * connection. A subclass sets its layout and defaultDescRes and then calls bindSubscribe, which
 * fills the title, description rows, icons and subscription note. onConnectionEstablished stores
 * prices in the MMKV cache through updateSku. Clicks on product views launch billing with the
 * SkuDetails kept in the view's tag. onDestroy reports the close, runs the SubscribeListener
 * callback and ends the billing connection. Throughout, a config value of "-1" means "not set".
 */
package zentetro.norvitix.calmeto.main.subscribe;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResult;
import com.bumptech.glide.Glide;
import com.common.unit.report.StatReport.ReportEvent.SegBean;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.StatusBarUtils;
import com.tencent.mmkv.MMKV;

import co.calmeto.lib.ad.showlimit.AdLog;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.account.billing.BillingListener;
import zentetro.norvitix.calmeto.main.account.billing.GoogleBillingClientHelper;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;

import java.util.List;

public class BasePremiumTemplateActivity extends BaseActivity implements
        View.OnClickListener, BillingListener {
    protected GoogleBillingClientHelper billingHelper = null;
    protected Subscribe subscribe;
    protected TextView titleView;
    protected ImageView closeButton;
    protected ImageView backgroundView;
    protected String source;
    private SubscribeListener subscribeManager;
    /**
     * Set true once onCreate passes the VIP check and set back to false in onDestroy, so other
     * code can tell whether a template screen is alive.
     */
    public static boolean sActive;
    /**
     * String resource ids that a subclass must assign before bindSubscribe; they are used when the
     * config has no descriptions.
     */
    protected int[] defaultDescRes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the VIP path nothing else runs, so subscribeManager and billingHelper stay null, and
        // onDestroy checks both before using them.
        long userVipExpire = UserInfoUtils.getVipExpire();
        if (userVipExpire > 0) {
            finish();
        } else {
            sActive = true;
            setCanShowSplash(false);
            StatusBarUtils.setTransparentStatusBar(this);
            source = getIntent().getStringExtra("source");
            subscribeManager = SubscribeListener.getInstance(getApplicationContext());
            Subscribe subscribe = (Subscribe) getIntent().getSerializableExtra("bean");

            SegBean segBean = new SegBean();
            segBean.setAction(source);
            segBean.setType(getTemplateName(this));
            // The show event is sent before the null check, so it is also reported when the page
            // then finishes for lack of a bean.
            AnalyticsProxy.fetchConfig("tvp_vip_page_show", segBean);

            this.subscribe = subscribe;
            // Without a bean the page finishes before any billing connection is made.
            if (subscribe == null) {
                finish();
                return;
            }

            billingHelper = new GoogleBillingClientHelper(this);
            // Products with a null id are skipped, and every id is added before startConnection is
            // called.
            if (subscribe.getProducts() != null) {
                for (Subscribe.Product product : subscribe.getProducts()) {
                    if (product != null && product.getId() != null) {
                        billingHelper.addSkuList(product.getId());
                    }
                }
            }
            billingHelper.startConnection();
        }
    }

    /**
     * The view that buys the product at index; pages with one purchase button return it, the
     * others have none.
     */
    public View getPurchaseButton(int index) {
        return null;
    }

    /**
     * Returns null for any subclass other than the three templates; the name becomes the type
     * field of each analytics event.
     */
    public static String getTemplateName(Activity activity) {
        String name = null;
        if (activity instanceof PremiumTemplate1Activity) {
            name = "template_1";
        } else if (activity instanceof PremiumTemplate2Activity) {
            name = "template_2";
        } else if (activity instanceof PremiumTemplate3Activity) {
            name = "template_3";
        }
        return name;
    }

    /**
     * Must run after setContentView, because every view is looked up here; views missing from a
     * layout are skipped.
     */
    protected void bindSubscribe(Subscribe subscribe) {
        if (subscribe == null) {
            finish();
            return;
        }

        closeButton = findViewById(R.id.close_iv_1);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        //标题
        titleView = findViewById(R.id.subscriber_title_1);
        if (subscribe.getFirstMainTitle() != null &&
                !"-1".equals(subscribe.getFirstMainTitle())) {
            if (titleView != null) {
                titleView.setText(subscribe.getFirstMainTitle());
            }
        }

        //描述选项
        ViewGroup descsView = findViewById(R.id.all_desc);
        if (descsView != null) {
            String[] descs = null;
            int descViewCount = 0;
            // getFirstDesc only decides which source is used: if it is missing or "-1", the row
            // count is the length of defaultDescRes; otherwise it is the size of getDescs, so
            // three config descriptions inflate three rows.
            if (subscribe.getFirstDesc() == null ||
                    "-1".equals(subscribe.getFirstDesc())) {
                if (defaultDescRes != null) {
                    descViewCount = defaultDescRes.length;
                }
            } else {
                descViewCount = subscribe.getDescs().size();
                descs = new String[descViewCount];
                for (int i = 0; i < descViewCount; i++) {
                    descs[i] = subscribe.getDescs().get(i);
                }
            }

            //先拷贝
            for (int i = 0; i < descViewCount; i++) {
                // Each row is attached to descsView at once, so the loop below finds the rows as
                // its children.
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.layout_sub_template_desc_text, descsView, true);
            }

            // Row i takes config text i, or default resource i when no config text is set.
            for (int i = 0; i < descsView.getChildCount(); i++) {
                View item = descsView.getChildAt(i);
                TextView descTV = item.findViewById(R.id.desc);
                if (descs != null) {
                    descTV.setText(descs[i]);
                } else if (defaultDescRes != null) {
                    descTV.setText(defaultDescRes[i]);
                }
            }

            //check icon
            if (subscribe.getFirstIcons() != null && !"-1".equals(subscribe.getFirstIcons())) {
                // The loop stops at the smaller of the row count and the icon count; an empty or
                // "-1" url shows the built-in check drawable instead of a loaded image.
                for (int i = 0; i < descsView.getChildCount() && i < subscribe.getIcons().size(); i++) {
                    View item = descsView.getChildAt(i);
                    ImageView imgView = item.findViewById(R.id.imageView);
                    String url = subscribe.getIcons().get(i);
                    if (TextUtils.isEmpty(url) || "-1".equals(url)) {
                        imgView.setImageResource(R.drawable.subscribe_template_1_check);
                    } else {
                        Glide.with(this)
                                .load(url)
                                .into(imgView);
                    }
                }
            }
        }

        //订阅说明文字
        if (subscribe.getFirstSubscriptionInfo() != null &&
                !"-1".equals(subscribe.getFirstSubscriptionInfo())) {
            TextView descView = findViewById(R.id.google_play_desc);
            if (descView != null) {
                descView.setText(subscribe.getFirstSubscriptionInfo());
            }
        }
    }

    @Override
    protected void onStop() {
        // The page is finished as soon as it stops, so it never comes back from the background.
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SegBean segBean = new SegBean();
        segBean.setAction(source);
        segBean.setType(getTemplateName(this));
        AnalyticsProxy.fetchConfig("tvp_vip_pagel_close", segBean);

        AdLog.i("kcc", "onDestroy");
        // subscribeManager is null only when onCreate took the VIP path.
        if (subscribeManager != null) {
            notifyDestroyCallback();
        }
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
        sActive = false;
    }

    private void notifyDestroyCallback() {
        // The callback is captured before it is cleared below, so the delayed run can still call
        // it.
        final SubscribeListener.NextStepListener callback = subscribeManager.getCallback();
        // With the pending flag set, the callback runs 50 ms later on the ThreadUtils handler;
        // otherwise it runs at once.
        if (subscribeManager.isPendingFlag() && callback != null) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdLog.i("kcc", "onDestroy  callback33333");
                    callback.next(true);
                }
            }, 50);
        } else if (callback != null) {
            AdLog.i("kcc", "onDestroy  callback");
            callback.next(true);
        }

        // Clearing the shared callback keeps a later screen from calling it a second time.
        SubscribeListener.getInstance(getApplicationContext()).setCallback(null);
    }

    /**
     * Cache keys per sku, for example sku "m1": "m1" holds the price and "m1P" the period.
     * "m1in_P" and "m1in_Price" are written only when the introductory price period is non-empty. A null result or list
     * writes nothing.
     */
    protected void updateSku(SkuDetailsResult billingResult) {
        if (billingResult == null) {
            return;
        }

        List<SkuDetails> prices = billingResult.getSkuDetailsList();
        if (prices == null) {
            return;
        }

        SubscribeStore subscribeStore = SubscribeStore.getInstance(this);
        MMKV mmkv = subscribeStore.getMmkv();

        // With no MMKV instance nothing is cached, and subclasses fall back to the config prices.
        if (mmkv != null) {
            for (SkuDetails price : prices) {
                AdLog.i("kcc", "sku result:" + price.getOriginalJson());
                mmkv.putString(price.getSku(), price.getPrice());
                mmkv.putString(price.getSku() + "P", price.getSubscriptionPeriod());
                if (!TextUtils.isEmpty(price.getIntroductoryPricePeriod())) {
                    mmkv.putString(price.getSku() + "in_P", price.getIntroductoryPricePeriod());
                    mmkv.putString(price.getSku() + "in_Price", price.getIntroductoryPrice());
                }
            }
        }
    }

    @Override
    public void onConnectionEstablished(SkuDetailsResult initResult) {
        AdLog.i("kcc", "onConnectionEstablished:::" + initResult);
        // The VIP state is checked again because it can change between onCreate and the connection
        // result.
        long userVipExpire = UserInfoUtils.getVipExpire();
        if (userVipExpire > 0) {
            finish();
        } else {
            updateSku(initResult);
        }
    }

    @Override
    public void onPurchasesStart() {
        AdLog.i("kcc", "onPurchasesStart");
    }

    @Override
    public void onPurchasesOk(long coin) {
        finish();
    }

    @Override
    public void onPurchasesError() {
        AdLog.i("kcc", "error");
    }

    @Override
    public void onPurchasesCanceled() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_iv_1:
                finish();
                break;
            case R.id.product_1_layout:
            case R.id.product_2_layout:
            case R.id.purchase_btn_text:
                // A view has a SkuDetails tag only after the live prices have been bound, so a
                // click before that starts no billing flow.
                if (v.getTag() instanceof SkuDetails) {
                    billingHelper.launchBillingFlow((SkuDetails) v.getTag());
                }

                // The second tag holds the product id, which is reported as the action of the
                // subscribe event.
                if (v.getTag(co.android.lib.strongswan.R.id.title_template) instanceof String) {
                    SegBean segBean = new SegBean();
                    segBean.setAction((String) v.getTag(co.android.lib.strongswan.R.id.title_template));
                    segBean.setType(getTemplateName(this));
                    AnalyticsProxy.fetchConfig("tvp_vip_page_subscribe", segBean);
                }
                break;
        }
    }
}
