package zentetro.norvitix.video.downloader.tab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;

import com.tx.webkit.DownloadListener;

import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.download.DownloadHelper;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;
import zentetro.norvitix.video.downloader.settings.CustomPreferences;
import zentetro.norvitix.video.downloader.tab.stream.CommandHandler;
import zentetro.norvitix.video.downloader.tab.stream.WebVideoHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One browser tab. It shows one content node at a time, a web page (BrowserTab) or a native view
 * (RestoredTab); opening a page from a native view stacks a web node on top of it, and going back
 * past the first page returns to the node below. Its key names the saved state in CustomPreferences.
 */
public final class Tab implements DownloadListener {
    /**
     * Shared by all tabs in the process and starting at 1, so ids are unique per run and never
     * equal the parentId of -1 that means no parent.
     */
    private static final AtomicInteger ID_SEQUENCE = new AtomicInteger();
    private static final String STATE_DIR = "tab_state";
    /**
     * Stored beside the content's own state so restoreContent knows which class to build, then
     * removed before the content sees the bundle.
     */
    private static final String KIND_KEY = "tab_content_kind";

    private final Context context;
    private final int id = ID_SEQUENCE.incrementAndGet();
    private final List<CommandHandler> commandHandlers = new ArrayList<>();
    private final List<String> playingUrls = new ArrayList<>();
    private TabContent content;
    /**
     * While the key is empty, persist writes nothing.
     */
    private String tabKey = "";
    private int parentId = -1;
    private boolean isPrivate;
    private boolean foreground;
    private boolean destroyed;
    private boolean loading;
    private boolean loaded;
    private String requestedUrl = "";
    private String errorMsg = "";
    private int errorCode;
    private Bitmap thumbnail;

    public Tab(Context context, TabContent content) {
        this.context = context;
        this.content = content;
        attach(content);
        // The page's video download and share commands reach the tab through its console.
        commandHandlers.add(new WebVideoHandler(this, context));
        // The error page's buttons (clear the cache, a VPN app in the store) send theirs the same way.
        commandHandlers.add(new ErrorPageHandler(this, context));
    }

    /** The saved state of a new native (home) page. */
    public static Bundle createContent() {
        Bundle state = new Bundle();
        state.putInt("store_native_view_type", RestoredTab.NativeViewType.UnknownViewType.instance.getId());
        state.putString("node_store_url_key", BrowserHelper.INSTANCE.getNewTabUrl());
        return state;
    }

    /** Writes the tab's current content state to a file and records its path under the tab key. */
    public static void persist(Tab tab) {
        // A destroyed tab or one without a key is never written.
        if (tab == null || tab.destroyed || TextUtils.isEmpty(tab.tabKey)) {
            return;
        }
        Bundle state = tab.content.saveState();
        state.putInt(KIND_KEY, tab.content.getTabKind().getId());
        File file = new File(tab.context.getDir(STATE_DIR, Context.MODE_PRIVATE), tab.tabKey);
        // Recycled in finally, so a failed write still returns the parcel.
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(file)) {
            state.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
            // The path is recorded only when the write threw nothing.
            CustomPreferences.INSTANCE.putString(tab.tabKey, file.getAbsolutePath());
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    /** Rebuilds a content from the state that persist wrote to path; a missing file gives a new home page. */
    public static TabContent restoreContent(Activity activity, String key, String path) {
        Bundle state = readState(path);
        // No file, or one that would not parse, gives a fresh home page instead of an error.
        if (state == null) {
            return new RestoredTab(activity, createContent(), null);
        }
        // A bundle without the key reads as 0 here.
        TabContent.TabKind kind = TabContent.TabKind.Companion.forId(state.getInt(KIND_KEY));
        state.remove(KIND_KEY);
        // Only the SECONDARY kind comes back as a native node; every other kind comes back as a
        // web page.
        if (kind == TabContent.TabKind.SecondaryTabKind.SECONDARY) {
            return new RestoredTab(activity, state, null);
        }
        return new BrowserTab(activity, state);
    }

    private static Bundle readState(String path) {
        // TextUtils.isEmpty also covers a null path.
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops; if the stream ends
            // early, only the bytes read are unmarshalled.
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            parcel.unmarshall(data, 0, read);
            // unmarshall leaves the position at the end, where readBundle would find nothing.
            parcel.setDataPosition(0);
            // The class loader lets Parcelable values inside the bundle be rebuilt.
            return parcel.readBundle(Tab.class.getClassLoader());
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Only web nodes keep a reference back to the tab.
     */
    private void attach(TabContent node) {
        if (node instanceof BrowserTab) {
            ((BrowserTab) node).attachTab(this);
        }
    }

    /** Shows node in place of the current content and tells the listeners. */
    private void showContent(TabContent node, boolean isNewNode) {
        // The check on node keeps a node that is shown again from being paused right before its
        // resume.
        if (foreground && content != node) {
            content.getView().viewPause();
        }
        content = node;
        attach(node);
        // A background tab leaves the new node paused; resume() wakes it later.
        if (foreground) {
            node.getView().viewResume();
        }
        notifyNodeChanged(node, isNewNode);
    }

    void notifyNodeChanged(TabContent node, boolean isNewNode) {
        for (TabListener listener : TabController.INSTANCE.getListeners()) {
            listener.onNodeChanged(this, node, isNewNode);
        }
    }

    public int getId() {
        return id;
    }

    public Context getContext() {
        return context;
    }

    public TabContent getContent() {
        return content;
    }

    public CustomWebView getWebView() {
        return content instanceof BrowserTab ? ((BrowserTab) content).getWebView() : null;
    }

    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public List<CommandHandler> getCommandHandlers() {
        return commandHandlers;
    }

    public String getUrl() {
        return content.getPageUrl();
    }

    /** Media the page started playing, in order, each once. */
    public void addPlayingUrl(String url) {
        // Nulls are dropped and repeats ignored, so the list keeps first-play order.
        if (url != null && !playingUrls.contains(url)) {
            playingUrls.add(url);
        }
    }

    public String getTitle() {
        String title = content.getPageTitle();
        return TextUtils.isEmpty(title) ? getUrl() : title;
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    public void updateUrl(String url) {
        content.setPageUrl(url);
        // Listeners hear of the new URL as a change to the same node.
        notifyNodeChanged(content, false);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg == null ? "" : errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A load that ends marks the tab loaded and tells the listeners. */
    public void setLoading(boolean loading) {
        // Only a change from true to false counts, so setLoading(false) on an idle tab does not
        // report a load again.
        boolean finished = this.loading && !loading;
        this.loading = loading;
        if (finished) {
            markLoadFinished();
        }
    }

    public void markLoadFinished() {
        loaded = true;
        for (TabListener listener : TabController.INSTANCE.getListeners()) {
            listener.onTabLoaded(this);
        }
    }

    /** Opens url in this tab, in its web node; a native node gets a web node stacked on it. */
    public boolean loadUrl(String url, Map<String, String> headers, TabContent.OpenMode openMode, String originalUrl) {
        // Nothing changes for an empty URL or a destroyed tab.
        if (TextUtils.isEmpty(url) || destroyed) {
            return false;
        }
        // Kept as the URL the user asked for; onDownloadStart compares against it to close a tab
        // opened only for a file.
        requestedUrl = originalUrl == null ? url : originalUrl;
        if (BrowserHelper.INSTANCE.isNewTabUrl(url)) {
            TabContent home = content;
            // The home page is always the root of the node stack.
            while (home.getParent() != null) {
                home = home.getParent();
            }
            TabContent oldRoot = null;
            if (!(home instanceof RestoredTab)) {
                oldRoot = home;
                // A web root cannot act as home, so a new native home takes its place.
                home = new RestoredTab(context, createContent(), null);
            }
            // When home is already shown, its forward nodes are kept.
            if (home != content) {
                home.destroyChildren();
                showContent(home, false);
            }
            // The old chain is torn down only after showContent has paused the node being left.
            if (oldRoot != null) {
                oldRoot.destroyChildren();
                oldRoot.onDestroy();
            }
            return true;
        }
        BrowserTab node;
        if (content instanceof BrowserTab) {
            node = (BrowserTab) content;
        } else {
            // A native node has one forward slot, so its earlier forward chain is dropped for the
            // new web node.
            content.destroyChildren();
            node = new BrowserTab(context, null);
            node.setParent(content);
            content.setChild(node);
        }
        // A null mode keeps the node's current category.
        if (openMode != null) {
            node.setCategory(openMode);
        }
        // Cleared before the load so isLoaded reports false until this page ends.
        loaded = false;
        // The new node is shown, with isNewNode true, before its page starts to load.
        if (node != content) {
            showContent(node, true);
        }
        if (headers == null) {
            node.getWebView().loadUrl(url);
        } else {
            node.getWebView().loadUrl(url, headers);
        }
        return true;
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers, boolean replaceHistory, boolean reload) {
        // The flags are set on the content shown before the load.
        content.setLoadFlags(replaceHistory, reload);
        loadUrl(url, headers, null, url);
    }

    public void navigateTo(String url) {
        loadUrl(url, null, null, url);
    }

    public void refresh() {
        if (content instanceof BrowserTab) {
            ((BrowserTab) content).reload();
        }
    }

    public void stop() {
        CustomWebView webView = getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
        // If a load was running, this reports it as finished.
        setLoading(false);
    }

    public boolean canGoBack() {
        return content.getView().canViewBack() || content.getParent() != null;
    }

    public boolean canGoForward() {
        return content.getView().canViewForward() || content.getChild() != null;
    }

    /** Goes back in the page history, else to the node below; false when there is nothing to go back to. */
    public boolean goBack() {
        // Page history goes first; the node stack is used only when the page cannot go back.
        if (content.getView().viewBack()) {
            return true;
        }
        TabContent parent = content.getParent();
        if (parent == null) {
            return false;
        }
        showContent(parent, false);
        return true;
    }

    public boolean goForward() {
        if (content.getView().viewForward()) {
            return true;
        }
        TabContent child = content.getChild();
        if (child == null) {
            return false;
        }
        showContent(child, false);
        return true;
    }

    /** The forward button found no page after this one: its slot shows the home icon (BottomMenuBar), so the tab goes home. */
    public void onNoForwardHistory() {
        // A null originalUrl makes the home URL the requested one.
        loadUrl(BrowserHelper.INSTANCE.getNewTabUrl(), null, null, null);
    }

    public void pause() {
        if (foreground) {
            foreground = false;
            // Taken before the pause, while the view is still drawn.
            thumbnail = captureThumbnail();
            content.getView().viewPause();
        }
    }

    public void resume() {
        // A destroyed tab never comes back to the foreground.
        if (!foreground && !destroyed) {
            foreground = true;
            content.getView().viewResume();
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        foreground = false;
        destroyed = true;
        // Destroying from the root removes the whole stack, not just the node shown.
        TabContent root = content;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        root.destroyChildren();
        root.onDestroy();
        for (TabListener listener : TabController.INSTANCE.getListeners()) {
            listener.onTabDestroyed(this);
        }
    }

    /** The picture of the tab taken when it last went to the background. */
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    private Bitmap captureThumbnail() {
        View view = content.getView().getView();
        // An unsized view keeps the last picture instead of drawing an empty one.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return thumbnail;
        }
        // Half size: a 1080 x 1920 view gives a 540 x 960 picture.
        return captureBitmap(view.getWidth(), view.getHeight(), 0.5f);
    }

    /** Draws the content into a bitmap of width x height scaled by scale; null when it has no size. */
    public Bitmap captureBitmap(int width, int height, float scale) {
        // The cast truncates: width 1 at scale 0.5 gives 0, so null.
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return null;
        }
        View view = content.getView().getView();
        // RGB_565 has no alpha and uses 2 bytes a pixel.
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Applied after the scale, so the shift is in view pixels; it brings the visible scrolled
        // part to the bitmap's corner.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /** The web page as it is drawn now, or null for a native node. */
    public Bitmap getSnapshot() {
        CustomWebView webView = getWebView();
        if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        return webView.getWebViewExtension().getSnapshot();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The referer is the page that started the download.
        DownloadParam param = new DownloadParam().setUrl(url).setReferer(getUrl()).setTotalBytes(contentLength).setCaller("webpage");
        param.setUserAgent(userAgent == null ? "" : userAgent);
        param.setContentDisposition(contentDisposition == null ? "" : contentDisposition);
        param.setMimeType(mimetype == null ? "" : mimetype);
        Activity activity = BrowserHelper.INSTANCE.findActivity(context);
        // Without an activity, no download starts, but the close check below still runs.
        if (activity != null) {
            DownloadHelper.INSTANCE.startDownload(activity, param);
        }
        // A tab opened only to fetch the file has nothing else to show.
        if (!canGoBack() && url != null && url.equals(requestedUrl)) {
            TabController.INSTANCE.closeTab(this);
        }
    }
}
