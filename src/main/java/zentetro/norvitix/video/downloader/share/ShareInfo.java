/*
 * Holds the data for one share and, on request, turns it into a local image file path.
 * prepareShareContent picks a route by shareMode. Mode 1002 downloads imageUrl into a temp file.
 * Mode 1003 saves the held bitmap through BitmapSaver. Mode 1004 reports "". If the download
 * fails, the handlers decode the bundled share icon into the bitmap and save it through the same
 * BitmapSaver route. Results from downloads and saves are posted through BusyManager.postRunnable,
 * while the empty-string cases are invoked directly on the caller's thread.
 */
package zentetro.norvitix.video.downloader.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysatro.async.BusyManager;
import com.sysatro.cache.DataRequest;
import com.sysatro.cache.RequestManager;
import com.sysatro.for_.request.FailureCallback;
import com.sysatro.for_.request.StreamTask;

import zentetro.norvitix.video.logging.Logger;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okio.BufferedSink;
import okio.Okio;

public final class ShareInfo {
    /**
     * ShareDialog reads this value: 1001 and 1006 allow an image share, and any other value gives
     * text.
     */
    private int type;
    /**
     * This selects the route in prepareShareContent. Values other than 1002, 1003 and 1004 never
     * invoke the callback.
     */
    private int shareMode;
    private String description, url, title, imagePath, imageUrl;
    /**
     * BitmapSaver recycles this bitmap after each save attempt, so a fresh bitmap must be set
     * before saving again.
     */
    private Bitmap bitmap;
    private boolean selected;

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setShareMode(int mode) {
        this.shareMode = mode;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String value) {
        this.url = value;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final void setImagePath(String value) {
        this.imagePath = value;
    }

    public final void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The field keeps its reference after recycling, so a later save would hand a recycled bitmap
     * to BitmapSaver.
     */
    private final void recycleBitmap() {
        Bitmap bmp = this.bitmap;
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * With no bitmap, nothing is posted and onSaved is never called.
     */
    private final void saveBitmap(Function1<? super String, Unit> onSaved) {

        Bitmap bmp = this.bitmap;
        if (bmp != null) {
            // BitmapSaver later recycles this.bitmap through recycleShareBitmap. That is the
            // object captured here, unless setBitmap is called in between.
            BusyManager.INSTANCE.post(new BitmapSaver(bmp, this, onSaved));
        }

    }

    /**
     * A successful response goes to ResultHandler, which streams it to a file. A failure goes to
     * FailureHandler. Both routes end by calling onSaved.
     */
    private final void downloadImage(String url, final Function1<? super String, Unit> onSaved) {
        DataRequest.Builder builder = new DataRequest.Builder();
        builder.setUrl(url);
        builder.setExecutor(new StreamTask(new ResultHandler(onSaved)));
        builder.setCallback(new FailureCallback(new FailureHandler(onSaved)));
        RequestManager.INSTANCE.get(builder.build());
    }

    public final void prepareShareContent(Function1<? super String, Unit> onSaved) {

        switch (this.shareMode) {
            case 1002:
                if (this.imageUrl != null) {
                    this.downloadImage(this.imageUrl, onSaved);
                } else {
                    // Invoked synchronously on the caller's thread, unlike the download and save
                    // routes.
                    onSaved.invoke("");
                }
                break;
            case 1003:
                this.saveBitmap(onSaved);
                break;
            case 1004:
                // This is the last case, so the missing break changes nothing.
                onSaved.invoke("");
        }
    }

    /**
     * This static wrapper lets BitmapSaver reach the private recycleBitmap.
     */
    public static final void recycleShareBitmap(ShareInfo shareInfo) {
        shareInfo.recycleBitmap();
    }

    public static final void saveBitmapAsync(ShareInfo shareInfo, Function1<? super String, Unit> onSaved) {
        shareInfo.saveBitmap(onSaved);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because generics are erased, the unchecked cast does nothing at runtime, so the original
        // checked exception propagates unwrapped. The return type lets callers write "throw
        // rethrow(e)".
        throw (T) thrown;
    }

    private final class ResultHandler implements Function1<StreamTask.Result, Unit> {
        private final Function1<? super String, Unit> onSaved;

        ResultHandler(Function1<? super String, Unit> onSaved) {
            this.onSaved = onSaved;
        }

        @Override
        public Unit invoke(StreamTask.Result result) {
            BufferedSink sink = null;
            try {
                final File tempFile = File.createTempFile("Share", ".jpg",
                        new File(BrowserSettings.instance.getDefaultDownloadDir()));
                sink = Okio.buffer(Okio.sink(tempFile));
                // The whole response stream is copied into the file before the path is reported.
                sink.writeAll(Okio.source(result.getStream()));
                sink.flush();
                // The path is posted only after a successful flush, so the callback never sees a
                // partly written file.
                BusyManager.INSTANCE.postRunnable(new Runnable() {
                    @Override
                    public final void run() {
                        onSaved.invoke(tempFile.getAbsolutePath());
                    }
                });
            } catch (Exception e) {
                // Fall back to the bundled share icon
                BusyManager.INSTANCE.postRunnable(new Runnable() {
                    @Override
                    public final void run() {
                        // With inScaled false the decoder applies no density scaling, so the icon
                        // is decoded at its resource pixel size.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTargetDensity = 480;
                        options.inScaled = false;
                        ShareInfo.this.setBitmap(BitmapFactory.decodeResource(AppGlobals.getAppContext().getResources(),
                                R.drawable.share_icon_v2mate, options));
                        // Going through saveBitmapAsync gives the callback the path of a JPEG of
                        // the icon, and the icon bitmap is recycled afterwards.
                        ShareInfo.saveBitmapAsync(ShareInfo.this, onSaved);
                    }
                });
                // Logged after the fallback is posted, so the fallback runs whether or not logging
                // succeeds.
                Logger.e("share_download_image", "Exception::" + e);
            } finally {
                if (sink != null) {
                    try {
                        sink.close();
                    } catch (IOException e) {
                        // A close failure escapes invoke as an unchecked throw, even if a callback
                        // was already posted.
                        throw rethrow(e);
                    }
                }
            }
            // Unit.INSTANCE is returned on every path that does not throw.
            return Unit.INSTANCE;
        }
    }

    private final class FailureHandler implements Function1<FailureCallback.FailureResult, Unit> {
        private final Function1<? super String, Unit> onSaved;

        FailureHandler(Function1<? super String, Unit> onSaved) {
            this.onSaved = onSaved;
        }

        /**
         * This runs the same icon fallback as ResultHandler's catch block and ignores the failure
         * details.
         */
        @Override
        public Unit invoke(FailureCallback.FailureResult failure) {
            // Fall back to the bundled share icon
            BusyManager.INSTANCE.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTargetDensity = 480;
                    options.inScaled = false;
                    ShareInfo.this.setBitmap(BitmapFactory.decodeResource(AppGlobals.getAppContext().getResources(),
                            R.drawable.share_icon_v2mate, options));
                    ShareInfo.saveBitmapAsync(ShareInfo.this, onSaved);
                }
            });
            return Unit.INSTANCE;
        }
    }
}
