// Stand-in for the web kernel SDK's factory provider type; the stand-in kernel has none (WebViewFactory.getProvider() is null).
package com.tx.webkit;

import android.os.Bundle;
import android.os.Message;

public interface WebViewFactoryProvider {
    interface Statics {
        boolean setWebViewExtension(int id, Bundle args);

        boolean setMiscObject(int type, Object object);

        boolean sendMiscMessage(Message message);
    }

    Statics getStatics();

    Object getExtensionWithArgs(int id, Bundle args);
}
