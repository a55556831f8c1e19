/*
 * A popup window that restores immersive fullscreen when it closes. It does this only if the app's
 * current activity is MainActivity showing its home tab. PopupWindow closes the popup first; the
 * extra work here just sets system UI visibility flags.
 */
package zentetro.norvitix.video.downloader.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.home.HomeContainer;

import kotlin.jvm.internal.Intrinsics;

public class ImmersivePopupWindow extends PopupWindow {
    public ImmersivePopupWindow(Context mContext) {
        super(mContext);
        Intrinsics.checkNotNullParameter(mContext, "mContext");
    }

    @Override // android.widget.PopupWindow
    public void dismiss() {
        super.dismiss();
        Activity activity = AppGlobals.getCurrentActivity();
        // Turns any other current activity, or none, into null so that the cast below cannot fail.
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }
        MainActivity mainAct = (MainActivity) activity;
        if (mainAct != null) {
            HomeContainer homeRoot = mainAct.getHomeRoot();
            // Re-apply immersive mode when the home tab is shown in fullscreen
            if (Intrinsics.areEqual(homeRoot == null ? null : homeRoot.getCurrentTab(), HomeContainer.HomeTabs.TabKind.HOME.INSTANCE)
                    && (mainAct.getWindow().getAttributes().flags & 1024) != 0) {
                // Bit 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. The sticky immersive
                // flags hide the navigation and status bars again.
                View decorView = mainAct.getWindow().getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "mainAct.window.decorView");
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
