/*
 * Serves as the save-button action of the save-login dialog. When invoked with the dialog, it
 * calls confirm on the web result handler if there is one, then dismisses the dialog.
 */
package zentetro.norvitix.video.downloader.tab;

import com.tx.webkit.extension.WebviewResultHandler;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class ConfirmDialogAction extends Lambda implements Function1 {
    final Ref.ObjectRef contextRef;
    final boolean update;
    final WebviewResultHandler handler;

    @Override
    public Object invoke(Object p1) {
        confirmDialog((CustomDialog) p1);
        return Unit.INSTANCE;
    }

    public final void confirmDialog(CustomDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");

        // Any Throwable from confirm or dismiss is printed and swallowed, so it never reaches the
        // dialog's click handling. If confirm throws, the dialog stays open.
        try {
            if (handler != null) {
                handler.confirm();
            }

            it.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    ConfirmDialogAction(Ref.ObjectRef contextRef, boolean update, WebviewResultHandler handler) {
        super(1);
        this.contextRef = contextRef;
        this.update = update;
        this.handler = handler;
    }
}
