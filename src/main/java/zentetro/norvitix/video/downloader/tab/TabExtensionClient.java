/*
 * Receives extension callbacks from the web engine for one tab's WebView and routes each to where
 * it is handled. Touch, tap, image and top or bottom bar events go to single listeners held by
 * this client and are dropped when none is set. Media player, selection, paint and
 * add-to-homescreen events are relayed to every client in TabController's shared list, but only
 * while this client's tab is the current tab, so events from background tabs are not relayed. Page
 * meta descriptions are stored, password forms and submissions go to WebKernelInitializer,
 * save-login prompts open a confirmation dialog, and video sharing builds a request through
 * ShareManager.
 */
package zentetro.norvitix.video.downloader.tab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tx.webkit.WebView;
import com.tx.webkit.extension.WebViewExtensionClient;
import com.tx.webkit.extension.WebviewResultHandler;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.login.WebKernelInitializer;
import zentetro.norvitix.video.downloader.share.ShareManager;
import zentetro.norvitix.video.downloader.ui.CustomDialog;
import zentetro.norvitix.video.logging.ScreenUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class TabExtensionClient  extends WebViewExtensionClient {
    /**
     * Each of these listeners is optional. The callbacks below check for null and do nothing when
     * the listener is unset.
     */
    private GestureListener touchListener;
    private TapListener tapListener;
    private ImageQueryCallback imageListener;
    private TopControlsListener controlsListener;
    /**
     * The tab this client serves. It is compared by reference with TabController's current tab to
     * gate relays, and it supplies the context, title and url for dialogs and sharing.
     */
    private final Tab tab;
    private final BrowserTab node;
    /**
     * Latest page description, written by onUpdateMeta from a description meta tag or by
     * setDescription.
     */
    private String description;


    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setTouchListener(GestureListener touchListener) {
        this.touchListener = touchListener;
    }


    public final void setImageListener(ImageQueryCallback imageListener) {
        this.imageListener = imageListener;
    }


    public final void setControlsListener(TopControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    @Override
    public void onAckedTouchEvent(WebView webView, int type, float x, float y, int id) {
        // Copied to a local so that the null check and the call use the same reference.
        GestureListener listener = this.touchListener;
        if (listener != null) {
            listener.onTouch(type, x, y, id);
        }

    }

    @Override
    public void onSingleTap(WebView webView, boolean asConsumed) {
        TapListener listener = this.tapListener;
        if (listener != null) {
            listener.onSingleTap2(webView, asConsumed);
        }

    }



    @Override
    public void onSingleTapImageNodeUnConsumed(WebView webView, String imgUrl) {
        // Relayed only when this tab is the one TabController reports as current. Each registered
        // client then receives the tapped image url.
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onSingleTapImageNodeUnConsumed(webView, imgUrl);
            }
        }
    }

    @Override
    public void onAsyncQueryImages(WebView webView, String[] ids) {
        ImageQueryCallback listener = this.imageListener;
        if (listener != null) {
            listener.onAsyncQueryImages(webView, ids);
        }
    }

    @Override
    public void onAsyncGetImageDataForUrl(WebView webView, String url, byte[] data) {

        ImageQueryCallback listener = this.imageListener;
        if (listener != null) {
            listener.onAsyncGetImageDataForUrl(webView, url, data);
        }

    }

    @Override
    public void onTopControlsChanged(WebView webView, float offsetY, float contentOffsetY) {
        // Unlike the other relays, this broadcast runs only when a controls listener is set. With
        // none set, the shared clients are not told about the change either.
        TopControlsListener listener = this.controlsListener;
        if (listener != null) {
            listener.onTopControlsChanged(webView, offsetY, contentOffsetY);
            Tab currentTab = TabController.INSTANCE.getCurrentTab();
            if (tab == currentTab) {
                for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                    client.onTopControlsChanged(webView, offsetY, contentOffsetY);
                }
            }
        }

    }

    @Override
    public void onBottomBarChanaged(WebView webView, float offsetY, float contentOffsetY) {
        // Bottom bar changes reach only the local listener, never the shared clients.
        TopControlsListener listener = this.controlsListener;
        if (listener != null) {
            listener.onBottomBarChanged(webView, offsetY, contentOffsetY);
        }
    }

    @Override
    public boolean onMediaPlayerShouldOverrideStart(WebView webView, int id) {
        Tab ownTab = this.tab;
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        // Every client is asked, since |= does not short-circuit, and the result is true if any
        // client wants to override the start. The result is false when this tab is not current or
        // the client list is empty.
        boolean overridden = false;
        if (ownTab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                overridden |= client.onMediaPlayerShouldOverrideStart(webView, id);
            }
        }
        return overridden;
    }

    @Override
    public void onMediaPlayerStartPlay(WebView webView, int id, String title, boolean flag) {
        // Compares with equals through Intrinsics.areEqual, which also accepts a null current tab,
        // where the other relays compare references.
        if (Intrinsics.areEqual(tab, TabController.INSTANCE.getCurrentTab())) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onMediaPlayerStartPlay(webView, id, title, flag);
            }
        }

    }

    @Override
    public void onMediaPlayerRelease(WebView webView, int id) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onMediaPlayerRelease(webView, id);
            }
        }
    }

    @Override
    public void onMediaPlayerSetBrightness(WebView webView, int id, double brightness) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onMediaPlayerSetBrightness(webView, id, brightness);
            }
        }
    }

    @Override
    public void onMediaPlayerSetVolume(WebView webView, int id, double volume) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onMediaPlayerSetVolume(webView, id, volume);
            }
        }
    }

    @Override
    public void onShowAddToHomescreenDialog(WebView webView, String title, String url) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onShowAddToHomescreenDialog(webView, title, url);
            }
        }

    }

    @Override
    public void onAddHomescreenIcon(WebView webView, Bitmap icon) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onAddHomescreenIcon(webView, icon);
            }
        }
    }

    @Override
    public void onMediaPlayerEnterFullscreen(WebView webView, int id) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onMediaPlayerEnterFullscreen(webView, id);
            }
        }

    }

    @Override
    public void onMediaPlayerExitFullscreen(WebView webView, int id) {
        if (tab == TabController.INSTANCE.getCurrentTab()) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onMediaPlayerExitFullscreen(webView, id);
            }
        }
    }

    @Override
    public void onPageDistillable(WebView webView, boolean getContentExtraction, boolean disviewable) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onPageDistillable(webView, getContentExtraction, disviewable);
            }
        }
    }

    @Override
    public boolean showSelectionMenu(WebView webView, Rect rect, String content) {

        Tab ownTab = this.tab;
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        // Uses the same any-of rule as media start: true if at least one client shows a menu, and
        // false when this tab is not current.
        boolean shown = false;
        if (ownTab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                shown |= client.showSelectionMenu(webView, rect, content);
            }
        }
        return shown;
    }

    @Override
    public void hideSelectionMenu(WebView webView) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.hideSelectionMenu(webView);
            }
        }

    }

    @Override
    public void onSelectionChanged(WebView webView, String content) {
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (tab == currentTab) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onSelectionChanged(webView, content);
            }
        }
    }

    @Override
    public void onContentsPaint(WebView webView, boolean resize, boolean recreateUI, boolean navigationEntryCommited) {
        if (TabController.INSTANCE.isCurrentTab(tab)) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.onContentsPaint(webView, resize, recreateUI, navigationEntryCommited);
            }
        }
    }

    @Override
    public void clearSelection(WebView webView) {
        if (TabController.INSTANCE.isCurrentTab(tab)) {
            for (WebViewExtensionClient client : TabController.INSTANCE.getWebViewExtensionClients()) {
                client.clearSelection(webView);
            }
        }
    }

    @Override
    public void onUpdateMeta(WebView webView, String name, String content) {
        // A null meta name becomes "" so the comparison never sees null. The match ignores case,
        // so "Description" or "DESCRIPTION" also stores the content, which may itself be null.
        String metaName = name != null ? name : "";
        if (StringsKt.equals("description", metaName, true)) {
            this.description = content;
        }

    }

    @Override
    public boolean onPasswordFormRendered(WebView webView, String url, String action, String element, PasswordFormHandler handler) {
        // Credentials are passed on only for a non-empty url with a handler. The method returns
        // true in every case.
        if (!TextUtils.isEmpty(url) && handler != null) {
            WebKernelInitializer initializer = WebKernelInitializer.INSTANCE;
            // This only restates the isEmpty check above, which already ruled out a null url.
            Intrinsics.checkNotNull(url);
            initializer.proceedWithCredentials(url, handler);
        }

        return true;
    }

    @Override
    public boolean onPasswordFormSubmitted(WebView webView, String url, String name, String id, String description, String image) {
        // The account is saved only when the tab has a context, and true is returned whether or
        // not it was saved.
        Context context = this.tab.getContext();
        if (context != null) {
            WebKernelInitializer.INSTANCE.saveAccount(context, url, name, id, description, image);
        }
        return true;
    }

    @Override
    public boolean onSaveLoginPassword(WebView webView, WebviewResultHandler handler, String name, boolean update) {
        // The context is wrapped in a Ref so it can be passed to ConfirmDialogAction together with
        // the update flag and the handler.
        Ref.ObjectRef<Context> contextRef = new Ref.ObjectRef<>();
        contextRef.element = this.tab.getContext();
        final Context context = contextRef.element;
        // The dialog needs an Activity context. For any other context, or null, nothing is shown
        // and true is still returned.
        if (context instanceof Activity) {
            CustomDialog confirmDialog = new CustomDialog((Context) context);
            // When update is true the title asks to replace an existing account; when false it
            // asks to save a new one.
            int resId = update ? R.string.replace_account_info : R.string.save_account_info;
            confirmDialog.setTitle(context.getString(resId));
            // When the dialog is dismissed, cancel is called on the handler if one was given.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    if (handler != null) {
                        handler.cancel();
                    }
                }
            });
            // Sets a 20 dp top margin, converted to pixels for this screen.
            confirmDialog.setMargins(0, ScreenUtils.dpToPx(context, 20f), 0, 0);
            // Cancel uses the shared dismiss-only action. Save goes through ConfirmDialogAction,
            // which calls confirm before dismissing.
            confirmDialog.setCancelButton(R.string.dialog_cancel, CancelDialogAction.INSTANCE);
            confirmDialog.setConfirmButton(R.string.dialog_save, new ConfirmDialogAction(contextRef, update, handler));
            confirmDialog.showTagged("path_select_alert");
        }
        return true;
    }

    @Override
    public boolean shouldOverrideMediaControls(WebView webView, String frame_url, boolean isUserChecked) {
        // The decision is left to FrameUrlFilter, using the frame url, the WebView's current page
        // url and the user-checked flag.
        FrameUrlFilter filter = FrameUrlFilter.instance;
        String pageUrl = webView.getUrl();
        return filter.isFrameBlocked(frame_url, pageUrl, isUserChecked);
    }

    @Override
    public void onShareVideo(WebView webView, Bitmap bitmap) {
        // The base class handles the event first. Sharing below happens only when this tab is
        // current.
        super.onShareVideo(webView, bitmap);
        if (TabController.INSTANCE.isCurrentTab(tab)) {
            // A bitmap that is recycled or has a zero width or height is replaced with the bundled
            // share icon.
            if (bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = 480;
                // With inScaled false, the decoder returns the icon at its stored pixel size
                // instead of scaling it to a density.
                options.inScaled = false;
                bitmap = BitmapFactory.decodeResource(tab.getContext().getResources(), R.drawable.share_icon_v2mate, options);
                Intrinsics.checkNotNullExpressionValue(bitmap, "BitmapFactory.decodeReso\u2026are_icon_v2mate, options)");
            }

            // The share title comes from the tab, and the url comes from the tab later in the
            // chain. share() runs only after the description, chooser flag and type are all set.
            ShareManager.ShareBuilder builder = ShareManager.COMPANION.builder(tab.getContext()).setTitle(tab.getTitle()).setBitmap(bitmap);
            String shareDescription = tab.getContext().getString(R.string.share_video_description);
            Intrinsics.checkNotNullExpressionValue(shareDescription, "mTab.mContext.getString(\u2026.share_video_description)");
            builder.setDescription(shareDescription).setForceChooser(false).setType(1005).setUrl(tab.getUrl()).share();
        }
    }


    /**
     * Both arguments must be non-null. Every listener starts unset, so events that depend on a
     * listener are dropped until its setter runs.
     */
    public TabExtensionClient( Tab mTab,  BrowserTab node) {
        super();
        Intrinsics.checkNotNullParameter(mTab, "mTab");
        Intrinsics.checkNotNullParameter(node, "node");
        this.tab = mTab;
        this.node = node;
    }

    public interface TapListener {
        void onSingleTap2(WebView webView, boolean asConsumed);
    }

    /**
     * Receives both top and bottom bar offsets, but only the top change also triggers the shared
     * relay.
     */
    public interface TopControlsListener {
        void onTopControlsChanged(WebView webView, float offsetY, float contentOffsetY);

        void onBottomBarChanged(WebView webView, float bottomBar_offsetY, float bottomBar_contentOffsetY);
    }


    /**
     * Receives the results of asynchronous image queries made on this tab's page.
     */
    public interface ImageQueryCallback {

        void onAsyncQueryImages(WebView webView, String[] imgUrls);

        void onAsyncGetImageDataForUrl(WebView webView, String imgUrl, byte[] base64DataWithRef);
    }

    public interface GestureListener {
        void onTouch(int event, float x, float y, int pointerId);
    }
}
