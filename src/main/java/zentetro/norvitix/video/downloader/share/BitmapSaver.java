/*
 * Writes a bitmap to a JPEG temp file in the default download directory and reports the file's
 * absolute path through a callback. The callback is posted through BusyManager and receives an
 * empty string if any step fails. Whether the write succeeds or not, it then recycles the bitmap
 * held by the ShareInfo.
 */
package zentetro.norvitix.video.downloader.share;

import android.graphics.Bitmap;

import com.sysatro.async.BusyManager;

import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

final class BitmapSaver implements Runnable {
    private final Bitmap bitmap;
    private final ShareInfo shareInfo;
    private final Function1<? super String, Unit> onSaved;

    @Override
    public final void run() {
        // A Ref holder lets the anonymous runnable in the finally block read the path set inside
        // try. It stays null if any step throws.
        final Ref.ObjectRef<String> path = new Ref.ObjectRef<>();
        path.element = null;
        FileOutputStream fos = null;

        try {
            String dir = BrowserSettings.instance.getDefaultDownloadDir();
            File tempFile = File.createTempFile("Share", ".jpg", new File(dir));
            // The temp file is only marked for deletion when the VM exits normally, so the path
            // stays usable for the share.
            tempFile.deleteOnExit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG is compressed at quality 100 into memory first, and the byte array is then
            // written to the file in one call.
            this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            fos = new FileOutputStream(tempFile);
            fos.write(bytes);
            fos.flush();
            path.element = tempFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Posting from finally makes the callback fire on both success and failure, with a
            // null path turned into "".
            BusyManager.INSTANCE.postRunnable(new Runnable() {
                @Override
                public final void run() {
                    Function1<? super String, Unit> callback = BitmapSaver.this.onSaved;
                    String savedPath = path.element;
                    callback.invoke(savedPath != null ? savedPath : "");
                }
            });
            // The bitmap is recycled after the callback is posted, so it can no longer be drawn
            // once this runs.
            ShareInfo.recycleShareBitmap(this.shareInfo);
        }

    }

    BitmapSaver(Bitmap bitmap, ShareInfo shareInfo, Function1<? super String, Unit> onSaved) {
        this.bitmap = bitmap;
        this.shareInfo = shareInfo;
        this.onSaved = onSaved;
    }
}
