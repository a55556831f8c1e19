package zentetro.norvitix.video.downloader.login;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Deferred action that shows the given dialog under the tag "path_select_alert", and does nothing
 * when the dialog is null.
 */
final class PathSelectAlertCallback extends Lambda implements Function0 {
    final CustomDialog dialog;

    @Override
    public Object invoke() {
        showAlert();
        return Unit.INSTANCE;
    }

    public final void showAlert() {
        CustomDialog customDialog = this.dialog;
        if (customDialog != null) {
            customDialog.showTagged("path_select_alert");
        }
    }

    PathSelectAlertCallback(CustomDialog customDialog) {
        // Arity 0, as invoke takes no arguments.
        super(0);
        this.dialog = customDialog;
    }
}
