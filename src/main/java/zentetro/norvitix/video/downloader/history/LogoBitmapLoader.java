/*
 * Builds a bitmap from a History record's stored logo bytes for ImageLoader.loadWithLoader. The
 * queryUrl argument is only checked for null, because the bytes come from the record given at
 * construction.
 */
package zentetro.norvitix.video.downloader.history;

import android.graphics.Bitmap;

import zentetro.norvitix.video.dao.gen.History;
import zentetro.norvitix.video.logging.BitmapDecoder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LogoBitmapLoader extends Lambda<Bitmap> implements Function1<String, Bitmap> {

    @Override
    public final Bitmap invoke(String queryUrl) {
        Bitmap bitmap;
        Intrinsics.checkParameterIsNotNull(queryUrl, "queryUrl");
        byte[] logo = this.info.getLogoByte();
        if (logo != null) {
            // Decodes the whole array, from offset 0 to its length, passing 20 and 20 to
            // BitmapDecoder.decodeBitmap.
            bitmap = BitmapDecoder.decodeBitmap(logo, 0, logo.length, 20, 20);
            return bitmap;
        } else {
            // With no stored bytes the result is null, and the image loader handles that outcome.
            bitmap = null;
            return bitmap;
        }
    }

    LogoBitmapLoader(History info) {
        super(1);
        this.info = info;
    }

    final History info;
}
