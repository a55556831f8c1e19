/*
 * Callback contract that receives either a loaded bitmap or a failure signal.
 */
package co.calmeto.lib.ad.image;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed();
}
