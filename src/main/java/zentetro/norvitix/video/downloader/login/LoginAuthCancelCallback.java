/*
 * Cancel handler for the save-account dialog: it casts its argument to CustomDialog, dismisses it
 * and returns Unit, keeping no state of its own.
 */
package zentetro.norvitix.video.downloader.login;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class LoginAuthCancelCallback extends Lambda implements Function1 {
    /**
     * A single stateless instance is shared by every dialog that uses it.
     */
    public static final LoginAuthCancelCallback cancelCallback = new LoginAuthCancelCallback();

    @Override
    public Object invoke(Object p1) {
        onCancelClick((CustomDialog) p1);
        return Unit.INSTANCE;
    }

    public final void onCancelClick(CustomDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        it.dismiss();
    }

    /**
     * Arity 1 matches the single dialog argument that invoke receives.
     */
    LoginAuthCancelCallback() {
        super(1);
    }
}
