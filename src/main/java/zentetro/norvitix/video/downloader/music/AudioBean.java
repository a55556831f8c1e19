package zentetro.norvitix.video.downloader.music;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of the music player's list. A track with an empty url is a local file, played through
 * its content Uri; otherwise the url is streamed. Travels to MusicPlayerService as a parcel.
 */
public class AudioBean implements Parcelable {

    public static final Creator<AudioBean> CREATOR = new Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel source) {
            return new AudioBean(source);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };

    /** Remote address of the track, or null for a local file. */
    public String url;
    /** Set while a download of the track is being started. */
    public boolean downing;

    private String title;
    private String cover;
    private Uri contentUri;
    /** Position of the track in the player's list. */
    private int index;
    /** 1 while the track is the one playing, 0 otherwise; the playlist uses it as view type. */
    private int state;
    private long duration;

    public AudioBean() {
    }

    protected AudioBean(Parcel in) {
        // The reads must keep the exact order of writeToParcel. Adding or moving a field means
        // changing both methods.
        url = in.readString();
        // The boolean travels as one byte, 1 or 0.
        downing = in.readByte() != 0;
        title = in.readString();
        cover = in.readString();
        // Uri's class loader is needed to rebuild the parcelable. A null Uri comes back as null.
        contentUri = in.readParcelable(Uri.class.getClassLoader());
        index = in.readInt();
        state = in.readInt();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(url);
        dest.writeByte((byte) (downing ? 1 : 0));
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeParcelable(contentUri, flags);
        dest.writeInt(index);
        dest.writeInt(state);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    /** The path of the local file behind the content Uri, or null without one. */
    public String getFileAbsName() {
        return contentUri == null ? null : contentUri.getPath();
    }

    /** The folder that holds the local file, or null without one. */
    public String getParentFolder() {
        String path = getFileAbsName();
        // A bare name with no folder gives null.
        return path == null ? null : new File(path).getParent();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Length of the track in seconds, 0 when unknown. */
    public long getDuration() {
        return duration;
    }
}
