/*
 * Callback receiving a native ad with its icon or image bitmap.
 */
package co.calmeto.lib.ad.nativead;

import android.graphics.Bitmap;

public interface DlResourceListener {
    void onResourceReady(DlBaseNativeAd ad, Bitmap bitmap);
}
