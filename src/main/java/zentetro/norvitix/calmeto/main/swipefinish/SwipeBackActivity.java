package zentetro.norvitix.calmeto.main.swipefinish;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zentetro.norvitix.calmeto.main.account.swipefinish.SwipeBackActivityBase;
import zentetro.norvitix.calmeto.main.account.swipefinish.SwipeBackLayout;

/** An activity that the user closes by dragging its content from the left edge. */
public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }
}
