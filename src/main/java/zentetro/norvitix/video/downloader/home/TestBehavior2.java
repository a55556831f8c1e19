/*
 * Drives a two-position home screen by moving a LinearLayout info-flow child through translationY,
 * from 0 (its resting position, where isVpnVisible holds) up to -maxOffset (where isHomeVisible
 * holds). A header view moves with it, a dim mask darkens in proportion, and at home the header
 * can be dragged a further headerMaxOffset. Nested pre-scroll events move these views directly.
 * When the drag stops, settleInfoFlow and startHeaderSnap start animations on one shared Scroller,
 * and flingRunnable or headerFlingRunnable steps them by re-posting itself on a Handler until the
 * Scroller finishes. layoutInfoFlow must run first because it caches every view and computes the
 * offsets. The public show methods do nothing while either animation flag is set.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.common.unit.AppStateChecker;
import com.google.android.material.tabs.TabLayout;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.storage.util.ScreenUtils;

public class TestBehavior2 extends CoordinatorLayout.Behavior {

    private static final String TAG = "TestBehavior2";
    private int scrollState;
    private View maskView;

    private float touchSlop;

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes,
                                       int type) {
        // The behavior has to be attached to a LinearLayout, because this cast throws
        // ClassCastException for any other child type; every overridden callback casts the same
        // way.
        return handleStartNestedScroll(coordinatorLayout, (LinearLayout) child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull View child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes,
                                       int type) {
        handleNestedScrollAccepted(coordinatorLayout, (LinearLayout) child, directTargetChild, target, axes, type);
    }

    /**
     * startScroll replaces whatever animation is in progress, so both runnables read whichever
     * animation was started last.
     */
    private Scroller scroller; //回弹，信息流和header共用
    /**
     * Stays at -1 until layoutInfoFlow first finds the header, and then holds the full upward
     * travel of the info flow in pixels.
     */
    float maxOffset = -1;
    /**
     * Absolute distance the info flow has moved up from its resting position, clamped to
     * 0..maxOffset.
     */
    private float offset;
    /**
     * Stays at -1 until the first layout, which sets it to defaultHeaderOffset; it bounds
     * headerOffset.
     */
    private float headerMaxOffset = -1;//header悬停偏移量
    private float headerMinOffset;
    /**
     * How far the header has been pulled up beyond its home position; the code expects this to
     * equal the absolute header translationY.
     */
    private float headerOffset;
    /**
     * Defaults to 1000 ms, drops to 200 when a fling is intercepted and to 0 in showVpnInstantly;
     * each runnable sets it back to 1000 when its animation ends.
     */
    private int flingDuration = 1000;
    /**
     * Starts at 500 ms and becomes 200 once handleNestedPreFling intercepts a fling.
     */
    private int headerFlingDuration = 500;
    private ArgbEvaluator argbEvaluator;
    private ViewPager2 homePager;
    private HomeHeaderView headerView;
    private ViewGroup rootLayout;
    /**
     * Bound to the looper of the thread that builds the behavior; the runnables re-post themselves
     * here to advance each animation step.
     */
    private Handler mHandler = new Handler();
    private ViewGroup infoFlowView;
    private HomePagerNew pagerHost;
    private boolean scrolling = false;
    private boolean headerScrolling = false;
    private BottomMenuBar bottomBar;
    private TabLayout tabLayout;
    private RelativeLayout.LayoutParams maskLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final Runnable headerFlingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                Log.d(TAG, "header currY: " + scroller.getCurrY());
                // Works out how far the header moved since the last step, so that the info flow
                // moves the same distance the same way. For example, header at -20 and currY -50
                // gives diff 30, and the info flow rises 30 px.
                float diff = Math.abs(scroller.getCurrY()) - Math.abs(headerView.getTranslationY());
                infoFlowView.setTranslationY(infoFlowView.getTranslationY() - diff);
                headerView.setTranslationY(scroller.getCurrY());
                headerOffset = Math.abs(headerView.getTranslationY());
                headerView.updateScrollProgress(headerOffset);
                // The runnable re-posts itself for as long as computeScrollOffset returns true; it
                // returns true once more on the step that reaches the final position.
                mHandler.post(this);
            } else {
                // After the animation, headerOffset is clamped to 0..headerMaxOffset and the flags
                // and duration are reset.
                if (headerOffset > headerMaxOffset) {
                    headerOffset = headerMaxOffset;
                }
                if (headerOffset < 0) {
                    headerOffset = 0;
                }
                headerScrolling = false;
                Log.d(TAG, "headerFlingRunnable showVpn: " + pendingShowVpn);
                flingDuration = 1000;
                // showVpn deferred the hide until the header was back at rest; the info flow
                // starts sliding down only now.
                if (pendingShowVpn) {
                    hideInfoFlow();
                    pendingShowVpn = false;
                }
            }
        }
    };
    /**
     * 50 dp converted to pixels when the behavior is constructed, which needs AppStateChecker's
     * application to be available by then.
     */
    int defaultHeaderOffset = AppStateChecker.dpToPx(AppStateChecker.getApplication(), 50.0F);
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                Log.d(TAG, "flingRunnable: " + scroller.getCurrY());
                // The info flow follows the scroller, and offset, the mask and the header are
                // recomputed from its new position.
                infoFlowView.setTranslationY(scroller.getCurrY());
                offset = Math.abs(infoFlowView.getTranslationY());
                onOffsetChanged();
                updateMaskColor();
                // While the info flow hides from an expanded header, the header follows the
                // collapsing curve instead of the plain proportional one.
                if (pendingHeaderRefresh) {
                    updateHeaderOffsetAlt();
                } else {
                    updateHomeHeader();
                }
                mHandler.post(this);
            } else {
                // When the animation ends, the state listener receives 1 for the resting position
                // and 2 for home, and the bottom bar is updated. headerOffset becomes 0 whatever
                // the end point.
                if (offset > maxOffset) {
                    offset = maxOffset;
                }
                if (offset < 0) {
                    offset = 0;
                }
                updateBottomBarSelection();
                if (isVpnVisible()) {
                    if (stateListener != null) {
                        stateListener.onStateChanged(1);
                    }

                }
                if (isHomeVisible() && stateListener != null) {
                    stateListener.onStateChanged(2);
                }
                headerOffset = 0;
                scrolling = false;
                if (pendingHeaderRefresh) {
                    pendingHeaderRefresh = false;
                    headerView.updateScrollProgress(0);
                }
                flingDuration = 1000;
                Log.d(TAG, "flingRunnable reset mOffset: " + offset + " translationY: " + infoFlowView.getTranslationY());
            }
        }
    };
    private boolean pendingShowVpn = false;
    private boolean pendingHeaderRefresh = false;

    /**
     * With b true, slides the info flow up to home from the resting position, or only refreshes
     * the current channel if it is already elsewhere. With b false, it hides the info flow: from
     * an expanded header it collapses the header along the way, otherwise it goes through showVpn.
     * refreshChannels runs before either branch, and the call is ignored while any animation runs.
     */
    public void showInfoFlow(boolean b) {
        if (infoFlowView == null) {
            return;
        }
        Log.d(TAG, "showInfoFlow: " + infoFlowView.getTranslationY() + " b: " + b + " mIsScrolling: " + scrolling + " mIsHeaderScrolling: " + headerScrolling);
        if (scrolling || headerScrolling) {
            //正在fling，忽略滚动
            Log.d(TAG, "showInfoFlow: in fly");
            return;
        }
        Log.d(TAG, "showInfoFlow: stop child scroll");
        pagerHost.refreshChannels();
        if (b) {
            VideoEventTracker.INSTANCE.reportBrowserHomeShow();
            if (isVpnVisible()) {
                Log.d(TAG, "showInfoFlow show: " + maxOffset);
                // Starts at translationY 0 and travels -maxOffset, which lands exactly on the home
                // position.
                scroller.startScroll(0, (int) infoFlowView.getTranslationY(), 0, (int) -maxOffset, flingDuration);
                scrolling = true;
                mHandler.post(flingRunnable);
            } else {
                Log.d(TAG, "showInfoFlow: already in home, refresh list");
                //在home时也刷新数据
                pagerHost.notifyCurrentChannel();
            }
        } else {
            if (isHeaderExpanded()) {
                pendingHeaderRefresh = true;
                hideInfoFlow();
            } else {
                showVpn(true);
            }
        }

    }

    /**
     * True anywhere between the resting position (0) and home (-maxOffset), because upward
     * movement gives negative translation.
     */
    private boolean isInfoFlowAtTop() {
        return infoFlowView.getTranslationY() <= 0;
    }

    /**
     * Exact float comparison, which relies on the clamping in handleNestedPreScroll and on the
     * Scroller ending on whole pixels.
     */
    private boolean isVpnVisible() {
        return infoFlowView.getTranslationY() == 0;
    }

    /**
     * Both the clamped offset and the actual translation have to equal maxOffset exactly; an
     * in-between or mismatched state reads as false.
     */
    private boolean isHomeVisible() {
        return offset == maxOffset && Math.abs(infoFlowView.getTranslationY()) == maxOffset;
    }

    private boolean isHeaderExpanded() {
        return headerOffset == headerMaxOffset;
    }

    private boolean isBusy() {
        return scrolling || headerScrolling;
    }

    /**
     * Also true at offset 0, so the resting position counts as part of this transition for gesture
     * and fling interception.
     */
    private boolean isVpnToHome() {
        return offset < maxOffset;
    }

    private boolean isHomeToSearch() {
        return offset == maxOffset && headerOffset < headerMaxOffset;
    }

    /**
     * CoordinatorLayout creates behaviors declared in XML by calling this (Context, AttributeSet)
     * constructor reflectively.
     */
    public TestBehavior2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent,
                                 @NonNull View child,
                                 int layoutDirection) {
        return layoutInfoFlow(parent, (LinearLayout) child, layoutDirection);
    }

    /**
     * Every call re-caches the child and parent, and each other view is looked up only while its
     * field is still null. The parent has to be a HomePagerNew, because the cast throws otherwise.
     * On the first pass the header starts hidden above the screen, shifted up by its own measured
     * height.
     */
    public boolean layoutInfoFlow(@NonNull CoordinatorLayout parent,
                                  @NonNull LinearLayout child,
                                  int layoutDirection) {
        infoFlowView = child;
        pagerHost = (HomePagerNew) parent;
        if (headerView == null) {
            headerView = parent.findViewById(R.id.home_header_view);
            if (headerView != null) {
                headerView.setTranslationY(-headerView.getMeasuredHeight());
            }
        }
        if (headerMaxOffset == -1) {
            headerMaxOffset = defaultHeaderOffset;
        }

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // A zero top margin is read as unset, and the info flow is placed just below llTop's
        // bottom in screen coordinates. For example, llTop at y 100 with height 200 gives
        // topMargin 300.
        if (layoutParams != null && layoutParams.topMargin == 0) {
            //topMargin未设置时，放到llTop下方
            ViewGroup llTop = parent.findViewById(R.id.llTop);
            if (llTop != null) {
                int[] location = new int[2];
                llTop.getLocationOnScreen(location);
                layoutParams.topMargin = location[1] + llTop.getMeasuredHeight();
            }
        }
        if (maskView == null) {
            maskView = new View(parent.getContext());
        }
        if (argbEvaluator == null) {
            argbEvaluator = new ArgbEvaluator();
        }
        if (rootLayout == null) {
            rootLayout = parent.findViewById(R.id.rlRoot);
        }
        if (bottomBar == null) {
            bottomBar = parent.getRootView().findViewById(R.id.bottom_bar);
        }

        if (homePager == null) {
            homePager = parent.findViewById(R.id.vp_home);
            if (homePager != null && bottomBar != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) homePager.getLayoutParams();
            }
        }

        if (scroller == null) {
            scroller = new Scroller(parent.getContext());
        }
        if (tabLayout == null) {
            tabLayout = parent.findViewById(R.id.tl_home);
        }

        CoordinatorLayout.LayoutParams infoParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Computed once, after the header is found. For example, topMargin 300, header height 120
        // and 10 dp = 30 px give maxOffset 300 - 120 + 30 = 210.
        if (infoParams != null && maxOffset == -1 && headerView != null) {
            headerMinOffset = ScreenUtils.dpToPx(parent.getContext(), 40.0F);
            Log.d(TAG, "mHomeHeaderView height: " + headerView.getMeasuredHeight());
            maxOffset = infoParams.topMargin - headerView.getMeasuredHeight() + ScreenUtils.dpToPx(parent.getContext(), 10.0F);
            Log.d(TAG, "onLayoutChild mMaxOffset: " + maxOffset);
        }
        // MATCH_PARENT height is replaced by a fixed height, so this branch runs at most once. For
        // example, parent 2000, header 120, headerMaxOffset 150 and 30 px give 2000 - (120 - 150)
        // + 30 = 2060. Returning true skips the default layout this pass, and setLayoutParams
        // requests a new one.
        if (infoParams != null && infoParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            Log.d(TAG, "onLayoutChild2: " + infoFlowView.getClass().getSimpleName());
            infoParams.height = (int) (parent.getMeasuredHeight() - (headerView.getMeasuredHeight() - headerMaxOffset)) + ScreenUtils.dpToPx(parent.getContext(), 10.0F);
            infoFlowView.setLayoutParams(infoParams);
            return true;
        }

        return super.onLayoutChild(parent, child, layoutDirection);
    }


    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull View child,
                                   @NonNull View dependency) {
        return dependsOnHeaderOrBar(parent, (LinearLayout) child, dependency);
    }

    /**
     * Matching by id makes CoordinatorLayout lay out the header and the bottom bar before the info
     * flow.
     */
    public boolean dependsOnHeaderOrBar(@NonNull CoordinatorLayout parent,
                                        @NonNull LinearLayout child,
                                        @NonNull View dependency) {

        return dependency.getId() == R.id.home_header_view || dependency.getId() == R.id.bottom_bar;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                  @NonNull View child,
                                  @NonNull View target,
                                  int dx, int dy,
                                  @NonNull int[] consumed,
                                  int type) {
        handleNestedPreScroll(coordinatorLayout, (LinearLayout) child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout,
                                    @NonNull View child,
                                    @NonNull View target,
                                    float velocityX, float velocityY) {
        return handleNestedPreFling(coordinatorLayout, (LinearLayout) child, target, velocityX, velocityY);

    }

    public void handleNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull LinearLayout child,
                                           @NonNull View directTargetChild,
                                           @NonNull View target,
                                           int axes,
                                           int type) {
        Log.d(TAG, "onNestedScrollAccepted: ");
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes, type);

    }

    /**
     * Scroll axes are never checked. Because offset always lies in 0..maxOffset, super is reached
     * only when offset equals maxOffset but the translation is not exactly -maxOffset and the
     * header is not fully expanded.
     */
    public boolean handleStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull LinearLayout child,
                                           @NonNull View directTargetChild,
                                           @NonNull View target,
                                           int axes,
                                           int type) {
        Log.d(TAG, "onStartNestedScroll: ");
        if (isHeaderExpanded()) {
            Log.d(TAG, "onStartNestedScroll 拦截下滑事件，展开header");
            return true;
        }

        if (isVpnToHome()) {
            Log.d(TAG, "onStartNestedScroll: in vpn2home, intercept");
            return true;
        }
        if (isHomeVisible()) {
            Log.d(TAG, "onStartNestedScroll: in home, intercept");
            return true;
        }
        if (isVpnVisible()) {
            Log.d(TAG, "onStartNestedScroll: in vpn, intercept");
            return true;
        }


        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    public void handleNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                      @NonNull LinearLayout child,
                                      @NonNull View target,
                                      int dx, int dy,
                                      @NonNull int[] consumed,
                                      int type) {
        //消费用户的滚动事件

        if (isBusy()) {
            // While an animation runs, all of dy is reported as consumed, so the nested scrolling
            // child does not scroll under it.
            Log.d(TAG, "onNestedPreScroll: on fly");
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
            consumed[1] = dy;
            return;
        }
        if (isVpnToHome()) {
            Log.d(TAG, "onNestedPreScroll: dy: " + dy + " getTranslationY: " + child.getTranslationY() + " getTop: " + child.getTop() + " mOffset: " + offset + " mMaxOffset: " + maxOffset + " canScrollVertically: " + child.canScrollVertically(-1));
            // dy > 0 moves the info flow up, and dy < 0 moves it down only while it is above its
            // resting position. In both cases offset and translation are clamped to the same
            // range, and all of dy is consumed even when clamping used only part of it. For
            // example, with maxOffset 210, offset 200 and dy 30, both clamp to 210, and listener
            // state 2 fires.
            if (isInfoFlowAtTop()) {
                Log.d(TAG, "canScrollVPNToHome: ");
                if (isScrollingDown(dy)) {
                    Log.d(TAG, "onNestedPreScroll: 消费上滑事件");
                    offset += dy;
                    if (offset < 0) {
                        offset = 0;
                    }
                    if (offset > maxOffset) {
                        offset = maxOffset;
                    }
                    child.setTranslationY(Math.min(0, Math.max(-maxOffset, (child.getTranslationY() - dy))));
                    consumed[1] = dy; //设置消费了y方向的滑动
                    if (isHomeVisible()) {
                        if (stateListener != null) {
                            stateListener.onStateChanged(2);
                        }
                    }
                    updateHomeHeader();
                    updateMaskColor();
                    updateBottomBarSelection();
                    onOffsetChanged();

                } else if (isScrollingUp(dy)) {
                    if (child.getTranslationY() < 0) {
                        Log.d(TAG, "onNestedPreScroll: 消费上滑事件");
                        offset += dy;
                        if (offset < 0) {
                            offset = 0;
                        }
                        if (offset > maxOffset) {
                            offset = maxOffset;
                        }
                        child.setTranslationY(Math.min(0, Math.max(-maxOffset, (child.getTranslationY() - dy))));

                        consumed[1] = dy; //设置消费了y方向的滑动
                        if (isHomeVisible()) {
                            if (stateListener != null) {
                                stateListener.onStateChanged(2);
                            }
                        }
                        updateHomeHeader();
                        updateMaskColor();
                        updateBottomBarSelection();
                        onOffsetChanged();
                    }
                }

            }
        } else if (isHomeToSearch() && isScrollingDown(dy)) {
            Log.d(TAG, "isStateHomeToSearch: ");
            //dy>0 为向下滚动
            if (dy > 0) {
                // Pulls the header and the info flow up together, moving no further than the
                // header's remaining room. For example, headerMaxOffset 150, header at -140 and dy
                // 30 move both by 10, and headerOffset is then clamped from 170 to 150.
                Log.d(TAG, "onNestedPreScroll2 dy: " + dy + " mHeaderOffset: " + headerOffset + " mHeaderMaxOffset: " + headerMaxOffset);
                if (headerOffset < headerMaxOffset) {
                    headerOffset += dy;
                    headerView.updateScrollProgress(Math.min(headerOffset, headerMaxOffset));
                    //header和child同步位移
                    float translateY = Math.abs(headerView.getTranslationY());
                    float max = headerMaxOffset - translateY;
                    headerView.setTranslationY(headerView.getTranslationY() - Math.min(dy, max));
                    child.setTranslationY(child.getTranslationY() - Math.min(dy, max));
                    consumed[1] = dy;
                }
                if (headerOffset > headerMaxOffset) {
                    headerOffset = headerMaxOffset;
                }
            }

        } else {
            // Also reached at home with dy <= 0 or with the header fully expanded. Negative dy
            // pushes the header back down, capped at translation 0, and the info flow follows,
            // never further down than -maxOffset. For example, header -150 and dy -40 give header
            // -110 and headerOffset 110.
            scrollState = 8;
            if (isScrollingUp(dy)) {
                //dy<0 为向上滑动
                if (headerOffset != 0 && headerOffset <= headerMaxOffset) {
                    headerOffset += dy;
                    headerView.updateScrollProgress(Math.max(headerOffset, 0));
                    //header和child同步位移
                    float translateY = Math.abs(headerView.getTranslationY());
                    float max = headerMaxOffset - translateY;
                    headerView.setTranslationY(Math.min(headerView.getTranslationY() - Math.min(dy, max), 0));
                    child.setTranslationY(Math.min(child.getTranslationY() - Math.min(dy, max), -maxOffset));
                    consumed[1] = dy;
                }
                if (headerOffset < 0) {
                    headerOffset = 0;
                }
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);


    }


    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        handleStopNestedScroll(coordinatorLayout, (LinearLayout) child, target, type);
    }

    /**
     * When a drag ends between positions, the info flow snaps first and then the header.
     * startHeaderSnap restarts the shared scroller if it starts at all.
     */
    public void handleStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull LinearLayout child,
                                       @NonNull View target,
                                       int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        Log.d(TAG, "onStopNestedScroll()");
        // 松手后信息流和header各自吸附到位
        if (isVpnToHome() || isHomeToSearch()) {
            settleInfoFlow();
            startHeaderSnap();
        }
    }

    /**
     * Interpolates the header from -headerMaxOffset - (height - headerMaxOffset) * (1 - offset /
     * (maxOffset + headerMaxOffset)). For example, height 300, headerMaxOffset 150 and maxOffset
     * 210 give -212.5 at offset 210 and -300, fully hidden, at offset 0. The local offset shadows
     * the field, which is read through this.offset.
     */
    private void updateHeaderOffsetAlt() {
        float offsetTotal = headerView.getMeasuredHeight() - headerMaxOffset;
        float offset = offsetTotal * (1 - this.offset / (maxOffset + headerMaxOffset));
        Log.d(TAG, "updateHomeHeader2 offset: " + offset);
        headerView.setTranslationY(-headerMaxOffset - offset);
    }

    /**
     * Linear in offset: -height at rest and 0 at home. For example, height 120 at offset 105 of
     * 210 gives -60.
     */
    private void updateHomeHeader() {
        headerView.setTranslationY(-headerView.getMeasuredHeight() + headerView.getMeasuredHeight() * (offset / maxOffset));
    }

    /**
     * The mask is appended to rootLayout on first use and shaded from transparent at rest to black
     * at alpha 165 at home, so a half-way offset gives about half that alpha.
     */
    private void updateMaskColor() {
        float fraction = offset / maxOffset;
        if (maskView.getParent() == null) {
            rootLayout.addView(maskView, maskLayoutParams);
        }
        maskView.setBackgroundColor(
                (Integer) argbEvaluator.evaluate(fraction, 0,
                        Color.argb(165, 0, 0, 0)
                )
        );
    }

    // 偏移变化回调，目前无操作
    private void onOffsetChanged() {
    }

    /**
     * A pending click flag on the bottom bar is cleared and cancels only this one update.
     * Otherwise a tab is selected only at the two exact rest positions, and positions in between
     * leave the selection unchanged.
     */
    private void updateBottomBarSelection() {
        if (bottomBar.getBottomClicked()) {
            Log.d(TAG, "bottomClicked, cancel update");
            bottomBar.setBottomClicked(false);
            return;
        }
        if (isHomeVisible()) {
            Log.d(TAG, "updateBottomBarSelected: home");
            bottomBar.selectTab(HomeEvent.BottomTab.MainHome, true, false);
        } else if (isVpnVisible()) {
            Log.d(TAG, "updateBottomBarSelected: vpn");
            bottomBar.selectTab(HomeEvent.BottomTab.MainVpn, true, false);
        }
    }

    /**
     * The code treats positive dy as moving the info flow up, towards home.
     */
    private boolean isScrollingDown(int dy) {
        return dy > 0;
    }

    private boolean isScrollingUp(int dy) {
        return dy < 0;
    }

    /**
     * At home the fling passes to the default handling. Between positions, at rest with offset 0,
     * or during an animation, the fling is consumed so the nested child does not fling, and both
     * durations are shortened to 200 ms for the snap that follows.
     */
    public boolean handleNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout,
                                        @NonNull LinearLayout child,
                                        @NonNull View target,
                                        float velocityX, float velocityY) {
        //target->快速滑动的view，velocityX velocityY速度
        Log.d(TAG, "onNestedPreFling: " + target.getClass().getSimpleName() + " mIsScrolling: " + scrolling + " mIsHeaderScrolling: " + headerScrolling + " mOffset: " + offset + " mMaxOffset： " + maxOffset + " mHeaderOffset: " + headerOffset + " mHeaderMaxOffset: " + headerMaxOffset + " velocityY: " + velocityY);
        if (isHomeVisible()) {
            return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
        }
        if (isVpnToHome() || isHomeToSearch()) {
            //拦截上下滑时的fling
            Log.d(TAG, "intercept fling: ");
            flingDuration = 200;
            headerFlingDuration = 200;
            return true;
        }

        if (isBusy()) {
            flingDuration = 200;
            headerFlingDuration = 200;
            return true;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);

    }

    private void hideInfoFlow() {
        Log.d(TAG, "hideInfoFlow: ");
        // Travels the absolute translation, which always ends at 0. The host is then asked to act
        // on its reselected channel.
        scroller.startScroll(0, (int) infoFlowView.getTranslationY(), 0, (int) Math.abs(infoFlowView.getTranslationY()), flingDuration);
        scrolling = true;
        mHandler.post(flingRunnable);
        pagerHost.notifyChannelReselected();
    }

    /**
     * Acts only between positions, with offset not at maxOffset and translation below 0. Any
     * positive offset snaps up to home; only offset 0 goes back to rest. For example, translation
     * -80 with offset 80 and maxOffset 210 scrolls -130 to -210. The return value tells whether an
     * animation started.
     */
    private boolean settleInfoFlow() {
        Log.d(TAG, "onUserStopDragging: " + offset);
        if (isBusy()) {
            //flinging, abort
            Log.d(TAG, "onUserStopDragging: in fling, abort");
            return false;
        }
        //  释放手指后执行自动滑动
        if (offset != maxOffset && !(infoFlowView.getTranslationY() >= 0)) {
            Log.d(TAG, "currentOffset: " + offset);
            if (offset > 0) {
                Log.d(TAG, "startScroll吸顶: " + infoFlowView.getTranslationY() + " to " + -maxOffset);
                scroller.startScroll(0, (int) infoFlowView.getTranslationY(), 0, (int) -(maxOffset - offset), flingDuration);
                VideoEventTracker.INSTANCE.reportBrowserHomeShow();
            } else {
                Log.d(TAG, "startScroll2回退: " + infoFlowView.getTranslationY() + " to 0");
                scroller.startScroll(0, (int) infoFlowView.getTranslationY(), 0, -(int) infoFlowView.getTranslationY(), flingDuration);
            }
            scrolling = true;
            mHandler.post(flingRunnable);

            return true;
        }
        return false;
    }

    /**
     * In this class, state 1 is reported for the resting position and 2 for home.
     */
    public interface StateChangeListener {
        void onStateChanged(int state);
    }

    private StateChangeListener stateListener;

    /**
     * A zero duration lets the Scroller reach its end on the first step. If the header must be
     * reset first, headerFlingRunnable restores 1000 ms before the deferred hide runs.
     */
    public void showVpnInstantly() {
        if (infoFlowView == null) {
            return;
        }
        Log.d(TAG, "showVpnWithNoAnim: ");
        if (scrolling || headerScrolling) {
            //正在fling，忽略滚动
            Log.d(TAG, "showVpnWithNoAnim: in fly");
            return;
        }
        flingDuration = 0;
        showVpn(true);
    }

    /**
     * Unless the header is at rest, either at 0 or hidden at minus its height, it is animated back
     * first, and the info flow hides afterwards only if checkVideo is true. Without a header, the
     * call just restores the default duration.
     */
    public void showVpn(boolean checkVideo) {
        if (headerView == null) {
            flingDuration = 1000;
            Log.d(TAG, "showVpnDirectly: return");
            return;
        }
        Log.d(TAG, "showVpnDirectly: ");
        if (isBusy()) {
            //正在fling，忽略滚动
            Log.d(TAG, "showVpnDirectly: in fly");
            return;
        }
        if (headerView.getTranslationY() != 0 && Math.abs(headerView.getTranslationY()) != headerView.getMeasuredHeight()) {
            pendingShowVpn = checkVideo;
            resetHeader();
        } else {
            if (infoFlowView.getTranslationY() < 0) {
                hideInfoFlow();
            }
        }
    }

    /**
     * Animates the header back to translation 0 only when headerOffset is non-zero;
     * headerFlingRunnable moves the info flow down by the same amount.
     */
    private void resetHeader() {
        Log.d(TAG, "onUserStopDraggingOnHeaderBack mHeaderOffset: " + headerOffset);
        if (headerOffset != 0) {
            scroller.startScroll(0, (int) headerView.getTranslationY(), 0, -(int) headerView.getTranslationY(), headerFlingDuration);
            headerScrolling = true;
            mHandler.post(headerFlingRunnable);
        }
    }

    /**
     * Refreshes channels and brings a part-way header back to rest, leaving the info flow's
     * position otherwise unchanged.
     */
    public void showHeaderVpn() {
        if (infoFlowView == null) {
            return;
        }
        Log.d(TAG, "showHeaderVpn: 外部调用");
        if (scrolling || headerScrolling) {
            //正在fling，忽略滚动
            Log.d(TAG, "showHeaderVpn: in fly");
            return;
        }
        pagerHost.refreshChannels();
        if (headerView.getTranslationY() != 0 && Math.abs(headerView.getTranslationY()) != headerView.getMeasuredHeight()) {
            resetHeader();
        }
    }

    /**
     * Runs only when the header sits strictly between collapsed and expanded; past 20% of
     * headerMaxOffset it finishes expanding, otherwise it returns to 0. For example, with
     * headerMaxOffset 150 the threshold is 30: offset 40 scrolls from -40 by -110 to -150, and
     * offset 20 scrolls back to 0.
     */
    private boolean startHeaderSnap() {
        Log.d(TAG, "onUserStopDraggingOnHeader: " + headerOffset + " " + headerMaxOffset);
        if (headerOffset != 0 && headerOffset != headerMaxOffset) {

            if (headerOffset > headerMaxOffset * 0.2f) {
                Log.d(TAG, "onUserStopDraggingOnHeader: 吸顶");
                scroller.startScroll(0, (int) headerView.getTranslationY(), 0, -(int) (headerMaxOffset - headerOffset), headerFlingDuration);
            } else {
                Log.d(TAG, "onUserStopDraggingOnHeader: 回退");
                scroller.startScroll(0, (int) headerView.getTranslationY(), 0, -(int) headerView.getTranslationY(), headerFlingDuration);
            }
            headerScrolling = true;
            mHandler.post(headerFlingRunnable);
            return true;
        }
        return false;
    }
}
