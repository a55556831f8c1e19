package zentetro.norvitix.video.logging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap decoding and view snapshots.
 */
public class BitmapDecoder {

    /** Null when the file cannot be decoded, or when the options only ask for bounds. */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes the bytes, sampled down so that neither side is much larger than asked. */
    public static Bitmap decodeBitmap(byte[] data, int offset, int length, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        int sample = 1;
        // Doubles while one more halving still meets both sizes. For example, 4000x3000 asked at
        // 1000x1000 gives 2 (2000x1500), because 4 would leave the height at 750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }

    /** The view drawn into a new bitmap of the given size. */
    public static Bitmap createBitmap(View view, int width, int height) {
        // Zero or negative sizes become 1, since createBitmap rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
