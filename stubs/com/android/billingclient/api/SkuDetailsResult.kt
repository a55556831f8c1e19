// Stand-in for billing-ktx's SkuDetailsResult (billing-ktx 4.0.0 is not served; billing 4.0.0 is).
package com.android.billingclient.api

/** The answer to a product query: the store's result and the products it found, if any. */
data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)
