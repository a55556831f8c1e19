/*
 * Shows the update prompt. The constructor inflates the layout at full width, blocks outside-touch
 * cancel and wires the update and close buttons. bindVersionInfo must run before any click or back
 * press that reads versionInfo; it sets the text and applies the cancel rules for the update type.
 * The update button opens the app's store page, falling back to gp_url in any viewer. Type 2 keeps
 * the dialog open and closes MainActivity on back.
 */
package zentetro.norvitix.calmeto.main.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.android.lib.strongswan.R;

import zentetro.norvitix.video.downloader.MainActivity;

public class UpdateDialog extends AppCompatDialog implements View.OnClickListener{

    private Context mContext;
    private NewVersionInfo versionInfo;
    private ConstraintLayout topLayout;
    private ImageView closeButton;
    private TextView titleText;
    private TextView descriptionText;

    public UpdateDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(zentetro.norvitix.video.downloader.R.layout.update_dialog_layout);
        mContext = context;
        setCanceledOnTouchOutside(false);
        // getWindow can be null, so the layout is set only when a window exists. Full width and
        // wrapped height make the prompt span the screen.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleText = findViewById(zentetro.norvitix.video.downloader.R.id.update_title);
        descriptionText = findViewById(zentetro.norvitix.video.downloader.R.id.update_description);
        Button btn = (Button) findViewById(zentetro.norvitix.video.downloader.R.id.update_btn);
        closeButton = findViewById(zentetro.norvitix.video.downloader.R.id.update_close_btn);
        topLayout = findViewById(zentetro.norvitix.video.downloader.R.id.top_layout);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    public UpdateDialog bindVersionInfo(NewVersionInfo info) {
        this.versionInfo = info;
        // A missing or empty title keeps the title from the layout.
        if (info.getTitle() != null && !info.getTitle().isEmpty()) {
            titleText.setText(info.getTitle());
        }
        // The localized default is used when the config has no description.
        String desc = getContext().getResources().getString(R.string.a_new_version_is_available);
        if (info.getDescription() != null && !info.getDescription().isEmpty()) {
            desc = info.getDescription();
        }
        descriptionText.setText(desc);
        // Type 1 can be dismissed by back or the close button. Type 2 allows neither. Any other
        // type allows back only, with the close button hidden.
        if (info.getUpdateType() == 1) {
            // updating mode : 1 on
            setCancelable(true);
            closeButton.setVisibility(View.VISIBLE);
        } else if (info.getUpdateType() == 2) {
            // updating mode : 2 force
            setCancelable(false);
            closeButton.setVisibility(View.GONE);
        } else {
            // updating mode : other off
            setCancelable(true);
            closeButton.setVisibility(View.GONE);
        }
        return this;
    }

    private void openStore(Context mContext) {
        String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
        String url = "market://details?id=" + appPackageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits the intent to the store app, so when that app is absent startActivity
        // throws ActivityNotFoundException and the web fallback runs. NEW_TASK is set because
        // mContext need not be an Activity.
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String gpUrl = versionInfo.getGpUrl();
            // Uri.parse returns non-null for any non-null string, so the fallback is skipped only
            // when gp_url is absent.
            Uri webUri = gpUrl == null ? null : Uri.parse(gpUrl);
            if (webUri == null) {
                return;
            }
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failure here, or any other exception from the first launch, is dropped without
            // feedback.
            try {
                mContext.startActivity(webIntent);
            } catch (ActivityNotFoundException ex) {
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == zentetro.norvitix.video.downloader.R.id.update_btn) {
            openStore(mContext);
            // For a forced update the dialog stays up after launching the store, so the user
            // returns to the same prompt.
            if (versionInfo.getUpdateType() != 2) {
                dismiss();
            }
        } else if (v.getId() == zentetro.norvitix.video.downloader.R.id.update_close_btn) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With a forced update hosted by MainActivity, back closes that activity. For other hosts
        // the call goes to the dialog's default handling, which does nothing under type 2 because
        // the dialog was made non-cancelable.
        if (versionInfo != null && versionInfo.getUpdateType() == 2 && mContext instanceof MainActivity) {
            ((MainActivity) mContext).finish();
        } else {
            super.onBackPressed();
        }
    }

}
