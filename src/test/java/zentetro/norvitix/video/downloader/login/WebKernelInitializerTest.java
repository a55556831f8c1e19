package zentetro.norvitix.video.downloader.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import com.sysatro.async.BusyManager;
import com.tx.webkit.extension.WebViewExtensionClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.R;

/** Saved site passwords: a submitted sign-in form is saved on confirm and filled in on the next visit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebKernelInitializerTest {

    private static final class RecordingHandler implements WebViewExtensionClient.PasswordFormHandler {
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

    private void submitAndConfirm(Activity activity, String realm, String user, String password) throws InterruptedException {
        android.app.Dialog previous = ShadowDialog.getLatestDialog();
        WebKernelInitializer.INSTANCE.saveAccount(activity, realm, realm, realm + "login", user, password);
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog() == previous && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.custom_dialog_confirm).performClick();
    }

    @Test
    public void aConfirmedPasswordIsFilledInAndAChangedOneReplacesIt() throws InterruptedException {
        BusyManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebKernelInitializer.INSTANCE.init(RuntimeEnvironment.getApplication());
        WebKernelInitializer.INSTANCE.clearAccounts();

        RecordingHandler unknown = new RecordingHandler();
        WebKernelInitializer.INSTANCE.proceedWithCredentials("https://mail.example/", unknown);

        submitAndConfirm(activity, "https://mail.example/", "ann", "secret1");
        RecordingHandler saved = new RecordingHandler();
        WebKernelInitializer.INSTANCE.proceedWithCredentials("https://mail.example/", saved);

        submitAndConfirm(activity, "https://mail.example/", "ann", "secret2");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title);
        RecordingHandler replaced = new RecordingHandler();
        WebKernelInitializer.INSTANCE.proceedWithCredentials("https://mail.example/", replaced);

        assertEquals("[cancel]", unknown.calls.toString());
        assertEquals("[ann:secret1]", saved.calls.toString());
        assertEquals(activity.getString(R.string.replace_account_info), title.getText().toString());
        assertEquals("[ann:secret2]", replaced.calls.toString());
    }
}
