package zentetro.norvitix.video.downloader.login;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import if_.byte_.do_.do__2;
import if_.byte_.if_.this_;
import if_.import_;

final class PathSelectAlertCallback extends this_ implements do__2 {
    final CustomDialog dialog;

    @Override
    public Object invoke() {
        showAlert();
        return import_.hdA;
    }

    public final void showAlert() {
        CustomDialog customDialog = this.dialog;
        if (customDialog != null) {
            customDialog.showTagged("path_select_alert");
        }
    }

    PathSelectAlertCallback(CustomDialog customDialog) {
        super(0);
        this.dialog = customDialog;
    }
}
