/*
 * Takes a link, typed in or passed in, and asks DownloadFacade whether it can be downloaded.
 * Depending on the answer it starts the download, hands a magnet link to MagnetLauncher, or shows
 * a not-supported message. A text watcher keeps the add button's clickable state, its colour and
 * the link field in step with the input. Pressing add disables the button and swaps the
 * description text while the check runs. handleAddResult then receives the reported MIME type and
 * picks one of the three outcomes.
 */
package zentetro.norvitix.calmeto.main.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.common.unit.AnalyticsLogger;
import com.common.unit.MagnetLauncher;
import com.google.android.material.textfield.TextInputEditText;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;

import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.MainHandler;

public class NewTaskDialog extends DialogFragment {
    /**
     * Set through setLink before the view is created so the field opens prefilled. After that, the
     * watcher overwrites it on each edit and sets it to null when the field is empty.
     */
    private String link;
    private TextView addButton;
    private TextInputEditText editText;
    private TextView desText;

    public void setLink(String link) {
        this.link = link;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_new_task, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView cancelButton = view.findViewById(R.id.new_task_cancel);
        ImageView clearLink = view.findViewById(R.id.clear_link);
        addButton = view.findViewById(R.id.new_task_add);
        desText = view.findViewById(R.id.new_task_des);
        editText = view.findViewById(R.id.new_task_edit_filed);
        // A prefilled link shows the add button in its active colour. Without one, the button
        // keeps whatever state the layout gives it until the text first changes.
        if (link != null) {
            editText.setText(link);
            addButton.setTextColor(0xFFFF6D00);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text makes add unclickable and gives it the dimmed colour; any text
                // re-enables it. Clearing the field through onClearClicked also lands here, so the
                // clear icon disables add as well.
                if (null == s || s.length() == 0) {
                    addButton.setClickable(false);
                    addButton.setTextColor(0x61000000);
                    link = null;
                } else {
                    addButton.setClickable(true);
                    addButton.setTextColor(0xFFFF6D00);
                    link = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelButton.setOnClickListener(this::onCancelClicked);
        clearLink.setOnClickListener(this::onClearClicked);
        addButton.setOnClickListener(this::onAddClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onClearClicked(View v) {
        editText.setText("");
    }

    /**
     * Reads the field directly rather than the link field. The guard covers a tap that arrives
     * while the field is empty.
     */
    private void onAddClicked(View v) {
        Editable text = editText.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        // The button stays unclickable while the check is pending, so repeated taps start no
        // further checks. After a rejection it stays disabled until the text is edited again.
        addButton.setClickable(false);
        addButton.setTextColor(0x61000000);
        String url = editText.getText().toString();
        desText.setText(co.android.lib.strongswan.R.string.new_task_des_2);
        // handleAddResult runs with this same url once the check reports a MIME type for it.
        DownloadFacade.getInstance().checkUrlSupported(url, mimeType -> handleAddResult(url, mimeType));

    }

    /**
     * Returns Unit so it can serve as the Kotlin callback; every path returns null.
     */
    private Unit handleAddResult(String url, String mimeType) {
        // An empty MIME type takes the rejection path. A url starting with "magnet:?" is then
        // opened externally, and anything else is logged and reported as not supported.
        if (mimeType.equals("")) {
            if (url != null && url.startsWith("magnet:?")) {
                FragmentActivity activity = getActivity();
                // Without an activity there is nothing to launch from, so the dialog is left open.
                if (activity == null) return null;
                try {
                    MagnetLauncher.openUri(activity, Uri.parse(url), "copy");
                    dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
            AnalyticsLogger.logEventWithParam("dl_download_manual_add_fail", "link", url);
            MainHandler.getInstance().post(() -> showNotSupported());
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("link", url);
            params.put("type", "regular");
            AnalyticsLogger.logEventWithParams("dl_download_manual_add_success", params);
            // The reported MIME type travels with the url into the download request, and the
            // dialog closes right after the download starts.
            DownloadParam param = new DownloadParam()
                    .setSource("manual")
                    .setSrcUrl("")
                    .setUrl(url)
                    .setMimeType(mimeType);
            DownloadFacade.getInstance().startDownload(param, 0);
            dismiss();
        }
        return null;
    }

    /**
     * Puts back the first description text, which replaces the one shown during the check, and
     * shows a long toast using the application context.
     */
    private void showNotSupported() {
        if (desText != null) {
            desText.setText(co.android.lib.strongswan.R.string.new_task_des);
        }
        Toast.makeText(AppContextHolder.getContext(), AppContextHolder.getContext().getString(co.android.lib.strongswan.R.string.new_task_toast_not_supported), Toast.LENGTH_LONG).show();
    }
}
