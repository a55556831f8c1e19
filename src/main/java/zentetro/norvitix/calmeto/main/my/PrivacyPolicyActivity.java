/*
 * Shows a static privacy policy screen that closes from the toolbar's navigation button or by an
 * edge swipe from the swipe-back base class, with the status bar made transparent so the toolbar
 * extends beneath it.
 */
package zentetro.norvitix.calmeto.main.my;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.common.unit.AppStateChecker;

import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.SystemBarHelper;

public class PrivacyPolicyActivity extends SwipeBackActivity implements View.OnClickListener {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        SystemBarHelper.INSTANCE.makeStatusBarTransparent(getWindow());
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        toolbar = findViewById(R.id.privacy_policy_toolbar);
        toolbar.setNavigationOnClickListener(this);
        // Because the status bar is transparent, the toolbar is stretched by the status bar height
        // plus 56 dp so that its content sits below the bar.
        toolbar.getLayoutParams().height = SystemBarHelper.INSTANCE.getStatusBarHeight(this) + AppStateChecker.dpToPx(this, 56.0F);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
