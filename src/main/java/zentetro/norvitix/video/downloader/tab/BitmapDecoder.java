/*
 * Looks up a logo bitmap for an optional key through HistoryRepository, as a one-argument Kotlin
 * function shared through a single static instance. A null or empty key yields null without any
 * lookup.
 */
package zentetro.norvitix.video.downloader.tab;

import android.graphics.Bitmap;

import zentetro.norvitix.video.downloader.history.HistoryRepository;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.Nullable;

final class BitmapDecoder extends Lambda<Bitmap> implements Function1<String, Bitmap> {

    @Override
    public final Bitmap invoke(@Nullable String key) {
        String candidate = key;
        Bitmap bitmap;
        if (key != null) {
            // An empty key is treated like null, so findLogo is only ever given a non-empty key.
            if (candidate.length() <= 0) {
                candidate = null;
            }

            if (candidate != null) {
                bitmap = HistoryRepository.instance.findLogo(candidate, false);
                return bitmap;
            }
        }

        bitmap = null;
        return bitmap;
    }

    BitmapDecoder() {
        super(1);
    }

    public static final BitmapDecoder instance = new BitmapDecoder();
}
