/*
 * Process-wide singleton that owns at most one CountDownView and places it in an activity's
 * content FrameLayout at the bottom-end with fixed margins. attachToActivity first records the
 * host layout, then creates the view if none exists and adds it to that host. On later activities,
 * attachToLayout moves the existing view from its old parent to the new host. Events reach the
 * view through dispatchEvent, and detachFromActivity removes the view and drops the reference when
 * it was built on that activity.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import zentetro.norvitix.video.logging.ScreenUtils;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.log.Logger;

import java.lang.ref.WeakReference;

public class FloatingRewardManager {

    private final static FloatingRewardManager INSTANCE = new FloatingRewardManager();
    private String action = null;
    /**
     * Held weakly so a closed activity's layout can be collected; getHostLayout returns null once
     * it is gone.
     */
    private WeakReference<FrameLayout> hostLayoutRef;
    private CountDownView floatingView;
    /**
     * A single params object, built once when the singleton is created and shared by the view.
     */
    private ViewGroup.LayoutParams layoutParams = createLayoutParams();

    private FloatingRewardManager() {
    }

    public static FloatingRewardManager getInstance() {
        return INSTANCE;
    }

    public void refreshView(){
        if(floatingView == null)return;
        floatingView.resumeCountDown();
    }

    public void attachToActivity(Activity activity, String action) {
        // Order matters: on first use floatingView is still null, so bindActivityLayout only
        // stores the host, and ensureFloatingView then adds the new view to that stored host.
        bindActivityLayout(activity, action);
        ensureFloatingView(activity);
    }

    public void dispatchEvent(FloatingRewardEvent event){
        // Shares the singleton's lock with ensureFloatingView; null events, such as an empty
        // pending slot after a drag, are ignored.
        synchronized (this) {
            if(event == null) return;
            if(floatingView == null) return;
            floatingView.onCountDownEvent(event);
        }
    }

    private void ensureFloatingView(Activity activity) {
        synchronized (this) {
            if (floatingView != null) {
                return;
            }
            floatingView = new CountDownView(activity);
            floatingView.setLayoutParams(layoutParams);
            floatingView.setClickable(true);
            addViewToWindow(floatingView);
            Logger.error("yhd","get box ensureFloatingView ");
        }
    }

    public void bindActivityLayout(Activity activity, String action) {
        attachToLayout(getActivityContent(activity), action);
    }

    public void attachToLayout(FrameLayout frameLayout, String action) {
        // With no view yet, or no layout, only the host is remembered, for ensureFloatingView to
        // use.
        if (frameLayout == null || floatingView == null) {
            hostLayoutRef = new WeakReference<>(frameLayout);
            return;
        }
        // Already in this layout: nothing changes, including the stored action.
        if (floatingView.getParent() == frameLayout) {
            return;
        }
        try {
            if (getHostLayout() != null && floatingView.getParent() == getHostLayout()) {
                getHostLayout().removeView(floatingView);
            }
            // addView rejects a child that still has a parent, so the view is first removed from
            // any other parent.
            if (floatingView != null && floatingView.getParent() != null) {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            }
            this.action = action;
            hostLayoutRef = new WeakReference<>(frameLayout);
            frameLayout.addView(floatingView);
        } catch (Exception e) {
        }
    }


    public void detachFromActivity(Activity activity) {
        detachFromLayout(getActivityContent(activity));
        // A view made on this activity is dropped, so the singleton does not keep the activity.
        if (floatingView != null && floatingView.getContext() == activity) {
            floatingView = null;
        }
    }

    public void detachFromLayout(FrameLayout frameLayout) {
        Logger.error("yhd","get box detach ");
        // Removes the view only while it is attached to a window; the host reference is cleared
        // only when it points at this layout.
        if (floatingView != null && frameLayout != null && ViewCompat.isAttachedToWindow(floatingView)) {
            frameLayout.removeView(floatingView);
        }
        if (getHostLayout() == frameLayout) {
            hostLayoutRef = null;
        }
    }

    private void addViewToWindow(View view) {
        Logger.error("yhd","get box addViewToWindow ");
        FrameLayout hostLayout = getHostLayout();
        if (hostLayout == null)
            return;
        // This blocks focus for the floating view's own descendants only, not the host's.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        hostLayout.addView(view);
    }

    private FrameLayout getHostLayout() {
        return hostLayoutRef == null ? null : hostLayoutRef.get();
    }

    /**
     * Bottom-end placement with 20 dp side margins and a 90 dp bottom margin; the top margin is
     * left as constructed.
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        Logger.error("yhd","get box getParams ");

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.END | Gravity.BOTTOM;
        params.setMargins(
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 20.0F),
                params.topMargin,
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 20.0F),
                ScreenUtils.dpToPx(AppContextHolder.getContext(), 90.0F)
        );
        return params;
    }


    /**
     * Content frame under the decor view; returns null for a null activity or when the lookup or
     * cast fails.
     */
    private FrameLayout getActivityContent(Activity activity) {
        if(activity == null) return null;
        try {
            return  (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
