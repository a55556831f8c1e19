package zentetro.norvitix.calmeto.main.myfile.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.unit.net.DefaultRequestCallback;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.language.CredentialFile;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.view.password.ForgotPasswordDialog;
import zentetro.norvitix.calmeto.main.view.password.PasswordView;
import zentetro.norvitix.video.downloader.R;

/**
 * The private folder's PIN screen. With a PIN set it asks for it and opens the folder only when the
 * four digits match; with none set, or when asked to change it, it takes a new PIN twice, keeps it
 * (CredentialFile) and binds an email to it, registered with the backend (HttpApi.register), to which
 * "Forgot" has the PIN sent (HttpApi.findPassword). Opened from the folder itself (change, or the
 * lock on return) it goes back there by finishing.
 */
public class PrivacyPassActivity extends BaseActivity {

    private static final String EXTRA_CHANGE = "change_password";
    private static final String EXTRA_FROM_LIST = "from_privacy_list";

    private PasswordView passwordView;
    private TextView hintText;
    private boolean setting;
    private String firstEntry;
    private EditText emailEdit;

    /**
     * @param change   take a new PIN even when one is set
     * @param fromList opened by the private folder's screen, which is still open behind it
     */
    public static Intent createIntent(Context context, boolean change, boolean fromList) {
        return new Intent(context, PrivacyPassActivity.class)
                .putExtra(EXTRA_CHANGE, change)
                .putExtra(EXTRA_FROM_LIST, fromList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_pass);
        hintText = findViewById(R.id.privacy_pass_hint);
        passwordView = findViewById(R.id.privacy_pass_view);
        // A null or empty stored PIN counts as none.
        setting = getIntent().getBooleanExtra(EXTRA_CHANGE, false) || TextUtils.isEmpty(CredentialFile.getPassword());
        hintText.setText(setting ? R.string.privacy_pass_new : R.string.privacy_pass_enter);
        View forgot = findViewById(R.id.privacy_pass_forgot);
        // Forgot only shows when an existing PIN is asked for.
        forgot.setVisibility(setting ? View.GONE : View.VISIBLE);
        forgot.setOnClickListener(v -> {
            ForgotPasswordDialog dialog = new ForgotPasswordDialog(this);
            // The email is read when the dialog confirms, and open is false, so this screen stays
            // after the reply.
            dialog.setListener(() -> HttpApi.findPassword(CredentialFile.getEmail(),
                    new Reply(getString(R.string.privacy_pass_sent, CredentialFile.getEmail()), false)));
            dialog.show();
        });
        passwordView.setPassClickListener(this::onPasswordFinish);
        emailEdit = findViewById(R.id.privacy_pass_email);
        emailEdit.setText(CredentialFile.getEmail());
        findViewById(R.id.privacy_pass_email_ok).setOnClickListener(v -> bindEmail());
    }

    private void onPasswordFinish(String key) {
        if (!setting) {
            // Only an exact match opens the folder.
            if (key.equals(CredentialFile.getPassword())) {
                openFolder();
            } else {
                wrong();
            }
        } else if (firstEntry == null) {
            firstEntry = key;
            hintText.setText(R.string.privacy_pass_again);
            passwordView.clearPasswordDelayed();
        } else if (firstEntry.equals(key) && CredentialFile.write(key)) {
            hintText.setText(R.string.privacy_pass_email);
            passwordView.setVisibility(View.GONE);
            findViewById(R.id.privacy_pass_email_layout).setVisibility(View.VISIBLE);
        } else {
            // A mismatch drops the first entry, so both must be typed again.
            firstEntry = null;
            hintText.setText(R.string.privacy_pass_new);
            wrong();
        }
    }

    private void wrong() {
        passwordView.showWrongPassword();
        passwordView.clearPasswordDelayed();
    }

    /** The email goes after the PIN in the credential file and is registered with the PIN; the folder opens on the reply. */
    private void bindEmail() {
        // Only trimmed; an empty box does nothing and leaves the button enabled.
        String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // Bound once: a second tap would append the email again.
        findViewById(R.id.privacy_pass_email_ok).setEnabled(false);
        // Written before the request, so it stays in the file whatever the backend replies.
        CredentialFile.appendLine(email);
        // No success text, so success shows no toast, and the folder opens on failure too.
        HttpApi.register(email, new Reply(null, true));
    }

    /** A backend reply: shown as a toast (the given text on success, the server's message on failure), then the folder opens if asked. */
    private class Reply extends DefaultRequestCallback {
        private final String success;
        private final boolean open;

        Reply(String success, boolean open) {
            this.success = success;
            this.open = open;
        }

        @Override
        public void onResponse(String body) {
            // Replies are moved to the UI thread before the toast or activity start, whichever
            // thread they arrive on.
            runOnUiThread(() -> done(success));
        }

        @Override
        public void onFailure(int code, String msg) {
            // The server's message is shown; a null message shows no toast.
            runOnUiThread(() -> done(msg));
        }

        private void done(String text) {
            if (text != null) {
                Toast.makeText(PrivacyPassActivity.this, text, Toast.LENGTH_SHORT).show();
            }
            if (open) {
                openFolder();
            }
        }
    }

    private void openFolder() {
        // From the list, the folder screen is already behind, so finishing returns to it; starting
        // it again would stack a second one.
        if (!getIntent().getBooleanExtra(EXTRA_FROM_LIST, false)) {
            startActivity(new Intent(this, PrivacyFileActivity.class));
        }
        finish();
    }
}
