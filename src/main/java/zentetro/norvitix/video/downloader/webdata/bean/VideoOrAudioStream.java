/*
 * One downloadable stream's url, resolution, total, format, name and duration text, with isVideo
 * marking video; WebDownInfo keeps lists of these.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import android.os.Parcel;

import java.io.Serializable;

public class VideoOrAudioStream implements Serializable{

    public String url;
    public String resolution;
    public boolean isVideo;
    public long total;
    public String format;
    public String name;
    public String durationStr;



    public VideoOrAudioStream() {
    }

    /**
     * Reads isVideo as a byte, nonzero meaning true, then url, resolution, total, format and name
     * in that order; durationStr is not read.
     */
    protected VideoOrAudioStream(Parcel in) {
        isVideo = in.readByte() != 0;
        url = in.readString();
        resolution = in.readString();
        total = in.readLong();
        format = in.readString();
        name = in.readString();
    }


}
