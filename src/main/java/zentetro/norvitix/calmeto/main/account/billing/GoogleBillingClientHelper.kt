/*
 * Runs Google Play subscription purchases for an activity and confirms each bought subscription
 * with the app's server. startConnection must succeed first: on success it queries subscription
 * sku details and hands them to the activity. The user's chosen sku then goes to
 * launchBillingFlow, and the billing client sends purchase updates back through
 * processBillingResult to handlePurchase. handlePurchase posts the purchase token to the server
 * and stores the returned VIP expiry. One retryCount is shared by reconnects and
 * server-confirmation retries, and each outcome is reported through the activity's
 * BillingListener.
 */
package zentetro.norvitix.calmeto.main.account.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.report.StatReport
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.subscribe.BasePremiumTemplateActivity
import zentetro.norvitix.video.downloader.AnalyticsProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GoogleBillingClientHelper(val activity: Activity) {
    private var billingClient: BillingClient
    /**
     * Stays null until addSkuList is called, and querySkuDetails then queries its three built-in
     * subscription ids instead.
     */
    private var querySkuList: ArrayList<String>? = null

    /**
     * The sku details chosen by the user for the current billing flow.
     */
    var userSelectedskuDetails: SkuDetails? = null

    /**
     * Result of the last sku details query.
     */
    private var skuDetailsResult: SkuDetailsResult? = null

    /**
     * Retry attempts when purchase verification or the billing connection fails.
     */
    private var retryCount = 0
    /**
     * Retries come on top of the first attempt, so one purchase can reach the server up to four
     * times before onPurchasesError.
     */
    private val maxRetryCount = 3

    /**
     * This is a hard cast done at construction, so an activity that does not implement
     * BillingListener throws ClassCastException here.
     */
    private val billingListener = activity as BillingListener

    /**
     * This has to be declared above init, because property initializers and init blocks run top to
     * bottom and the builder would otherwise get a null listener.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        processBillingResult(billingResult, purchases)
    }

    init {
        this@GoogleBillingClientHelper.billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    /**
     * Response codes 0 and 1 are BillingClient's OK and USER_CANCELED. An OK result with a null
     * purchase list falls through to onPurchasesError.
     */
    private fun processBillingResult(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.getResponseCode() == 0 && (purchases != null)) {
            for (purchase in purchases) {
                // Each purchase starts with a fresh retry budget, which also resets any reconnect
                // attempts already counted.
                retryCount = 0
                handlePurchase(purchase)
            }
        } else if (billingResult.getResponseCode() == 1) {
            billingListener.onPurchasesCanceled()
        } else {
            billingListener.onPurchasesError()
        }
    }

    /**
     * Only PURCHASED purchases are handled; pending or unknown states return silently without any
     * listener callback.
     */
    fun handlePurchase(purchase: Purchase?) {
        Log.d("GoogleBilling", "handlePurchase: ${purchase?.getPurchaseState()}")
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A stored positive expiry skips the server call without notifying the listener.
            // Because this runs again on each retry, onPurchasesStart also fires once per attempt.
            if (UserInfoUtils.getVipExpire() > 0) return
            billingListener.onPurchasesStart()
            // Grant entitlement to the user.
            var productName: String? = null
            // The product name comes from the sku the user picked in launchBillingFlow. Failing
            // that, the purchase's first sku is matched against the last queried details, and the
            // name stays null if nothing matches.
            userSelectedskuDetails?.let {
                productName = it.getDescription()
            } ?: run {
                skuDetailsResult?.skuDetailsList?.forEach { skuDetails ->
                    val pId = purchase.getSkus()
                    if (pId.isNotEmpty() && (pId[0] == skuDetails.getSku())) {
                        productName = skuDetails.getDescription()
                    }
                }
            }
            val json = JSONObject(purchase.getOriginalJson())
            val productId = json.optString("productId")
            HttpApi.subscribeGooglePlay(
                productId,
                purchase.getPurchaseToken(),
                purchase.getOrderId(),
                productName,
                object : DefaultRequestCallback() {
                    // Trace: failures at retryCount 0, 1 and 2 each raise the count and resend,
                    // while a failure at 3 reports onPurchasesError.
                    override fun onFailure(code: Int, message: String?) {
                        if (retryCount < maxRetryCount) {
                            retryCount += 1
                            handlePurchase(purchase = purchase)
                        } else billingListener.onPurchasesError()
                    }

                    override fun onResponse(response: String?) {
                        // A null response ends here, with no retry and no listener callback.
                        if (response != null) {
                            try {
                                val result = JSONObject(response)
                                // Only code 0 counts as success. The expiry, first-login value and
                                // product name are stored before the analytics event and
                                // onPurchasesOk, so a later handlePurchase for the same user stops
                                // at the expiry check.
                                if (result.optInt("code") == 0) {
                                    result.optJSONObject("data")?.run {
                                        val vipExpire = result.optJSONObject("data")?.optLong("vip_expire")
                                        val vipFirstLogin = this.optLong("vip_first_log")
                                        if (vipExpire == null) return@run
                                        UserInfoUtils.putVipExpire(vipExpire)
                                        UserInfoUtils.putVipFirstLogin(vipFirstLogin)
                                        UserInfoUtils.putVipProductName(productName)
                                        val segBean = StatReport.ReportEvent.SegBean()
                                        segBean.setAction(productName)
                                        segBean.setType(
                                            BasePremiumTemplateActivity.getTemplateName(
                                                activity
                                            )
                                        )
                                        AnalyticsProxy.fetchConfig(
                                            "tvp_vip_subscribe_success",
                                            segBean
                                        )
                                        billingListener.onPurchasesOk(vipExpire)
                                    }
                                } else {
                                    // A non-zero server code uses the same retry budget as a
                                    // transport failure.
                                    if (retryCount < maxRetryCount) {
                                        retryCount += 1
                                        handlePurchase(purchase = purchase)
                                    } else billingListener.onPurchasesError()
                                }
                            } catch (e: Exception) {
                                // A malformed JSON body is treated like a failed request and
                                // retried.
                                if (retryCount < maxRetryCount) {
                                    retryCount += 1
                                    handlePurchase(purchase = purchase)
                                } else billingListener.onPurchasesError()
                            }
                        }
                    }
                })
        }
    }

    /**
     * When setup returns any code other than OK, nothing is reported to the listener. On OK, the
     * sku query runs on the IO dispatcher and onConnectionEstablished is posted to Main.
     */
    fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d("GoogleBilling", "onBillingSetupFinished: ${billingResult.getDebugMessage()}")
                if (billingResult.getResponseCode() == 0) {
                    GlobalScope.launch(Dispatchers.IO) {
                        val skuDetailsResult = this@GoogleBillingClientHelper.querySkuDetails()
                        GlobalScope.launch(Dispatchers.Main) {
                            billingListener.onConnectionEstablished(skuDetailsResult)
                        }
                    }
                }
            }

            // Reconnects draw on the same counter as purchase retries, so earlier purchase retries
            // leave fewer reconnect attempts.
            override fun onBillingServiceDisconnected() {
                if (retryCount < maxRetryCount) {
                    retryCount += 1
                    startConnection()
                }
            }
        })
    }

    /**
     * Maxing the counter stops the reconnect in onBillingServiceDisconnected from firing after a
     * deliberate disconnect. It also stops any further server retries for a purchase still in
     * flight.
     */
    fun endConnection() {
        retryCount = maxRetryCount
        billingClient.endConnection()
    }

    /**
     * The first call replaces the default sku set completely rather than adding to it.
     */
    fun addSkuList(sku: String) {
        if (querySkuList == null) querySkuList = arrayListOf()
        querySkuList?.add(sku)
    }

    /**
     * The result is cached so that handlePurchase can look up a product name when no sku was
     * selected.
     */
    suspend fun querySkuDetails(): SkuDetailsResult {
        Log.d("GoogleBilling", "start querySkuDetails")
        val skuDetailsParamsList: MutableList<String> = mutableListOf()
        if (querySkuList == null) {
            skuDetailsParamsList.add("vip_12_month")
            skuDetailsParamsList.add("vip_1_month")
            skuDetailsParamsList.add("vip_3_month")
        } else {
            querySkuList?.let { skuDetailsParamsList.addAll(it) }
        }
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuDetailsParamsList)
            .setType("subs")
        // The query is a suspending billing-ktx call, run here on the IO dispatcher.
        val skuDetailsResult = withContext(Dispatchers.IO) {
            val detailsParams = builder.build()
            billingClient.querySkuDetails(detailsParams)
        }
        Log.d("GoogleBilling", "querySkuDetails: ${skuDetailsResult.skuDetailsList} ${skuDetailsResult.skuDetailsList?.size}")
        this.skuDetailsResult = skuDetailsResult
        return skuDetailsResult
    }

    /**
     * A null argument does nothing. The selected sku is kept for naming the product in
     * handlePurchase, and the purchase result arrives later through purchasesUpdatedListener; the
     * returned code is only logged.
     */
    fun launchBillingFlow(userSelectedskuDetails: SkuDetails?) {
        userSelectedskuDetails?.let {
            //only single product
            this.userSelectedskuDetails = userSelectedskuDetails
            val productDetailsParamsList = BillingFlowParams.newBuilder()
                .setSkuDetails(it)
                .build()
            Log.d("GoogleBilling", "launchBillingFlow")
            // Launch the billing flow
            val responseCode = billingClient.launchBillingFlow(activity, productDetailsParamsList)
            Log.d("GoogleBilling", "launchBillingFlow responseCode: ${responseCode.getResponseCode()}")
        }
    }

    /**
     * The subscriptions the user already owns go through the same path as new purchases. Those in
     * PURCHASED state reach the server unless an expiry is already stored.
     */
    suspend fun handlePendingPurchase() {
        Log.d("GoogleBilling", "handlePendingPurchase: ")
        val purchaseResult = billingClient
            .queryPurchasesAsync("subs")
        processBillingResult(purchaseResult.billingResult, purchaseResult.purchasesList)
    }

    private fun refreshSkuUi(skuDetailsResult: SkuDetailsResult) {
    }

}
