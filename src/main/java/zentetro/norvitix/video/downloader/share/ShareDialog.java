/*
 * A dialog with copy-link, more and cancel buttons for a ShareInfo. Copy link puts the share URL
 * on the clipboard, shows a toast and logs an analytics event. More asks the ShareInfo to prepare
 * an image file path. When that path arrives, it stores the path, builds an image or text share
 * Intent and shows a SharePopup 100 ms later. Every click closes this dialog right away, before
 * any asynchronous preparation finishes. Showing the dialog logs its own analytics event.
 */
package zentetro.norvitix.video.downloader.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.BaseDialog;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private TextView copyLinkBtn, moreBtn, cancelBtn;
    private ShareInfo shareInfo;
    /**
     * This context is cast to Activity in the constructor and again when the popup is built, so it
     * must be an Activity.
     */
    private Context mContext;

    @Override
    public void fillContainer(ViewGroup containerView) {
        // With a non-null root, the layout is attached and the container itself is returned, so
        // the lookups below search the container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.share_dialog, containerView);

        copyLinkBtn = view.findViewById(R.id.share_copy_link);
        moreBtn = view.findViewById(R.id.share_more);
        cancelBtn = view.findViewById(R.id.share_pop_btn);

        copyLinkBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * The stream extra is used only when the image path converts to a Uri and the type is 1001 or
     * 1006. For example, type 1002 with a valid path still produces a text share.
     */
    private static Intent buildShareIntent(ShareInfo shareInfo) {
        Intent sendIntent = new Intent();
        String stringExtra = shareInfo.getImagePath();
        Uri uri = BrowserHelper.INSTANCE.toFileUri(stringExtra);
        if (uri == null || (shareInfo.getType() != 1001 && shareInfo.getType() != 1006)) {
            sendIntent.removeExtra(Intent.EXTRA_STREAM);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(shareInfo.getUrl())) {
                sb.append(shareInfo.getTitle());
                try {
                    String title = sb.toString();
                    if (!title.endsWith("#Speed#")) {
                        sb.append("#Speed#");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(shareInfo.getDescription())) {
                sb.append(shareInfo.getDescription());
            }
            if (!TextUtils.isEmpty(shareInfo.getUrl())) {
                sb.append(" " + shareInfo.getUrl());
            }
            try {
                // URL decoding turns '+' into a space. A malformed '%' escape throws, and then
                // the undecoded text is set instead.
                sendIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(sb.toString(), "UTF-8"));
                // The same text also goes into "sms_body", which SMS apps read.
                sendIntent.putExtra("sms_body", URLDecoder.decode(sb.toString(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
                sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                sendIntent.putExtra("sms_body", sb.toString());
            }
            sendIntent.setType("text/plain");
        } else {
            // Add the image path to the Intent
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/*");
        }
        return sendIntent;
    }

    @Override
    public void onClick(View v) {
        // This copies the raw share URL, with no title or decoding.
        if (v.getId() == R.id.share_copy_link) {
            HashMap<String, String> simpleAnalytics = new HashMap<String, String>();
            ClipboardManager clp = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clp != null) {
                clp.setPrimaryClip(ClipData.newPlainText(null, shareInfo.getUrl()));
            }
            ToastUtils.showMessageRes(mContext, R.string.copy_link_toast);
            simpleAnalytics.put("arrt", "copylink");
            AnalyticsProxy.onEvent(mContext, "sdj_shareboard", simpleAnalytics);
        } else if (v.getId() != R.id.share_pop_btn) {
            Function1<String, Unit> function1 = new Function1<String, Unit>() {
                @Override
                public Unit invoke(String filePath) {
                    // On failure the path may be "", and it is stored the same way as a real path.
                    shareInfo.setImagePath(filePath);
                    // The path is also kept in the static ShareState.filePath, besides on
                    // shareInfo.
                    ShareState.filePath = filePath;
                    if (v.getId() == R.id.share_more) {
                        Intent intent = ShareDialog.buildShareIntent(shareInfo);
                        // The popup gets no fragment, and tapping its stub view dismisses it.
                        final SharePopup popup = new SharePopup((Activity) mContext, intent, null);
                        popup.setDismissable(true);
                        // The popup is shown 100 ms after the callback through BusyManager, not
                        // synchronously.
                        BusyManager.INSTANCE.postRunnableDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                ShareDialog.showSharePopup(popup);
                            }
                        }, 100L);

                    }
                    return null;
                }
            };
            shareInfo.prepareShareContent(function1);
        }
        // This runs right after the request is made, so the dialog is gone before the callback or
        // popup arrives.
        dismiss(false);
    }

    /**
     * The context must be an Activity, because of this cast.
     */
    public ShareDialog(Context context, ShareInfo info) {
        super((Activity)context);
        this.shareInfo = info;
        this.mContext = context;
    }

    /**
     * Logged under the same event name as copy link, told apart by the "action" key.
     */
    @Override
    public boolean show() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "show");
        AnalyticsProxy.onEvent(mContext, "sdj_shareboard", hashMap);
        return super.show();
    }

    private static void showSharePopup(SharePopup sharePopup) {
        sharePopup.show();
    }
}
