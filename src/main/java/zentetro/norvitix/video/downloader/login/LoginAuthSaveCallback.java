package zentetro.norvitix.video.downloader.login;

import android.content.Context;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import if_.byte_.do_.if__2;
import if_.byte_.if_.double_;
import if_.byte_.if_.long_;
import if_.byte_.if_.this_;
import if_.import_;

final class LoginAuthSaveCallback extends this_ implements if__2 {
    final Context context;
    final double_.do__2 updated;
    final double_.int_ item;

    @Override
    public Object invoke(Object p1) {
        onSaveClick((CustomDialog) p1);
        return import_.hdA;
    }

    public final void onSaveClick(CustomDialog it) {
        long_.this__3(it, "it");
        try {
            LoginAuthDatabase database = WebKernelInitializer.getDatabase(WebKernelInitializer.INSTANCE);
            if (database != null) {
                database.insert((LoginAuthItem) item.element);
            }
            it.dismiss();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    LoginAuthSaveCallback(Context context, double_.do__2 updated, double_.int_ item) {
        super(1);
        this.context = context;
        this.updated = updated;
        this.item = item;
    }
}
