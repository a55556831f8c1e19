/*
 * Callback for DlGlideProxy.loadImage: receives the decoded bitmap or a failure signal.
 */
package co.calmeto.lib.ad.image;

import android.graphics.Bitmap;

public interface DlRequestListener {
    void onResourceReady(Bitmap bitmap);

    void onException();
}
