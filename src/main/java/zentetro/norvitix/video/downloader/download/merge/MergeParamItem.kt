package zentetro.norvitix.video.downloader.download.merge

import android.os.Parcel
import android.os.Parcelable

/**
 * One merge request and its reply between the app and the merge process: the video and audio
 * files, the output file, and whether the merge succeeded.
 */
class MergeParamItem() : Parcelable {
    var videoPath: String? = null
    var audioPath: String? = null
    var outPath: String? = null
    var result: Boolean = false

    /**
     * Fields are read in the order writeToParcel writes them; the two must always change together.
     */
    constructor(parcel: Parcel) : this() {
        videoPath = parcel.readString()
        audioPath = parcel.readString()
        outPath = parcel.readString()
        result = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoPath)
        parcel.writeString(audioPath)
        parcel.writeString(outPath)
        // The boolean travels as an int and is read back as true for any value that is not 0.
        parcel.writeInt(if (result) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds the creator through a static field named CREATOR, which this companion's name
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<MergeParamItem> {
        override fun createFromParcel(parcel: Parcel): MergeParamItem = MergeParamItem(parcel)

        override fun newArray(size: Int): Array<MergeParamItem?> = arrayOfNulls(size)
    }
}
