// Stand-in for the web kernel SDK's per-view provider type; the stand-in kernel has none (WebView.getWebViewProvider() is null).
package com.tx.webkit;

import android.os.Bundle;
import android.os.Message;

import com.tx.webkit.extension.WebBackForwardListExtension;
import com.tx.webkit.extension.WebViewExtensionClient;

public interface WebViewProvider {
    void setWebViewExtensionClient(WebViewExtensionClient client);

    boolean setWebViewExtension(int id, Bundle args);

    Object getWebViewExtension(int id);

    Object getWebViewExtensionWithArgs(int id, Bundle args);

    boolean setWebViewMiscObject(int type, Object object);

    boolean sendWebViewMiscMessage(Message message);

    boolean copySelected();

    boolean cutSelected();

    boolean pasteClipboard();

    boolean replaceSelected(String text);

    boolean selectAll();

    boolean unSelect();

    WebBackForwardListExtension copyBackForwardList();

    WebBackForwardListExtension saveState(Bundle outState);

    WebBackForwardListExtension restoreState(Bundle inState);
}
