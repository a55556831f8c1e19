// Stand-in for the web kernel SDK's WebViewDatabase: hands on to android.webkit.WebViewDatabase.
package com.tx.webkit;

import android.content.Context;

public class WebViewDatabase {
    private static WebViewDatabase sInstance;

    private final android.webkit.WebViewDatabase mDatabase;

    private WebViewDatabase(Context context) {
        mDatabase = android.webkit.WebViewDatabase.getInstance(context);
    }

    public static synchronized WebViewDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebViewDatabase(context);
        }
        return sInstance;
    }

    public void clearUsernamePassword() {
        mDatabase.clearUsernamePassword();
    }

    public void clearHttpAuthUsernamePassword() {
        mDatabase.clearHttpAuthUsernamePassword();
    }

    public void clearFormData() {
        mDatabase.clearFormData();
    }
}
