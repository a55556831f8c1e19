/*
 * Wraps Glide loads of a URL or a resource ID into an ImageView. Each method returns without
 * starting a request when the context is null or is a finishing or destroyed Activity, when the
 * view is null, or when the URL is null or empty. The methods differ only in the options they
 * apply: rounded corners, placeholder, error image, fixed size with center crop, or dontAnimate.
 * Checking the context first keeps Glide.with from receiving a dead Activity.
 */
package zentetro.norvitix.video.downloader.check;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * 图片加载工具类，提供安全的 Glide 加载封装
 */
public class ImageLoadUtils {

    /**
     * 检查 Context 是否已失效
     */
    public static boolean isContextInvalid(Context context) {
        // An Activity is invalid once it is finishing or destroyed; any other non-null context,
        // such as the application context, counts as valid.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }

    /**
     * 安全加载图片（URL），不带占位图
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // Passing 0 for width and height makes loadImageWithSize skip the size override, so Glide
        // loads at its default size with no crop.
        loadImageWithSize(context, url, imageView, 0, 0);
    }

    /**
     * 安全加载图片（带变换）
     */
    public static void loadImageWithTransform(Context context, String url, ImageView imageView,
            int radius, int errorRes) {
        if (isContextInvalid(context) || url == null || url.isEmpty() || imageView == null) {
            return;
        }
        // The options carry only the rounded-corners transform and no scale transform such as
        // centerCrop; the radius goes straight to RoundedCorners.
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions
                .bitmapTransform(new RoundedCorners(radius));

        // The error drawable is set on the builder after the options are applied, and it is shown
        // if the load fails.
        Glide.with(context)
                .load(url)
                .apply(options)
                .error(errorRes)
                .into(imageView);
    }

    /**
     * 安全加载图片（带占位图）
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        if (isContextInvalid(context) || TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // Always center-crops, even though no target size is given, unlike loadImageWithSize,
        // which crops only when both sizes are positive.
        Glide.with(context)
                .load(url)
                .apply(new com.bumptech.glide.request.RequestOptions().placeholder(placeholder).centerCrop())
                .into(imageView);
    }

    /**
     * 安全加载图片（带占位图和错误图）
     */
    public static void loadImageWithPlaceholderAndError(Context context, String url, int placeholder, int error,
            ImageView imageView) {
        if (isContextInvalid(context) || url == null || url.isEmpty() || imageView == null) {
            return;
        }
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    /**
     * 安全加载图片（指定大小）
     */
    public static void loadImageWithSize(Context context, String url, ImageView imageView, int width, int height) {
        if (isContextInvalid(context) || url == null || url.isEmpty() || imageView == null) {
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(context)
                .load(url);

        // Both sizes must be positive. For example, 200x0 skips this branch and loads unscaled, as
        // if no size had been given.
        if (width > 0 && height > 0) {
            builder = builder.apply(new com.bumptech.glide.request.RequestOptions().override(width, height).centerCrop());
        }

        builder.into(imageView);
    }

    /**
     * 安全加载图片（带错误占位图）
     */
    public static void loadImageWithError(Context context, String url, ImageView imageView, int errorRes) {
        if (isContextInvalid(context) || url == null || url.isEmpty() || imageView == null) {
            return;
        }
        // Combines dontAnimate with the error drawable; no placeholder is set, so the view keeps
        // whatever it showed until the load ends.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .dontAnimate()
                .error(errorRes);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 安全加载图片（使用 Resource ID）
     */
    public static void loadImageFromResource(Context context, int resId, ImageView imageView, int placeholder) {
        // Only negative IDs are rejected; an ID of 0 passes this check and is handed to Glide.
        if (isContextInvalid(context) || resId < 0 || imageView == null) {
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .dontAnimate()
                .placeholder(placeholder);

        Glide.with(context)
                .load(resId)
                .apply(options)
                .into(imageView);
    }

    /**
     * 安全加载图片（带占位图）
     */
    public static void loadImageWithPlaceholderOnly(Context context, String url, ImageView imageView,
            int placeholder) {
        // Same check as the other URL loaders, but unlike loadImageWithPlaceholder it adds
        // dontAnimate and no center crop.
        if (isContextInvalid(context) || url == null || url.isEmpty() || imageView == null) {
            return;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .dontAnimate()
                .placeholder(placeholder);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
