/*
 * Builds and runs a bottom-anchored share sheet over an Activity. The constructor inflates the
 * layout once, shows either the default panel or the invitation-code panel depending on a stored
 * flag, and fills a three-column grid of share targets through ShareAdapter. Two tab buttons
 * toggle apkSelected. Each target's Runnable reads that flag when it is tapped to decide whether
 * ShareHelper shares the package file or a link. If the activity is null or finishing at
 * construction, no dialog is built, so showDialog and dismissDialog do nothing and isShowing
 * returns false.
 */
package zentetro.norvitix.calmeto.main.try_;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.AppStateChecker;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.view.ShareCodeCopyDialog;
import zentetro.norvitix.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.AppPrefs;

/**
 * 分享弹出框
 */
public class ShareDialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Stays null when initView returns early. This is why every show and dismiss path checks it
     * first.
     */
    private Dialog dialog;
    private RecyclerView recyclerView;

    private TextView shareApkButton;
    private TextView shareLineButton;
    private RelativeLayout defaultLayout;
    private RelativeLayout invitationCodeLayout;
    private TextView invitationCodeText;
    private TextView invitationCodeCopyButton;
    private ImageView invitationCodeImage;
    /**
     * Created on the first tap of the code image and reused on later taps.
     */
    private ShareCodeCopyDialog invitationCodeDialog;
    /**
     * Starts true to match initView, which gives only the package-file tab the selected
     * background. The share Runnables read it at tap time, not when the item list is built, so a
     * tab switch affects later taps without rebuilding the grid.
     */
    private boolean apkSelected = true;

    /**
     * Red drawable built with 4 dp converted to pixels. Only the selected tab holds it at any
     * moment, because updateTabStyles moves it from one button to the other.
     */
    Drawable selectedBackground;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // A finishing activity can no longer show a window, so nothing is built and every field
        // stays null.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        // Must exist before the first setBackground call and before any tab click, because
        // updateTabStyles reuses this same instance.
        selectedBackground = AppStateChecker.createRoundedDrawable(Color.RED, AppStateChecker.dpToPx(activity, 4.0f));

        dialog = new Dialog(this.activity, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_share_app, null, false);
        dialog.setContentView(view);

        shareApkButton = view.findViewById(R.id.share_apk);
        // Only the package-file tab is styled here. The link tab keeps the look from the layout
        // until the first toggle.
        shareApkButton.setBackground(selectedBackground);
        shareLineButton = view.findViewById(R.id.share_line);
        invitationCodeText = view.findViewById(R.id.share_invitation_code);
        invitationCodeCopyButton = view.findViewById(R.id.share_invitation_code_copy);
        invitationCodeImage = view.findViewById(R.id.share_invitation_code_img);
        shareApkButton.setOnClickListener(this);
        shareLineButton.setOnClickListener(this);
        invitationCodeCopyButton.setOnClickListener(this);
        invitationCodeImage.setOnClickListener(this);

        defaultLayout = view.findViewById(R.id.share_default_rl);
        invitationCodeLayout = view.findViewById(R.id.share_invitation_code_rl);
        // When the stored flag is true, the invitation-code panel replaces the default one and
        // shows the stored code. The two panels are always set to opposite visibility.
        if (AppPrefs.getBoolean("mmkv_key_invitation_code_config", false)) {
            defaultLayout.setVisibility(View.GONE);
            invitationCodeLayout.setVisibility(View.VISIBLE);
            invitationCodeText.setText(AppPrefs.getString("mmkv_key_invitation_code", ""));
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            invitationCodeLayout.setVisibility(View.GONE);
        }

        // getWindow can return null, so this step is skipped in that case. Bottom gravity plus
        // full display width gives the sheet its edge-to-edge look.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // 设置dialog大小
            params.width = activity.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(params);
        }

        recyclerView = view.findViewById(R.id.share_recycler);
        // Must run after recyclerView is found above, because setupRecycler uses it directly.
        setupRecycler();
    }

    /**
     * 设置RecyclerView
     */
    private void setupRecycler() {
        // The adapter and its items are built once per dialog. The item Runnables capture this
        // ShareDialog, so they see the current apkSelected value.
        ShareAdapter adapter = new ShareAdapter(activity);
        adapter.setItems(buildShareItems());
        recyclerView.setAdapter(adapter);
        // Three columns: the six items built below fill two rows, in the order they are added.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    /**
     * 构建ShareItem
     *
     * @return 返回ShareItem列表
     */
    private List<ShareItem> buildShareItems() {
        List<ShareItem> items = new ArrayList<>();

        // The labelled targets follow one pattern: if the target package is installed, ShareHelper
        // opens the named component of that package. Otherwise a long toast fills the localized
        // not-installed template with the target's display name.
        items.add(new ShareItem(R.drawable.regular_web_icon_whatsapp,
                ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.share_app_name_whatsapp), new Runnable() {
            @Override
            public void run() {
                // WhatsApp
                if (isAppInstalled("com.whatsapp")) {
                    ShareHelper.getInstance().shareToApp(activity, "com.whatsapp",
                            "com.whatsapp.ContactPicker", apkSelected);
                } else {
                    Toast.makeText(activity, String.format(ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_not_app_installed), ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_app_name_whatsapp)), Toast.LENGTH_LONG).show();
                }
            }
        }));

        items.add(new ShareItem(R.drawable.regular_web_icon_shareit,
                ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.share_app_name_shareit), new Runnable() {
            @Override
            public void run() {
                // Shareit
                if (isAppInstalled("com.lenovo.anyshare.gps")) {
                    ShareHelper.getInstance().shareToApp(activity, "com.lenovo.anyshare.gps",
                            "com.lenovo.anyshare.activity.ExternalShareActivity", apkSelected);
                } else {
                    Toast.makeText(activity, String.format(ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_not_app_installed), ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_app_name_shareit)), Toast.LENGTH_LONG).show();
                }
            }
        }));

        items.add(new ShareItem(R.drawable.regular_web_icon_xender,
                ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.share_app_name_xender), new Runnable() {
            @Override
            public void run() {
                // Xender
                if (isAppInstalled("cn.xender")) {
                    ShareHelper.getInstance().shareToApp(activity, "cn.xender",
                            "cn.xender.ui.activity.SplashActivity", apkSelected);
                } else {
                    Toast.makeText(activity, String.format(ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_not_app_installed), ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_app_name_xender)), Toast.LENGTH_LONG).show();
                }
            }
        }));

        // This target has a fixed, unlocalized label, and it calls ShareHelper without an
        // installation check.
        items.add(new ShareItem(R.drawable.icon_bluetooth,
                "Bluetooth", new Runnable() {
            @Override
            public void run() {
                // Bluetooth
                ShareHelper.getInstance().shareToApp(activity, "com.android.bluetooth",
                        "com.android.bluetooth.opp.BluetoothOppLauncherActivity", apkSelected);
            }
        }));

        items.add(new ShareItem(R.drawable.icon_mail,
                ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.share_app_name_mail), new Runnable() {
            @Override
            public void run() {
                // Mail
                if (isAppInstalled("com.google.android.gm")) {
                    ShareHelper.getInstance().shareToApp(activity, "com.google.android.gm",
                            "com.google.android.gm.ComposeActivityGmailExternal", apkSelected);
                } else {
                    Toast.makeText(activity, String.format(ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_not_app_installed), ResourceStrings.getResourceString(
                            co.android.lib.strongswan.R.string.share_app_name_mail)), Toast.LENGTH_LONG).show();
                }
            }
        }));

        // This is the only target that closes the sheet before sharing. It then hands off to
        // ShareHelper's generic package-file or link sharing, depending on the selected tab.
        items.add(new ShareItem(R.drawable.icon_more_horiz,
                "More", new Runnable() {
            @Override
            public void run() {
                // More
                dismissDialog();
                if (apkSelected) {
                    ShareHelper.getInstance().shareApk(activity);
                } else {
                    ShareHelper helper = ShareHelper.getInstance();
                    AppStateChecker.isEnabled();
                    helper.shareLink(activity, "");
                }
            }
        }));
        return items;
    }

    /**
     * 校验APP是否安装
     */
    private boolean isAppInstalled(String packageName) {
        // getPackageInfo with flags 0 throws NameNotFoundException for an absent package.
        // packageInfo then stays null and the method returns false. Any other exception is not
        // caught here.
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 显示Dialog
     */
    public void showDialog() {
        // The isShowing check prevents a second show call on a dialog that is already visible.
        if (dialog != null && !isShowing()) {
            dialog.show();
        }
    }

    /**
     * 是否弹出
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 关闭Dialog
     */
    public void dismissDialog() {
        // Safe to call more than once: it does nothing when the dialog is already hidden or was
        // never built.
        if (dialog != null && isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Tab clicks set the flag first because updateTabStyles reads it. Ids not listed here are
        // ignored.
        switch (view.getId()) {
            case R.id.share_apk:
                apkSelected = true;
                updateTabStyles();
                break;
            case R.id.share_line:
                apkSelected = false;
                updateTabStyles();
                break;
            case R.id.share_invitation_code_copy:
                // Copies the text shown on screen rather than re-reading prefs, so what the user
                // sees is what gets copied. Empty text skips both the copy and the toast.
                String text = invitationCodeText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(text);
                    Toast.makeText(DvbApplication.getContext(), co.android.lib.strongswan.R.string.share_code_copy_success_hint, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.share_invitation_code_img:
                // Built once and reused, so repeated taps show the same dialog instance.
                if (invitationCodeDialog == null) {
                    invitationCodeDialog = new ShareCodeCopyDialog(activity);
                }
                invitationCodeDialog.show();
                break;
        }
    }

    /**
     * The selected tab gets white text on the shared red drawable. The other tab gets opaque red
     * text (#ffff0000 is ARGB) on the share_line_btn_bg resource, so the red drawable is never
     * attached to both buttons at once.
     */
    private void updateTabStyles() {
        if (apkSelected) {
            shareApkButton.setTextColor(Color.parseColor("#ffffff"));
            shareApkButton.setBackground(selectedBackground);
            shareLineButton.setTextColor(Color.parseColor("#ffff0000"));
            shareLineButton.setBackgroundResource(R.drawable.share_line_btn_bg);
        } else {
            shareLineButton.setTextColor(Color.parseColor("#ffffff"));
            shareLineButton.setBackground(selectedBackground);
            shareApkButton.setTextColor(Color.parseColor("#ffff0000"));
            shareApkButton.setBackgroundResource(R.drawable.share_line_btn_bg);
        }
    }
}
