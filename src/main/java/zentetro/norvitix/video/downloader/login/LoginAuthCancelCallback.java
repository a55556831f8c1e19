package zentetro.norvitix.video.downloader.login;

import zentetro.norvitix.video.downloader.ui.CustomDialog;

import if_.byte_.do_.if__2;
import if_.byte_.if_.long_;
import if_.byte_.if_.this_;
import if_.import_;

final class LoginAuthCancelCallback extends this_ implements if__2 {
    public static final LoginAuthCancelCallback cancelCallback = new LoginAuthCancelCallback();

    @Override
    public Object invoke(Object p1) {
        onCancelClick((CustomDialog) p1);
        return import_.hdA;
    }

    public final void onCancelClick(CustomDialog it) {
        long_.this__3(it, "it");
        it.dismiss();
    }

    LoginAuthCancelCallback() {
        super(1);
    }
}
