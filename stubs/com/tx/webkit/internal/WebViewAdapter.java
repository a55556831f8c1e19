// Stand-in for the web kernel SDK's loader state (WebViewAdapter): system-WebView switch, app context, loader steps and errors.
package com.tx.webkit.internal;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class WebViewAdapter {
    private static boolean sForceSystemWebView;
    private static boolean sRendererProcess;
    private static Context sApplicationContext;
    private static final StringBuilder sLoaderSteps = new StringBuilder();
    private static final StringBuilder sExceptions = new StringBuilder();

    private WebViewAdapter() {
    }

    public static void forceUseSystemWebView(boolean use) {
        sForceSystemWebView = use;
    }

    public static boolean useSyeWebView() {
        return sForceSystemWebView;
    }

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setRendererProcess(boolean renderer) {
        sRendererProcess = renderer;
    }

    public static boolean isRendererProcess() {
        return sRendererProcess;
    }

    public static synchronized void addLoaderStep(String step) {
        sLoaderSteps.append(sLoaderSteps.length() == 0 ? "" : ",").append(step);
    }

    public static synchronized String getLoaderStep() {
        return sLoaderSteps.toString();
    }

    public static synchronized void addException(String exception) {
        sExceptions.append(sExceptions.length() == 0 ? "" : ",").append(exception);
    }

    public static synchronized String getException() {
        return sExceptions.toString();
    }

    /** Copies an asset to a file; false when the asset is missing or cannot be written. */
    public static boolean extractAsset(Context context, String assetName, File target) {
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            target.delete();
            addException("extract:" + assetName);
            return false;
        }
    }
}
