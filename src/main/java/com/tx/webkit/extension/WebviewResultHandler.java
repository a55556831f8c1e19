/*
 * Android Handler carrying a public Bundle, with confirm and cancel doing nothing unless
 * overridden.
 */
package com.tx.webkit.extension;

import android.os.Bundle;
import android.os.Handler;

public class WebviewResultHandler extends Handler {

    public Bundle mBundleArgs;

    public void confirm() {

    }

    public void cancel() {

    }
}
