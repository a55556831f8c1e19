/*
 * Confirm handler for the save-account dialog. It writes the captured LoginAuthItem into the
 * shared credential database and then dismisses the dialog. The item comes through a Ref, so the
 * value captured by the caller is the one that gets saved.
 */
package zentetro.norvitix.video.downloader.login;

import android.content.Context;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class LoginAuthSaveCallback extends Lambda implements Function1 {
    final Context context;
    final Ref.BooleanRef updated;
    final Ref.ObjectRef item;

    @Override
    public Object invoke(Object p1) {
        onSaveClick((CustomDialog) p1);
        return Unit.INSTANCE;
    }

    /**
     * Any Throwable from the insert or the dismiss is printed and swallowed; if the insert throws,
     * the dialog stays open.
     */
    public final void onSaveClick(CustomDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
            // The database is null when WebKernelInitializer.init has not run; the dialog is then
            // dismissed without anything being saved.
            LoginAuthDatabase database = WebKernelInitializer.getDatabase(WebKernelInitializer.INSTANCE);
            if (database != null) {
                database.insert((LoginAuthItem) item.element);
            }
            it.dismiss();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    LoginAuthSaveCallback(Context context, Ref.BooleanRef updated, Ref.ObjectRef item) {
        super(1);
        this.context = context;
        this.updated = updated;
        this.item = item;
    }
}
