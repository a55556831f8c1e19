// Stand-in for the web kernel SDK's WebViewFactory: the kernel is android.webkit, always present, so loading it only reports back.
package com.tx.webkit;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.tx.webkit.extension.WebviewStateListener;
import com.tx.webkit.extension.process.RendererProcessInterface;
import com.tx.webkit.internal.WebViewAdapter;

public final class WebViewFactory {
    private static int sLoadPolicy;
    private static WebviewStateListener sStateListener;

    private WebViewFactory() {
    }

    public static WebViewFactoryProvider getProvider() {
        return null;
    }

    public static RendererProcessInterface getRendererProcess() {
        return null;
    }

    public static PackageInfo getLoadedPackageInfo() {
        return android.webkit.WebView.getCurrentWebViewPackage();
    }

    public static void setLoadPolicy(int policy) {
        sLoadPolicy = policy;
    }

    public static int getLoadPolicy() {
        return sLoadPolicy;
    }

    /** Loads the kernel on a worker thread and reports to the listener there and then on the main thread. */
    public static void setStateListener(final WebviewStateListener listener) {
        sStateListener = listener;
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebViewAdapter.addLoaderStep("sys");
                listener.onKernelLoadUpdateOnThread("sys");
                listener.onKernelLoadFinishOnThread(null, 0);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (sStateListener == listener) {
                            listener.onKernelLoadFinishOnUIThread();
                        }
                    }
                });
            }
        }, "tx-webkit-loader").start();
    }
}
