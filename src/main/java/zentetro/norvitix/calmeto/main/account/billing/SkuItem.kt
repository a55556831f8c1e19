/*
 * Immutable record of one purchasable product's listing, with display price text, an integer
 * micros amount plus currency code, a period and a details token.
 */
package zentetro.norvitix.calmeto.main.account.billing

data class SkuItem(
    val productId: String,
    val type: String,
    val title: String,
    val name: String,
    val price: String,
    val price_amount_micros: Int,
    val price_currency_code: String,
    val description: String,
    val subscriptionPeriod: String,
    val skuDetailsToken:String
)
