/*
 * Callbacks for paging events that ViewPagerLayoutManager raises as the list scrolls.
 */
package zentetro.norvitix.download.ytb.shorts.listener;

public interface PageChangeListener {
    void onPageScrollStateChanged(int state);
    void onPageSelected(boolean isNext,int position);
    void onPageSettled(int position, boolean isBottom);
    void onPageEmptied();
}
