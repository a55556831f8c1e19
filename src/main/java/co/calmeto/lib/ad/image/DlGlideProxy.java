/*
 * Wraps Glide for the ad library's image work: it fetches bitmaps into a callback, preloads urls
 * into the disk cache, and shows urls in ImageViews with placeholder, error image and cross-fade.
 * Most public overloads only pick a RequestManager or fill in default drawables and a disk cache
 * strategy. They then funnel into a private helper or a full-argument method that builds the
 * request. getCacheFile uses SafeKeyGenerator to open the on-disk cache directly and find an
 * already downloaded file, which displayCachedImage then loads instead of the url.
 */
package co.calmeto.lib.ad.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.IOException;

public class DlGlideProxy {

    /**
     * With a FragmentActivity or Activity, Glide ties the request to that activity's lifecycle, so
     * it is cleared when the activity is destroyed.
     */
    public static void loadImage(FragmentActivity activity, String imagePath, DlRequestListener dlListener) {
        RequestManager requestManager = Glide.with(activity);
        loadImage(requestManager, imagePath, dlListener);
    }

    public static void loadImage(Activity activity, String imagePath, DlRequestListener dlListener) {
        RequestManager requestManager = Glide.with(activity);
        loadImage(requestManager, imagePath, dlListener);
    }

    /**
     * With a plain Context, Glide picks the scope from the context's type; an application context
     * lives as long as the app.
     */
    public static void loadImage(Context context, String imagePath, DlRequestListener dlListener) {
        RequestManager requestManager = Glide.with(context);
        loadImage(requestManager, imagePath, dlListener);
    }

    /**
     * Without a listener the bitmap is still fetched and decoded, which fills Glide's caches, but
     * the result is dropped. With one, success passes the bitmap and failure calls onException.
     */
    private static void loadImage(RequestManager requestManager, String imagePath, final DlRequestListener dlListener) {
        if (dlListener == null) {
            requestManager.asBitmap()
                    .load(imagePath)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        } else {
            requestManager.asBitmap()
                    .load(imagePath)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (dlListener != null) {
                                dlListener.onResourceReady(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            if (dlListener != null) {
                                dlListener.onException();
                            }
                        }
                    });
        }
    }

    /**
     * DATA keeps the original download on disk, so later displays of the same url can be served
     * without the network.
     */
    public static void preload(Context context, String url) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload();
    }

    /**
     * Icon variants use the icon drawable as both placeholder and error image. The Result variants
     * cache the decoded resource rather than the downloaded data.
     */
    public static void displayIcon(Context context, String url, ImageView iconView) {
        DlGlideProxy.displayImage(context, url, iconView, R.drawable.native_ad_load_icon, R.drawable.native_ad_load_icon, DiskCacheStrategy.DATA);
    }

    public static void displayIconResult(Context context, String url, ImageView iconView) {
        DlGlideProxy.displayImage(context, url, iconView, R.drawable.native_ad_load_icon, R.drawable.native_ad_load_icon, DiskCacheStrategy.RESOURCE);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        DlGlideProxy.displayImage(context, url, imageView, R.drawable.native_ad_load_image, R.drawable.native_ad_load_image, DiskCacheStrategy.DATA);
    }

    /**
     * This goes through the five-argument overload, so the error image also becomes
     * native_ad_load_image.
     */
    public static void displayImageResult(Context context, String url, ImageView imageView) {
        DlGlideProxy.displayImage(context, url, imageView, R.drawable.native_ad_load_image, DiskCacheStrategy.RESOURCE);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int loadingId) {
        // The strategy here is RESOURCE, unlike displayImage with three arguments, which uses
        // DATA.
        DlGlideProxy.displayImage(context, url, imageView, loadingId, R.drawable.native_ad_load_image, DiskCacheStrategy.RESOURCE);
    }

    /**
     * The error drawable is always native_ad_load_image; a null strategy is later turned into
     * RESOURCE.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int loadingId, DiskCacheStrategy diskCacheStrategy) {
        DlGlideProxy.displayImage(context, url, imageView, loadingId, R.drawable.native_ad_load_image, diskCacheStrategy);
    }

    /**
     * Returns without loading when the view or context is null or the url is empty; a null
     * strategy falls back to RESOURCE.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int loadingId, int errorId, DiskCacheStrategy diskCacheStrategy) {
        if (imageView == null || context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (diskCacheStrategy == null) {
            diskCacheStrategy = DiskCacheStrategy.RESOURCE;
        }
        // The application context is used whatever the caller passed, so the request is not
        // cancelled when an activity is destroyed.
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(diskCacheStrategy)
                .placeholder(loadingId)
                .error(errorId)
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * Same as the six-argument displayImage but adds centerCrop. Here a null strategy is handed to
     * Glide as is instead of being replaced by RESOURCE.
     */
    public static void displayImageCenter(Context context, String url, ImageView imageView, int loadingId, int errorId, DiskCacheStrategy diskCacheStrategy) {
        if (imageView == null || context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(diskCacheStrategy)
                .placeholder(loadingId)
                .error(errorId)
                .transition(BitmapTransitionOptions.withCrossFade())
                .centerCrop()
                .into(imageView);
    }

    /**
     * The added Glide RequestListener sees success or failure before the bitmap reaches the view.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int loadingId, int errorId, DiskCacheStrategy diskCacheStrategy, RequestListener listener) {
        if (imageView == null || context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(url)
                .diskCacheStrategy(diskCacheStrategy)
                .placeholder(loadingId)
                .error(errorId)
                .transition(BitmapTransitionOptions.withCrossFade())
                .listener(listener)
                .into(imageView);
    }

    /**
     * Loads the path of a file already in the disk cache for this url when one exists; otherwise
     * it loads the url as the other display methods do.
     */
    public static void displayCachedImage(Context context, String url, ImageView imageView, int loadingId, int errorId, DiskCacheStrategy diskCacheStrategy) {
        if (imageView == null || context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // This opens and reads the disk cache synchronously on the calling thread before any Glide
        // request starts.
        File file = getCacheFile(context, url);
        if (file != null && file.exists()) {
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(file.toString())
                    .diskCacheStrategy(diskCacheStrategy)
                    .placeholder(loadingId)
                    .error(errorId)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(imageView);
        } else {
            Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .diskCacheStrategy(diskCacheStrategy)
                    .placeholder(loadingId)
                    .error(errorId)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(imageView);
        }

    }

    // 显示GIF图片
    public static void displayGif(Context context, int gifId, ImageView imageView) {
        // There are no null checks here, and the context is passed to Glide unchanged, so an
        // activity context binds the GIF to that activity's lifecycle.
        Glide.with(context)
                .asGif()
                .load(gifId)
                .into(imageView);
    }


    public static void displayGeneralImage(FragmentActivity activity, String imagePath, ImageView imageView, int placeholderResId) {
        RequestManager requestManager = Glide.with(activity);
        displayGeneralImage(requestManager, imagePath, imageView, placeholderResId);
    }

    public static void displayGeneralImage(Activity activity, String imagePath, ImageView imageView, int placeholderResId) {
        RequestManager requestManager = Glide.with(activity);
        displayGeneralImage(requestManager, imagePath, imageView, placeholderResId);
    }

    public static void displayGeneralImage(Context context, String imagePath, ImageView imageView, int placeholderResId) {
        RequestManager requestManager = Glide.with(context);
        displayGeneralImage(requestManager, imagePath, imageView, placeholderResId);
    }

    private static void displayGeneralImage(RequestManager requestManager, String imagePath, ImageView imageView, int placeholderResId) {
        // A non-positive id skips the placeholder, so 0 loads the image with nothing shown
        // meanwhile.
        if (placeholderResId <= 0) {
            requestManager.asBitmap()
                    .load(imagePath)
                    .into(imageView);
        } else {
            requestManager.asBitmap()
                    .load(imagePath)
                    .placeholder(placeholderResId)
                    .into(imageView);
        }
    }

    public static File getCacheFile(Context context, String url) {
        // The url is paired with Glide's empty signature and hashed through SafeKeyGenerator into
        // the entry name to look up.
        OriginalKey originalKey = new OriginalKey(url, EmptySignature.obtain());
        String id = new SafeKeyGenerator().getSafeKey(originalKey);
        DiskLruCache mDiskLruCache = null;
        // image_manager_disk_cache under the app cache directory is Glide's default disk cache
        // location. It is opened with app version 1, one value per entry and a 1024*1024*250 =
        // 262,144,000 byte limit.
        File mDiskCacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
        try {
            mDiskLruCache = DiskLruCache.open(mDiskCacheDir, 1, 1, 1024 * 1024 * 250);
            DiskLruCache.Value value = mDiskLruCache.get(id);
            if (value != null) {
                // Index 0 is the only value per entry. The finally block still closes the cache
                // before the caller gets the file.
                return value.getFile(0);
            }
        } catch (IOException e) {
            // An I/O failure is logged and treated as a miss, so the method returns null.
            e.printStackTrace();
        } finally {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
