/*
 * Singleton that owns the credential database and handles web password forms against it. init must
 * run first; until then database is null, so lookups find nothing and clearAccounts does nothing.
 * proceedWithCredentials fills a form from the stored pair for a realm, or cancels it. saveAccount
 * offers a save or replace dialog only when the new credentials differ from the stored ones, and
 * shows it after a 500 millisecond delay. Ref holders carry the item and the replace flag into the
 * dialog callbacks.
 */
package zentetro.norvitix.video.downloader.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sysatro.async.BusyManager;
import com.tx.webkit.extension.WebViewExtensionClient;

import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.CustomDialog;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class WebKernelInitializer {
    public static final WebKernelInitializer INSTANCE = new WebKernelInitializer();
    private static final String dbName = "vpn_login_auth.db";
    private static LoginAuthDatabase database;

    private WebKernelInitializer() {
    }

    /**
     * Returns the database opened by init, or null before init.
     */
    public static final LoginAuthDatabase getDatabase(WebKernelInitializer initializer) {
        return database;
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Calling init again replaces the reference with a new instance that opens the same file.
        database = LoginAuthDatabase.open(context, dbName);
    }

    public final void proceedWithCredentials(String signon_realm, WebViewExtensionClient.PasswordFormHandler passwordFormHandler) {
        Intrinsics.checkNotNullParameter(signon_realm, "signon_realm");
        Intrinsics.checkNotNullParameter(passwordFormHandler, "handler");
        LoginAuthDatabase loginAuthDatabase = database;
        LoginAuthItem loginAuthItem = null;
        if (loginAuthDatabase != null) {
            // findByRealm can block this thread until the background open finishes.
            loginAuthItem = loginAuthDatabase.findByRealm(signon_realm);
        }
        if (loginAuthItem != null) {
            passwordFormHandler.proceed(loginAuthItem.username, loginAuthItem.password, null);
        } else {
            // With no stored entry, or no database, the form handler is told to cancel.
            passwordFormHandler.cancel();
        }
    }

    public final void saveAccount(Context context, String signonRealm, String origin, String action, String username, String password) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Empty fields or a context that is not an Activity end the call silently, with no dialog
        // shown.
        if (!TextUtils.isEmpty(signonRealm) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && (context instanceof Activity)) {
            Ref.ObjectRef objectRef = new Ref.ObjectRef();
            objectRef.element = new LoginAuthItem(signonRealm, origin, action, username, password);
            if (!((LoginAuthItem) objectRef.element).isValid()) {
                return;
            }
            Ref.BooleanRef booleanRef = new Ref.BooleanRef();
            booleanRef.element = false;
            LoginAuthDatabase loginAuthDatabase = database;
            LoginAuthItem loginAuthItem = null;
            if (loginAuthDatabase != null) {
                loginAuthItem = loginAuthDatabase.findByRealm(signonRealm);
            }
            // Example: stored alice/pw1 and new alice/pw1 end the call here; new alice/pw2 sets
            // the flag, and the dialog asks to replace rather than save.
            if (loginAuthItem != null) {
                if (loginAuthItem.matchesCredentials((LoginAuthItem) objectRef.element)) {
                    return;
                }
                booleanRef.element = true;
            }
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setMargins(0, ScreenUtils.dpToPx(context, 20.0f), 0, 0);
            customDialog.setTitle(context.getString(booleanRef.element ? R.string.replace_account_info : R.string.save_account_info));
            customDialog.setCancelButton(R.string.dialog_cancel, LoginAuthCancelCallback.cancelCallback);
            customDialog.setConfirmButton(R.string.dialog_save, new LoginAuthSaveCallback(context, booleanRef, objectRef));
            // The dialog is not shown at once; BusyManager runs PathSelectAlertCallback after 500
            // milliseconds, with this context passed along.
            BusyManager.INSTANCE.postFunctionDelayed(500L, context, new PathSelectAlertCallback(customDialog));
        }
    }

    public final void clearAccounts() {
        LoginAuthDatabase loginAuthDatabase = database;
        if (loginAuthDatabase != null) {
            loginAuthDatabase.deleteAll();
        }
    }
}
