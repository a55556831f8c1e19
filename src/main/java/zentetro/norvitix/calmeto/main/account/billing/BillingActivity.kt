/*
 * Shows subscription options from Google Play Billing and reacts to purchase results. onCreate
 * parses discount settings from preferences on a background coroutine, builds the views and starts
 * the billing connection through GoogleBillingClientHelper, which reports back through the
 * BillingListener callbacks. onConnectionEstablished either shows the active-VIP panel or fills
 * skuContainer with one row per known SKU, and tapping a row selects it and launches the purchase
 * flow. Purchase callbacks toggle a progress bar and the `done` flag, which gates both the close
 * button and back navigation. discountMap is filled on the background coroutine and read when SKU
 * rows are built.
 */
package zentetro.norvitix.calmeto.main.account.billing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResult
import com.common.unit.report.StatReport
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.start.BaseActivity
import zentetro.norvitix.calmeto.main.start.R
import zentetro.norvitix.calmeto.main.start.binding.ItemSkuBinding
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.storage.util.ScreenUtils
import zentetro.norvitix.video.logging.SystemBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import us.zaltemex.common.utils.AppPrefs
import com.common.unit.util.DateUtils

class BillingActivity : BaseActivity(), BillingListener {

    companion object {
        /**
         * `from` is stored under "args_from", read back in onCreate and sent as the analytics
         * action for page-show and click events.
         */
        fun open(context: Context, from: String) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.putExtra("args_from", from)
            context.startActivity(intent)
        }
    }

    private var from: String? = null
    /**
     * Maps a SKU id to its discount label. A missing or empty label hides the discount badge on
     * that SKU's row.
     */
    private val discountMap = mutableMapOf<String, String>()

    /**
     * Lazy, so the helper is first created by refreshBilling in onCreate; onDestroy ends its
     * connection.
     */
    private val googleBillingClientHelper by lazy {
        GoogleBillingClientHelper(this)
    }

    /**
     * Is false while a purchase is in progress, during which onBackPressed ignores back. It starts
     * true, so back works before any purchase begins.
     */
    private var done = true
    private fun showProgress() {
        // Posts to the main thread so billing callbacks from other threads can call it; the views
        // and flag change only when the coroutine runs, not at call time.
        GlobalScope.launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.progress)!!.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.close)!!.isEnabled = false
            done = false
        }
    }

    private fun hideProgress() {
        GlobalScope.launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.progress)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.close)!!.isEnabled = true
            done = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(zentetro.norvitix.video.downloader.R.layout.activity_billing)
        from = intent.getStringExtra("args_from")
        // Parsing runs on IO and overlaps with the billing connection that refreshBilling starts
        // right after.
        GlobalScope.launch(Dispatchers.IO) {
            getDiscountConfig()
        }
        initViews()
        refreshBilling()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsProxy.fetchConfig(
            "tvp_vip_page_show",
            StatReport.ReportEvent.SegBean().apply {
                setAction(from)
            }
        )
    }

    override fun onDestroy() {
        googleBillingClientHelper.endConnection()
        super.onDestroy()
    }

    private fun initViews() {
        SystemBarHelper.makeStatusBarTransparent(window)
        (findViewById<ImageView>(R.id.close)!!.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Moves the close button below the transparent status bar: status bar height plus
            // 16dp.
            topMargin = SystemBarHelper.getStatusBarHeight(this@BillingActivity) + ScreenUtils.dpToPx(this@BillingActivity, 16f)
        }
        findViewById<ImageView>(R.id.close)!!.setOnClickListener {
            AnalyticsProxy.onEvent(this, "tvp_vip_pagel_close")
            finish()
        }

        findViewById<TextView>(R.id.action)!!.setOnClickListener {
            // Launches the flow for each selected row whose tag is a SkuDetails. Row clicks clear
            // every other row's selection, so at most one row is selected.
            for (i in 0 until findViewById<LinearLayout>(R.id.skuContainer)!!.childCount) {
                val child = findViewById<LinearLayout>(R.id.skuContainer)!!.getChildAt(i)
                if (child.isSelected) {
                    val skuDetails = child.tag as SkuDetails?
                    if (skuDetails != null) {
                        Log.d("BillingActivity", "skuDetails: $skuDetails")
                        googleBillingClientHelper.launchBillingFlow(skuDetails)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Swallows back presses while a purchase is pending.
        if (!done) {
            return
        }
        AnalyticsProxy.onEvent(this, "tvp_vip_pagel_close")
        super.onBackPressed()
    }

    private fun refreshBilling() {
        // 连接订阅服务端，查询订阅情况
        googleBillingClientHelper.startConnection()
    }

    private fun getDiscountConfig() {
        var stringValue = AppPrefs.getString("mmkv_key_dl_subscribe_discount")
        // A null or empty preference leaves discountMap empty, so no row shows a discount.
        if (stringValue != null && stringValue.length > 0) {
            try {
                val arr = JSONArray(stringValue)
                for (i in 0 until arr.length()) {
                    Log.d("BillingActivity", "getDiscountConfig: ${arr.get(i)}")
                    // Each element is re-parsed from its string form. optString yields an empty
                    // string for a missing key, so an entry without "discount" stores "" and its
                    // badge is hidden. A JSONException ends the loop, and entries stored before it
                    // are kept.
                    val jsonObject = JSONObject(arr.get(i).toString())
                    val sku = jsonObject.optString("subscribe")
                    val discount = jsonObject.optString("discount")
                    discountMap[sku] = discount
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun updateSku(skuDetailsResult: SkuDetailsResult) {
        (findViewById<LinearLayout>(R.id.skuContainer)!!).removeAllViews()
        // Show the SKUs in the order 12 months, 3 months, 1 month
        val sortSkuList = ArrayList<SkuDetails>()
        // Three passes fix the order at 12, 3, then 1 month, whatever order the list arrives in,
        // and any other SKU id is dropped. For example, a list [vip_1_month, vip_12_month] becomes
        // [vip_12_month, vip_1_month].
        skuDetailsResult.skuDetailsList?.forEach {
            when (it.sku) {
                "vip_12_month" -> sortSkuList.add(it)
            }
        }
        skuDetailsResult.skuDetailsList?.forEach {
            when (it.sku) {
                "vip_3_month" -> sortSkuList.add(it)
            }
        }
        skuDetailsResult.skuDetailsList?.forEach {
            when (it.sku) {
                "vip_1_month" -> sortSkuList.add(it)
            }
        }
        sortSkuList.forEach { skuDetails ->
            val binding = DataBindingUtil.inflate<ItemSkuBinding>(LayoutInflater.from(this@BillingActivity), zentetro.norvitix.video.downloader.R.layout.item_sku, findViewById<LinearLayout>(R.id.skuContainer), true)
            // The first two rows get an 8dp end margin and the third gets none, which spaces up to
            // three rows side by side.
            val position = sortSkuList.indexOf(skuDetails)
            if (position == 0 || position == 1) {
                (binding.root.layoutParams as LinearLayout.LayoutParams).also {
                    it.marginEnd = ScreenUtils.dpToPx(binding.root.context, 8f)
                }
            }
            binding.nameText.text = skuDetails.description
            binding.priceText.text = skuDetails.price
            // The tag is what the action button's handler reads back as SkuDetails.
            binding.root.tag = skuDetails

            binding.offValue.text = discountMap[skuDetails.sku]
            // isNullOrEmpty covers both a SKU absent from the map and one stored with an empty
            // label.
            if (discountMap[skuDetails.sku].isNullOrEmpty()) {
                binding.offValue.isVisible = false
                binding.offIndicator.isVisible = false
                binding.offTip.isVisible = false
            }

            binding.root.setOnClickListener {
                for (i in 0 until findViewById<LinearLayout>(R.id.skuContainer)!!.childCount) {
                    findViewById<LinearLayout>(R.id.skuContainer)!!.getChildAt(i).isSelected = false

                    // This inner `binding` belongs to each child in turn. After the loop,
                    // `binding` again refers to the clicked row.
                    val binding =
                        DataBindingUtil.getBinding<ItemSkuBinding>(findViewById<LinearLayout>(R.id.skuContainer)!!.getChildAt(i))
                    binding?.icon?.isVisible = false
                }
                it.isSelected = true
                binding.icon.isVisible = true
                // Discount info is revealed only on the selected row and only when that SKU has a
                // label.
                if (!discountMap[skuDetails.sku].isNullOrEmpty()) {
                    binding.offInfo.isVisible = true
                    binding.offIndicator.isVisible = true
                }
                AnalyticsProxy.fetchConfig(
                    "tvp_vip_page_subscribe",
                    StatReport.ReportEvent.SegBean().apply {
                        setAction(skuDetails.description)
                    }
                )
                // A row tap starts the purchase directly, without waiting for the action button.
                googleBillingClientHelper.launchBillingFlow(skuDetails)
            }
        }
        // Runs after the rows are built, on IO, so that work stays off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            googleBillingClientHelper.handlePendingPurchase()
        }
    }

    override fun onConnectionEstablished(skuDetailsResult: SkuDetailsResult) {
        // Any positive expiry value counts as an active subscription and shows the confirmation
        // panel instead of the SKU list.
        if (UserInfoUtils.getVipExpire() > 0L) {
            showPurchasesOk()
        } else {
            updateSku(skuDetailsResult)
        }
    }

    override fun onPurchasesStart() {
        showProgress()
    }

    override fun onPurchasesOk(expire: Long) {
        // Switches to main because showPurchasesOk touches views; hideProgress then posts its own
        // main-thread coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            Log.d("BillingActivity", "onPurchasesOk: $expire")
            showPurchasesOk()
            hideProgress()
        }
    }

    override fun onPurchasesCanceled() {
        hideProgress()
        Log.d("BillingActivity", "onPurchasesCanceled: ")
    }

    override fun onPurchasesError() {
        hideProgress()
        Log.d("BillingActivity", "onPurchasesError: ")
    }

    private fun showPurchasesOk() {
        findViewById<LinearLayout>(R.id.skuContainer)!!.isVisible = false
        findViewById<LinearLayout>(R.id.okContainer)!!.isVisible = true
        findViewById<TextView>(R.id.ok_desc)!!.text = UserInfoUtils.getVipProductName()
        findViewById<TextView>(R.id.ok_expire)!!.text =
            DateUtils.formatDate(System.currentTimeMillis() + UserInfoUtils.getVipExpire() * 1000, "yyyy-MM-dd")
    }

    /**
     * Reports a click on the "tvp_me_page_click" event, with ext set to "yes" when the user access
     * token is non-empty and "no" otherwise, and ext2 set to from1.
     */
    private fun dottingClick(action: String, from1: String? = null) {
        StatReport.ReportEvent.SegBean().apply {
            setType(action)
            setAction(this@BillingActivity.from)
            setExt(if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) "no" else "yes")
            setExt2(from1)
            AnalyticsProxy.fetchConfig(
                "tvp_me_page_click",
                this
            )
        }
    }
}
