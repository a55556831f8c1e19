/*
 * Receives a native ad together with its downloaded or fallback icon bitmap.
 */
package co.calmeto.lib.ad.nativead;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(NativeAdBase ad, Bitmap bitmap);
}
