/*
 * Glide bitmap transformation that blurs an image with the RenderScript Gaussian blur intrinsic.
 * The constructor creates one RenderScript context for each instance and stores the radius.
 * transform copies the source into a mutable ARGB_8888 bitmap and wraps that copy in an input
 * allocation. It blurs into a second allocation of the same type, then copies the result back over
 * the copy. The radius also goes into the disk cache key, so images blurred with different radii
 * are cached apart.
 */
package zentetro.norvitix.calmeto.main.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private RenderScript renderScript;
    /**
     * Blur radius in pixels; ScriptIntrinsicBlur accepts values greater than 0 and at most 25.
     */
    private int radius;

    public BlurTransformation(Context context, int radius) {
        this.renderScript = RenderScript.create(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The copy is mutable and ARGB_8888, so its pixels match the U8_4 element the script works
        // on and copyTo can overwrite them; the source bitmap is not modified.
        final Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);


        // Allocate memory for Renderscript to work with
        final Allocation input = Allocation.createFromBitmap(
                renderScript,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        final Allocation output = Allocation.createTyped(renderScript, input.getType());

        // Load up an instance of the specific script that we want to use.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);

        // Set the blur radius
        script.setRadius(radius);

        // Start the ScriptIntrinisicBlur
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(blurredBitmap);

        return blurredBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Example: radius 10 feeds the bytes of "blur transformation10" into the digest.
        messageDigest.update(("blur transformation" + radius).getBytes());
    }
}
