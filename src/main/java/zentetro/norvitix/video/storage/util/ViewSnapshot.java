package zentetro.norvitix.video.storage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a scaled bitmap, as the tab switcher's thumbnails.
 */
public final class ViewSnapshot {
    private ViewSnapshot() {
    }

    /**
     * Captures view scaled by scale, leaving out cropLeft and cropTop pixels at the start and
     * cropBottom at the end (a negative crop leaves nothing out). A view that is not laid out yet
     * is taken as defaultWidth x defaultHeight. Null when nothing is left to draw.
     */
    public static Bitmap captureView(int defaultWidth, int defaultHeight, int cropLeft, int cropTop, int cropBottom,
                                     float scale, View view) {
        // A size of 0 before layout falls back to the defaults.
        int width = view.getWidth() > 0 ? view.getWidth() : defaultWidth;
        int height = view.getHeight() > 0 ? view.getHeight() : defaultHeight;
        int left = Math.max(cropLeft, 0);
        int top = Math.max(cropTop, 0);
        int bottom = Math.max(cropBottom, 0);
        // The left crop cuts only the width. For example, width 1080 at scale 0.5 gives 540, and
        // height 1920 with top 100 and bottom 120 gives 850.
        int outWidth = Math.round((width - left) * scale);
        int outHeight = Math.round((height - top - bottom) * scale);
        if (outWidth <= 0 || outHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaled before translating, so the offsets are in view pixels, not bitmap pixels.
        canvas.scale(scale, scale);
        // The scroll is taken out so that the part on screen, not the top of the content, lands at
        // the origin.
        canvas.translate(-left - view.getScrollX(), -top - view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
