package zentetro.norvitix.video.downloader.music;

import android.net.Uri;

import java.io.File;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.check.FileNames;

/**
 * A media file on the device (the status saver's statuses and saved copies): the track's content
 * Uri is the file, its title the file name, with the file's size and whether a copy is saved.
 */
public class LocalAudioBean extends AudioBean {
    /** Byte size; 0 is read as unknown. */
    private long size;
    private boolean download;

    public LocalAudioBean(File file) {
        // A file Uri makes getFileAbsName return this file's path.
        setContentUri(Uri.fromFile(file));
        setTitle(file.getName());
        // length() is 0 for a missing file, which reads as an unknown size.
        size = file.length();
    }

    public String getDisplayName() {
        return getTitle();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** True once the file is saved (or found among the saved files or downloads). */
    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    /** The file as a finished download row, as the share helper takes it. */
    public DownloadItemData convertToDownloadItemData() {
        DownloadItemData data = new DownloadItemData();
        data.setTitle(getDisplayName());
        data.setParentFolder(getParentFolder());
        // The mime type is guessed from the file name.
        data.setMimeType(FileNames.getMimeType(getFileAbsName()));
        data.setTotalBytes(size);
        return data;
    }
}
