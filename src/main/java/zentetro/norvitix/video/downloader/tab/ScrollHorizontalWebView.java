/*
 * Lets a web view scroll sideways inside a horizontally scrollable parent. On each touch down it
 * finds the nearest such ancestor and asks it not to intercept touches, so drags reach the page.
 * When a horizontal overscroll hits the page edge, interception is allowed again so the parent can
 * take the gesture. The ancestor is looked up once and cached.
 */
package zentetro.norvitix.video.downloader.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScrollHorizontalWebView extends WebView {

    // 可横向滚动的父布局，首次需要时查找
    @Nullable
    private ViewGroup scrollParent;

    public ScrollHorizontalWebView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
            DefaultConstructorMarker marker) {
        // Bits 2 and 4 of defaultsMask replace attrs with null and defStyleAttr with 0.
        this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ScrollHorizontalWebView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下时，父布局的滚动事件钝化
            // While no ancestor has been found the field stays null, so the search repeats on
            // later events.
            if (scrollParent == null) {
                scrollParent = findScrollableAncestor(this, 10);
            }
            if (scrollParent != null) {
                scrollParent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedX) {
            if (scrollParent == null) {
                scrollParent = findScrollableAncestor(this, 10);
            }
            if (scrollParent != null) {
                scrollParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private ViewGroup findScrollableAncestor(View view, int maxLength) {
        // Starting at 10, a parent is checked at depths 10 down to 0, so at most 11 ancestors are
        // examined before -1 returns null.
        if (maxLength < 0) {  //限制向上查找父布局的层数
            return null;
        }
        ViewParent parent = view.getParent();
        if (parent == null || !(parent instanceof ViewGroup)) {
            return null;
        }
        View pview = (View) parent;
        if (isHorizontallyScrollable(pview)) {
            return (ViewGroup) parent;
        } else {
            return findScrollableAncestor(pview, maxLength - 1);
        }
    }

    /**
     * Only the sign of the direction argument matters to canScrollHorizontally; a view counts if
     * it can move either way.
     */
    private boolean isHorizontallyScrollable(View view) {
//if view can scroll to left || view can scroll to right
        return view.canScrollHorizontally(100) || view.canScrollHorizontally(-100);
    }

    public ScrollHorizontalWebView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 makes the delegating constructor pass 0 as defStyleAttr.
        this(context, attrs, 0, 4, null);
    }
}
