/*
 * Base for native ads: subclasses fill the text fields and the icon and image URLs. loadIconBitmap
 * and loadImageBitmap fetch those URLs through DlGlideProxy, store the bitmap and set the matching
 * loaded flag. They then pass the bitmap to the optional ready listener. If a fetch fails, a
 * bundled placeholder drawable is decoded and handed to the listener instead, and the flag stays
 * false.
 */
package co.calmeto.lib.ad.nativead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import co.calmeto.lib.ad.R;
import co.calmeto.lib.ad.base.DlBaseAd;
import co.calmeto.lib.ad.image.DlGlideProxy;
import co.calmeto.lib.ad.image.DlRequestListener;

import java.util.List;

public abstract class DlBaseNativeAd extends DlBaseAd {
    public String adTitle;
    public String adDescription;
    public String callAction;
    public String iconUrl;
    public String imageUrl;
    public Bitmap iconBitmap;
    public Bitmap imageBitmap;

    public float rating = 0.0f;

    /**
     * True only after a remote fetch succeeds. The placeholder path sets these false.
     */
    volatile boolean bigImageLoaded = false;
    volatile boolean iconImageLoaded = false;

    public abstract void registerViewForInteraction(View containerLayout);

    public abstract void registerViewForInteraction(View containerLayout, List<View> clickViews);

    public abstract void unregisterView();

    /**
     * Optional. When null, the fetched or placeholder bitmap is still kept in iconBitmap or
     * imageBitmap for later reads.
     */
    DlResourceListener iconBitmapReadyListener;
    DlResourceListener imageBitmapReadyListener;

    void loadIconBitmap() {
        loadIconBitmap(null);
    }

    void loadIconBitmap(String remoteKey) {
        // An empty or null URL issues no request and fires no callback, leaving the bitmap field
        // unchanged.
        if (!TextUtils.isEmpty(iconUrl)) {
            DlGlideProxy.loadImage(context.getApplicationContext(), iconUrl, new DlRequestListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    iconBitmap = bitmap;
                    iconImageLoaded = true;
                    if (iconBitmapReadyListener != null) iconBitmapReadyListener.onResourceReady(DlBaseNativeAd.this, bitmap);
                }

                @Override
                public void onException() {
                    iconImageLoaded = false;
                    // The placeholder icon replaces the bitmap, so the listener always gets a
                    // non-remote image rather than none.
                    iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.native_ad_load_icon);
                    if (iconBitmapReadyListener != null) iconBitmapReadyListener.onResourceReady(DlBaseNativeAd.this, iconBitmap);
                }
            });
        }
    }

    void loadImageBitmap(String remoteKey) {
        if (!TextUtils.isEmpty(imageUrl)) {
            DlGlideProxy.loadImage(context.getApplicationContext(), imageUrl, new DlRequestListener() {
                @Override
                public void onResourceReady(Bitmap bitmap) {
                    imageBitmap = bitmap;
                    bigImageLoaded = true;
                    if (imageBitmapReadyListener != null) imageBitmapReadyListener.onResourceReady(DlBaseNativeAd.this, bitmap);
                }

                @Override
                public void onException() {
                    bigImageLoaded = false;
                    // An OutOfMemoryError while decoding the placeholder is swallowed. In that
                    // case imageBitmap keeps its previous value and the listener is not called.
                    try {
                        imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.native_ad_load_image);
                        if (imageBitmapReadyListener != null) imageBitmapReadyListener.onResourceReady(DlBaseNativeAd.this, imageBitmap);
                    } catch (OutOfMemoryError e) {
                    }
                }
            });
        }
    }
}
