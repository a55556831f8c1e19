/*
 * Extends AdBase with the bitmap, URL and aspect-ratio state that native ad providers share, plus
 * an icon download path. A subclass sets iconUrl and calls loadIcon(), which loads the image
 * through ImageLoader. The result is stored in iconBitmap and iconLoaded and forwarded to
 * listener2.
 */
package co.calmeto.lib.ad.nativead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;

import co.calmeto.lib.ad.R;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.image.ImageLoader;

public abstract class NativeAdBase extends AdBase {
    public float aspectRatio = 0f;
    /**
     * Volatile, so writes made from a loader callback are visible to other threads.
     */
    volatile boolean mediaLoading = false;
    public Bitmap iconBitmap;
    public Bitmap bannerBitmap;
    BitmapCallback listener2;
    BitmapCallback secondaryListener;
    public String iconUrl;
    public String imageUrl;
    /**
     * True only after a successful icon download. A failed download sets it to false even though
     * iconBitmap then holds a placeholder.
     */
    volatile boolean iconLoaded = false;

    public abstract void renderInto(ViewGroup container,
                                    int resId,
                                    final ViewGroup.LayoutParams params);

    void loadIcon() {
        loadBitmap(null);
    }

    /**
     * Does nothing when iconUrl is null or empty, so no callback fires in that case.
     */
    void loadBitmap(final String tag) {
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.load(context.getApplicationContext(), iconUrl,
                new co.calmeto.lib.ad.image.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        iconBitmap = bitmap;
                        iconLoaded = true;

                        if (listener2 != null) {
                            listener2.onBitmapLoaded(NativeAdBase.this, bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        // On failure iconBitmap gets the placeholder drawable, so listener2 still
                        // receives a bitmap.
                        iconLoaded = false;
                        // load failed, choose default icon
                        iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                                  R.drawable.native_ad_load_icon);

                        if (listener2 != null) {
                            listener2.onBitmapLoaded(NativeAdBase.this, iconBitmap);
                        }
                    }
                });
        }
    }

    public abstract void release();
}
