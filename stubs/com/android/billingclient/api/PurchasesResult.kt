// Stand-in for billing-ktx's PurchasesResult (billing-ktx 4.0.0 is not served; billing 4.0.0 is).
package com.android.billingclient.api

/** The answer to a purchases query: the store's result and the purchases it holds. */
data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
