/*
 * Supplies one shared one-argument Kotlin function that a dialog button runs: it casts its
 * argument to CustomDialog, dismisses it and returns Unit.
 */
package zentetro.norvitix.video.downloader.tab;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class CancelDialogAction extends Lambda implements Function1 {
    public static final CancelDialogAction INSTANCE = new CancelDialogAction();

    @Override
    public Object invoke(Object p1) {
        dismissDialog((CustomDialog) p1);
        return Unit.INSTANCE;
    }

    public final void dismissDialog(CustomDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        it.dismiss();
    }

    CancelDialogAction() {
        // An arity of 1 tells the Kotlin Lambda base that this function takes exactly one
        // argument.
        super(1);
    }
}
