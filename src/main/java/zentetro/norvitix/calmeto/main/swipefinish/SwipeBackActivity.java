package zentetro.norvitix.calmeto.main.swipefinish;

import android.os.Bundle;

import zentetro.norvitix.calmeto.main.account.swipefinish.SwipeBackActivityBase;
import zentetro.norvitix.calmeto.main.account.swipefinish.SwipeBackLayout;
import zentetro.norvitix.calmeto.main.start.BaseActivity;

/** An activity that the user closes by dragging its content from the left edge. */
public class SwipeBackActivity extends BaseActivity implements SwipeBackActivityBase {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is created here but attached in onPostCreate. That runs after the subclass's
        // onCreate, so its content view exists by then.
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        // These calls need onCreate to have run; before that swipeBackLayout is null.
        swipeBackLayout.setEnableGesture(enable);
    }

    /** Drags that start above y (in pixels) do not close the screen. */
    public void setNotInterceptTouchEvent_centerY(int y) {
        swipeBackLayout.setNotInterceptTouchEvent_centerY(y);
    }

    @Override
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }
}
