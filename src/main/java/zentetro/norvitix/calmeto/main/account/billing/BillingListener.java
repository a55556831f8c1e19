/*
 * Declares the callbacks for a billing flow: connection established with an SKU details result,
 * plus purchase start, success carrying a price, error and cancellation.
 */
package zentetro.norvitix.calmeto.main.account.billing;

import com.android.billingclient.api.SkuDetailsResult;

public interface BillingListener {
    void onConnectionEstablished(SkuDetailsResult billingResult);
    void onPurchasesStart();
    void onPurchasesOk(long price);
    void onPurchasesError();
    void onPurchasesCanceled();
}
