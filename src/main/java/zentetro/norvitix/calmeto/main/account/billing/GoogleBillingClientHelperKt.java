/*
 * Holds only a private log tag constant for billing code.
 */
package zentetro.norvitix.calmeto.main.account.billing;

public final class GoogleBillingClientHelperKt {
    private static final String TAG = "GoogleBilling";
}
