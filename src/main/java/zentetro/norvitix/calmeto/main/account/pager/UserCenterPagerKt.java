/*
 * Holds only a private log tag constant and declares no methods.
 */
package zentetro.norvitix.calmeto.main.account.pager;

public final class UserCenterPagerKt {

    private static final String TAG = "DownloadPager";
}
