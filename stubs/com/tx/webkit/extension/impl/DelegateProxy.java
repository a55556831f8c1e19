// Stand-in for the web kernel SDK's DelegateProxy: holds the app's WebviewConfigDelegate for the kernel to read.
package com.tx.webkit.extension.impl;

import com.tx.webkit.extension.WebviewConfigDelegate;

public final class DelegateProxy {
    private static final DelegateProxy INSTANCE = new DelegateProxy();
    private WebviewConfigDelegate mDelegate;

    private DelegateProxy() {
    }

    public static DelegateProxy getInstance() {
        return INSTANCE;
    }

    public void setDelegate(WebviewConfigDelegate delegate) {
        mDelegate = delegate;
    }

    public WebviewConfigDelegate getDelegate() {
        return mDelegate;
    }
}
