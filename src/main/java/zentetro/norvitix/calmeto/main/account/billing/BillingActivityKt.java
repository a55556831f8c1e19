/*
 * Holds a private log tag and a public intent-extra key constant.
 */
package zentetro.norvitix.calmeto.main.account.billing;

public final class BillingActivityKt {
    private static final String TAG = "BillingActivity";
    public static final String ARGS_FROM = "args_from";
}
