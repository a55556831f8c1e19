/*
 * Loads an image URL into a Bitmap with Glide and hands the outcome to a BitmapCallback instead of
 * to a view. load binds the request to the given context through Glide.with and passes it to
 * requestBitmap, which builds the bitmap request, attaches the listener and submits it.
 */
package co.calmeto.lib.ad.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoader {

    public static void load(Context context, String url, BitmapCallback callback) {
        requestBitmap(Glide.with(context), url, callback);
    }

    private static void requestBitmap(RequestManager glideRequest, String url, BitmapCallback callback) {
        // submit starts the request without a view target, so the listener is the only place where
        // the result is seen.
        glideRequest.asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // A null callback is allowed, and the failure is then ignored.
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        // Returning false leaves Glide's normal failure handling for the target in
                        // place.
                        return false;
                    }

                    // The bitmap goes only to the callback, so the result is consumed here
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            // A null bitmap is reported as a failure, so the callback is never
                            // handed null.
                            if (resource != null) {
                                callback.onBitmapLoaded(resource);
                            } else {
                                callback.onLoadFailed();
                            }
                        }
                        return true;
                    }
                })
                .submit();
    }
}
