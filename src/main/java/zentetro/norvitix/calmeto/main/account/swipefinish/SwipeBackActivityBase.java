/*
 * Contract for activities exposing a swipe-back layout that can be toggled or scrolled to finish.
 */
package zentetro.norvitix.calmeto.main.account.swipefinish;

public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();

}
