/*
 * Shows a bottom action-sheet dialog that lists one group of setting choices and reports the
 * picked choice when the dialog closes. The groups are max download number 1–5, play quality
 * 480/720/1080, or notifications on/off. The caller builds it with an Activity, optionally sets a
 * title, calls one setup method to fill the RecyclerView, registers an OnSelectListener and calls
 * showDialog; these setters return this, so the calls chain. Each setup method reads the stored
 * preference to mark the current choice. A tap stores the choice in selectedOption and dismisses,
 * which runs onDismiss and passes that option to the listener.
 */
package zentetro.norvitix.calmeto.main.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.SharedPrefsUtil;

/**
 * All views are built once in the constructor; if the Activity passed in is null, every view field
 * stays null and the title, setup, show and dismiss methods do nothing, while isShowing returns
 * false.
 */
public class SettingDialog implements DialogInterface.OnDismissListener{
    private Dialog dialog;
    private RecyclerView recyclerView;
    private TextView titleView;
    private Activity activity;
    /**
     * Null until the user taps an option; it is set before dismissDialog so that onDismiss can
     * read it.
     */
    private SettingOption selectedOption;
    OnSelectListener listener;


    public  SettingDialog(Activity activity) {
        this.activity = activity;
        setupDialog(activity);
    }

    private void setupDialog(Activity activity) {
        if(activity==null){
            return;
        }
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_setting, null);
        titleView = view.findViewById(R.id.dialog_title_tv);
        recyclerView = view.findViewById(R.id.setting_recycler);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the window to the screen bottom and stretches it to the full display width
            // in pixels, e.g. 1080 on a 1080-pixel-wide screen.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = activity.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(params);
        }
        // Any dismissal, including the one that follows a tap, reaches onDismiss below, which is
        // where the listener fires.
        dialog.setOnDismissListener(this);
    }

    public SettingDialog setTitle(String title) {
        if (titleView != null) titleView.setText(title);
        return this;
    }
    public SettingDialog setupMaxDownloadOptions() {
        if (recyclerView == null || activity == null) {
        } else {
            // The same list instance goes to the adapter and to the callback, so the index the
            // adapter reports maps straight to the matching option.
            final List<SettingOption> options = buildMaxDownloadOptions();
             SettingAdapter adapter = new SettingAdapter(activity)
                    .setOnOptionSelectedListener(new SettingAdapter.OnItemSelectedListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            selectedOption = options.get(index);
                            dismissDialog();
                        }
                    });
             adapter.setOptions(options);
             // The adapter gets the same preference key that buildMaxDownloadOptions reads from.
             adapter.setSettingKey("KEY_SETTING_MAX_DOWNLOAD_NUM");
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        return this;
    }
    public SettingDialog setupPlayQualityOptions() {
        if (recyclerView == null || activity == null) {
        } else {
            // Built from the stored quality, so the adapter receives the options with the current
            // one already marked.
            final List<SettingOption> options = buildPlayQualityOptions();
            SettingAdapter adapter = new SettingAdapter(activity)
                    .setOnOptionSelectedListener(new SettingAdapter.OnItemSelectedListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            selectedOption = options.get(index);
                            dismissDialog();
                        }
                    });
            adapter.setOptions(options);
            adapter.setSettingKey("KEY_SETTING_PLAY_QUALITY");
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        return this;
    }
    public SettingDialog setupNotifyOptions() {
        if (recyclerView == null || activity == null) {
        } else {
            final List<SettingOption> options = buildNotifyOptions();
            SettingAdapter adapter = new SettingAdapter(activity)
                    .setOnOptionSelectedListener(new SettingAdapter.OnItemSelectedListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            selectedOption = options.get(index);
                            dismissDialog();
                        }
                    });
            // The key matches the preference read in buildNotifyOptions.
            adapter.setOptions(options);
            adapter.setSettingKey("KEY_SETTING_NOTIFY");
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }
        return this;
    }
    private List<SettingOption> buildMaxDownloadOptions() {
        List<SettingOption> list = new ArrayList<>();
        // Falls back to 3 when nothing is stored; the value is cast to Integer, so the key must
        // hold an int, and a stored value outside 1..5 leaves no option marked.
        int i = (Integer) SharedPrefsUtil.getDownData(activity, "KEY_SETTING_MAX_DOWNLOAD_NUM", 3);
        list.add(new SettingOption("1",1,i == 1));
        list.add(new SettingOption("2",2, i == 2));
        list.add(new SettingOption("3",3, i == 3));
        list.add(new SettingOption("4",4, i == 4));
        list.add(new SettingOption("5",5, i == 5));
        return list;
    }
    private List<SettingOption> buildPlayQualityOptions() {
        List<SettingOption> list = new ArrayList<>();
        // Defaults to 720, so with nothing stored 720P is marked; a stored value such as 360 marks
        // none of the three.
        int i = (Integer) SharedPrefsUtil.getDownData(activity, "KEY_SETTING_PLAY_QUALITY", 720);
        list.add(new SettingOption("480P", 480,i == 480));
        list.add(new SettingOption("720P", 720,i == 720));
        list.add(new SettingOption("1080P", 1080,i == 1080));
        return list;
    }
    private List<SettingOption> buildNotifyOptions() {
        List<SettingOption> list = new ArrayList<>();
        int i = (Integer) SharedPrefsUtil.getDownData(activity, "KEY_SETTING_NOTIFY", 1);
        // The on option is marked for any value except 2, so the default 1, or even 0, shows
        // notifications on; the two flags are complements, so exactly one option is always marked.
        list.add(new SettingOption(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.notify_on), "1",1, i != 2));
        list.add(new SettingOption( ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.notify_off),"2",2, i == 2));
        return list;
    }

    public void showDialog() {
        // The isShowing check keeps a second call from showing the dialog again while it is
        // already visible.
        if (dialog != null && !isShowing()) {
            dialog.show();
        }
    }
    public void dismissDialog() {
        // Dismissing here triggers onDismiss, so the listener fires right after an option tap.
        if (dialog != null && isShowing()) dialog.dismiss();
    }
    public boolean isShowing() {
        if (dialog != null) return dialog.isShowing();
        return false;
    }
    public SettingDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) listener.onSelect(selectedOption);
    }

    /**
     * Implemented by the caller to receive the chosen option after the dialog has closed.
     */
    public interface OnSelectListener {
        void onSelect(SettingOption option);
    }
}
