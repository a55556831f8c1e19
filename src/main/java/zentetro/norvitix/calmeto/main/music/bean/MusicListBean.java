package zentetro.norvitix.calmeto.main.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one music list entry. Any field may be null, since writeString and
 * readString carry null through unchanged.
 */
public class MusicListBean implements Parcelable {
    public static final Creator<MusicListBean> CREATOR = new Creator<MusicListBean>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public MusicListBean createFromParcel(Parcel source) {
            return new MusicListBean(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public MusicListBean[] newArray(int size) {
            return new MusicListBean[size];
        }
    };
    public String id;
    public String title;
    public String img;
    public String description;
    public String tag;

    public MusicListBean() {
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the read order in the Parcel constructor exactly. Adding
        // a field means writing and reading it at the same position in both places.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.img);
        dest.writeString(this.description);
        dest.writeString(this.tag);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no flags are set.
        return 0;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected MusicListBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.img = in.readString();
        this.description = in.readString();
        this.tag = in.readString();
    }
}
