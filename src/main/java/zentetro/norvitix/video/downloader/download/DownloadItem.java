/*
 * Room entity for the "download" table; each row records where a download is saved
 * (parentFolder/title), the URL and request data, byte counts and speed, a numeric status code,
 * and HLS (m3u8) details. Equality and hashing use only id.
 */
package zentetro.norvitix.video.downloader.download;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.File;
import java.io.Serializable;

@Entity(tableName = "download")
public class DownloadItem implements Serializable {

    @PrimaryKey
    @ColumnInfo(name = "_id")
    public long id;

    @ColumnInfo(name = "couldId")
    public long couldId;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "cover")
    public String cover;

    @ColumnInfo(name = "parent_folder")
    public String parentFolder;

    @ColumnInfo(name = "hide_file_folder")
    public String hideFileFolder;

    @ColumnInfo(name = "mimetype")
    public String mimeType;

    @ColumnInfo(name = "url")
    public String url;

    @ColumnInfo(name = "header")
    public String header;

    @ColumnInfo(name = "progress")
    public int progress;

    @ColumnInfo(name = "method")
    public String method;

    @ColumnInfo(name = "postBody")
    public String postBody;

    @ColumnInfo(name = "total_bytes")
    public long totalBytes = 0;

    @ColumnInfo(name = "current_bytes")
    public long currentBytes = 0;

    /**
     * New items start at 1, the status DownloadAdapter shows as pending and DownloadNotification
     * treats as running.
     */
    @ColumnInfo(name = "status")
    public int status = 1;

    @ColumnInfo(name = "lastmod")
    public long lastmod = 0;

    @ColumnInfo(name = "duration")
    public int duration = 0;

    @ColumnInfo(name = "video_codec")
    public String videoCodec = "";


    @ColumnInfo(name = "caller")
    public String caller = "webpage";

    @ColumnInfo(name = "speed")
    public String speed = "";


    @ColumnInfo(name = "m3u8")
    public Boolean m3u8 = false;

    @ColumnInfo(name = "m3u8Name")
    public String m3u8Name = "";



    /**
     * A non-zero stored progress wins; otherwise the percentage is computed, for example 300 of
     * 1200 bytes gives 25. A zero total throws ArithmeticException, which is caught and gives 0.
     */
    public int getDownloadProgress() {
        if (progress != 0) {
            return progress;
        }
        try {
            return (int) (currentBytes * 100 / totalBytes);
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getFileAbsName(){
        return parentFolder +File.separator+title;
    }

    /**
     * Falls back to title when m3u8Name is empty.
     */
    public String getHideM3U8File(){
        return hideFileFolder+File.separator + (m3u8Name.isEmpty()?title:m3u8Name);
    }

    /**
     * Matching by id lets DownloadAdapter's contains and indexOf find a reloaded copy of the same
     * download.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DownloadItem another = (DownloadItem) obj;
        return this.id == another.id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
