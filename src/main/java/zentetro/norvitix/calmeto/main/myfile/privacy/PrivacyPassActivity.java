package zentetro.norvitix.calmeto.main.myfile.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.calmeto.main.language.CredentialFile;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.view.password.ForgotPasswordDialog;
import zentetro.norvitix.calmeto.main.view.password.PasswordView;
import zentetro.norvitix.video.downloader.R;

/**
 * The private folder's PIN screen. With a PIN set it asks for it and opens the folder only when the
 * four digits match; with none set, or when asked to change it, it takes a new PIN twice and keeps
 * it (CredentialFile). Opened from the folder itself (change, or the lock on return) it goes back
 * there by finishing.
 */
public class PrivacyPassActivity extends BaseActivity {

    private static final String EXTRA_CHANGE = "change_password";
    private static final String EXTRA_FROM_LIST = "from_privacy_list";

    private PasswordView passwordView;
    private TextView hintText;
    private boolean setting;
    private String firstEntry;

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
        setting = getIntent().getBooleanExtra(EXTRA_CHANGE, false) || TextUtils.isEmpty(CredentialFile.getPassword());
        hintText.setText(setting ? R.string.privacy_pass_new : R.string.privacy_pass_enter);
        View forgot = findViewById(R.id.privacy_pass_forgot);
        forgot.setVisibility(setting ? View.GONE : View.VISIBLE);
        forgot.setOnClickListener(v -> new ForgotPasswordDialog(this).show());
        passwordView.setPassClickListener(this::onPasswordFinish);
    }

    private void onPasswordFinish(String key) {
        if (!setting) {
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
            openFolder();
        } else {
            firstEntry = null;
            hintText.setText(R.string.privacy_pass_new);
            wrong();
        }
    }

    private void wrong() {
        passwordView.showWrongPassword();
        passwordView.clearPasswordDelayed();
    }

    private void openFolder() {
        if (!getIntent().getBooleanExtra(EXTRA_FROM_LIST, false)) {
            startActivity(new Intent(this, PrivacyFileActivity.class));
        }
        finish();
    }
}
