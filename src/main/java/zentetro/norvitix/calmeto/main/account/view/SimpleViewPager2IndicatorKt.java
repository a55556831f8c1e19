/*
 * Holds only a log tag constant for the pager indicator view.
 */
package zentetro.norvitix.calmeto.main.account.view;

public final class SimpleViewPager2IndicatorKt {
    private static final String TAG = "SimpleViewPager2Indicat";
}
