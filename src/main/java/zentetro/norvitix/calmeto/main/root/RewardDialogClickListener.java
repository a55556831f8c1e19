/*
 * Handles the reward dialog's button. It always flags the task guide to be shown and sends a
 * signed-out user to sign-in with source "other". A signed-in user who has not finished the
 * new-user task has that task started. The dialog is then always dismissed and the close tag
 * reported.
 */
package zentetro.norvitix.calmeto.main.root;

import android.text.TextUtils;
import android.view.View;

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.reward.RewardDialog;
import zentetro.norvitix.calmeto.main.reward.RewardManager;
import zentetro.norvitix.video.downloader.AnalyticsProxy;

import us.zaltemex.common.utils.AppPrefs;

final class RewardDialogClickListener implements View.OnClickListener {
    final RewardDialog dialog;

    @Override
    public final void onClick(View it) {
        AppPrefs.putBoolean("mmkv_key_need_show_task_guide", true);
        // An empty or null access token counts as signed out.
        if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
            SignInActivity.start(it != null ? it.getContext() : null, "other");
        } else {
            boolean haveFinishNewUserTask = AppPrefs.getBoolean("mmkv_key_have_finish_new_user_task", false);
            if (!haveFinishNewUserTask) {
                RewardManager.getInstance().startNewUserTask();
            }
        }
        dialog.dismiss();
        AnalyticsProxy.setUserId("tvp_new_pop_close");
    }

    RewardDialogClickListener(RewardDialog dialog) {
        this.dialog = dialog;
    }
}
