/*
 * Feeds the tab's TabExtensionClient the password-form callbacks a web kernel would send, after
 * the page is opened through a VIEW intent and loaded in the current tab. render asks the tab to
 * fill the form and returns what it answered through RecordingHandler; submitAndConfirm reports a
 * submitted form and presses confirm on the dialog that follows. The order of steps matters: the
 * first render, with nothing saved, cancels; after a save the stored pair is filled; a second
 * submit for the same user shows the replace dialog.
 */
package zentetro.norvitix.video.downloader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.TextView;

import com.tx.webkit.extension.WebViewExtensionClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.BrowserTab;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.TabExtensionClient;
import zentetro.norvitix.video.downloader.tab.WebPages;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * Saved site passwords, as a page's sign-in form reaches the tab through the web kernel: a
 * submitted form is saved on confirm and filled in on the next visit; a changed one replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebKernelInitializerTest {
    /**
     * Passed as the URL arguments of each callback, and opened in the tab before any of them.
     */
    private static final String SITE = "http://localhost:8080/login.html";

    private static final class RecordingHandler implements WebViewExtensionClient.PasswordFormHandler {
        /**
         * Each answer becomes one entry, "user:password" or "cancel", so the list prints as, for
         * example, "[ann:secret1]".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void proceed(String usernameValue, String passwordValue, ArrayList<Pair<String, String>> eventList) {
            calls.add(usernameValue + ":" + passwordValue);
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }
    }

    /** The kernel's part: the form is shown; what the tab fills in is recorded. */
    private static String render(Tab tab) {
        RecordingHandler handler = new RecordingHandler();
        kernel(tab).onPasswordFormRendered(tab.getWebView(), SITE, SITE, "login", handler);
        // The loopers are idled before the recorded calls are read, so an answer the tab posts for
        // later is still counted.
        WebPages.idle();
        return handler.calls.toString();
    }

    /** The kernel's part: the form is sent; the user confirms the save dialog. */
    private static void submitAndConfirm(Tab tab, String user, String password) throws InterruptedException {
        // The previous dialog is kept so the wait ends only on a new one; on the second round the
        // earlier save dialog is still the latest.
        android.app.Dialog previous = ShadowDialog.getLatestDialog();
        kernel(tab).onPasswordFormSubmitted(tab.getWebView(), SITE, SITE, SITE + "login", user, password);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm).performClick();
        WebPages.idle();
    }

    private static TabExtensionClient kernel(Tab tab) {
        return ((BrowserTab) tab.getContent()).getExtensionClient();
    }

    @Test
    public void aConfirmedPasswordIsFilledInAndAChangedOneReplacesIt() throws InterruptedException {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        // The VIEW intent for SITE makes the main screen open it in a tab, which then is the
        // current tab.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE), main, MainActivity.class));
        WebPages.idle();
        Tab tab = TabController.INSTANCE.getCurrentTab();
        WebPages.load(tab, SITE, "Sign in");

        assertEquals("[cancel]", render(tab));
        submitAndConfirm(tab, "ann", "secret1");
        assertEquals("[ann:secret1]", render(tab));

        submitAndConfirm(tab, "ann", "secret2");
        // Same user with a new password: the dialog shown is titled with replace_account_info
        // instead of offering a fresh save.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title);
        assertEquals(main.getString(R.string.replace_account_info), title.getText().toString());
        assertEquals("[ann:secret2]", render(tab));
    }
}
