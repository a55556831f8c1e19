/*
 * Finds a media file's MIME type in two steps. First it asks MediaMetadataRetriever for MIME
 * metadata. If that yields nothing, it takes the first non-empty "file-format" string among the
 * tracks MediaExtractor reads. Failures in either step are caught and give an empty string.
 * isVideoFile treats a result starting with "video/" as video, and the stateless class is reached
 * through INSTANCE.
 */
package zentetro.norvitix.video.downloader.check;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaTypeDetector {
    public static final MediaTypeDetector INSTANCE = new MediaTypeDetector();

    private MediaTypeDetector() {
    }

    public final String detectMimeType(String filePath) {
        String mimeType;
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            mimeType = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // If the metadata is null, this check throws, and the catch sets mimeType to empty so
            // the extractor fallback runs.
            Intrinsics.checkNotNullExpressionValue(mimeType, "retriever.extractMetadat\u2026er.METADATA_KEY_MIMETYPE)");
        } catch (Exception e) {
            mimeType = "";
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        if (mimeType.length() > 0) {
            return mimeType;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(filePath);
            int trackCount = mediaExtractor.getTrackCount();
            // Stops at the first track whose "file-format" is non-empty; if no track has one, the
            // empty string from the first step is returned.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                Intrinsics.checkNotNullExpressionValue(trackFormat, "mediaExtractor.getTrackFormat(i)");
                String string = trackFormat.getString("file-format");
                if (!(string == null || string.length() == 0)) {
                    mimeType = string;
                    break;
                }
            }
            try {
                mediaExtractor.release();
            } catch (Exception ignored) {
            }
            return mimeType;
        } catch (Exception e) {
            try {
                mediaExtractor.release();
            } catch (Exception ignored) {
            }
            return "";
        } catch (Throwable th) {
            try {
                mediaExtractor.release();
                throw th;
            } catch (Exception ignored) {
                throw th;
            }
        }
    }

    public final boolean isVideoFile(String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        // The prefix check is case-sensitive, so an empty or failed detection never counts as
        // video.
        return StringsKt.startsWith(detectMimeType(filePath), "video/", false);
    }
}
