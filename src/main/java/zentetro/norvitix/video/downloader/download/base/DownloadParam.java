/*
 * Carries one download request through DownloadHelper to DownloadManager's queue, and can be
 * passed between components as a Parcelable. Fields are public and mostly set through chaining
 * setters that return this. writeToParcel and the Parcel constructor must handle the same sixteen
 * values in the same order, and strings are read back with null mapped to "". headerMap and codecs
 * are not parcelled, so a copy rebuilt from a Parcel has an empty header map and empty codecs.
 */
package zentetro.norvitix.video.downloader.download.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadParam implements Parcelable {

    public String url;
    public String cover;
    public String mimeType;
    public String method;
    public String postData;
    /**
     * Stays -1 until setFileSize is called; DownloadHelper passes it to the storage space check.
     */
    public long fileSize;
    public String fileName;
    /**
     * The default "webpage" matches Constants.DOWNLOAD_CALLER_WEBPAGE.
     */
    public String caller;
    public String parentFolder;
    public String userAgent;
    public String contentDisposition;
    public String referer;
    public boolean showConfirmDialog;
    /**
     * Maps a header name to its values; addHeader appends, so one name can carry several values.
     * DownloadHelper fills in cookie, User-Agent and Referer here.
     */
    public Map<String, List<String>> headerMap;
    public String cookieString;
    public boolean m3u8;
    /**
     * Hidden segment folder that DownloadHelper sets for M3U8 requests; empty otherwise.
     */
    public String hideFileFolder;
    public String codecs;

    public DownloadParam() {
        this.url = "";
        this.cover = "";
        this.mimeType = "";
        this.method = "";
        this.postData = "";
        this.fileSize = -1L;
        this.fileName = "";
        this.caller = "webpage";
        this.parentFolder = "";
        this.headerMap = new HashMap();
        this.m3u8 = false;
        this.hideFileFolder = "";
        this.codecs = "";
        this.userAgent = null;
        this.showConfirmDialog = false;
    }

    /**
     * Starts from the same defaults as the no-argument constructor, then reads values in exactly
     * the order writeToParcel writes them; userAgent and contentDisposition, null before
     * parcelling, come back as "".
     */
    public DownloadParam(Parcel parcel) {
        this.url = "";
        this.cover = "";
        this.mimeType = "";
        this.method = "";
        this.postData = "";
        this.fileSize = -1L;
        this.fileName = "";
        this.caller = "webpage";
        this.parentFolder = "";
        this.headerMap = new HashMap();
        this.m3u8 = false;
        this.hideFileFolder = "";
        this.codecs = "";
        this.userAgent = null;
        this.showConfirmDialog = false;
        this.url = readNonEmptyString(parcel);
        this.mimeType = readNonEmptyString(parcel);
        this.cover = readNonEmptyString(parcel);
        this.method = readNonEmptyString(parcel);
        this.postData = readNonEmptyString(parcel);
        this.fileSize = parcel.readLong();
        this.fileName = readNonEmptyString(parcel);
        this.caller = readNonEmptyString(parcel);
        this.parentFolder = readNonEmptyString(parcel);
        this.userAgent = readNonEmptyString(parcel);
        this.contentDisposition = readNonEmptyString(parcel);
        this.referer = readNonEmptyString(parcel);
        // Booleans travel as ints, with 1 meaning true.
        this.showConfirmDialog = parcel.readInt() == 1;
        this.cookieString = readNonEmptyString(parcel);
        this.m3u8 = parcel.readInt() == 1;
        this.hideFileFolder = readNonEmptyString(parcel);
    }

    // Reads one string from the parcel, mapping null to an empty string.
    private static String readNonEmptyString(Parcel parcel) {
        String value = parcel.readString();
        return !TextUtils.isEmpty(value) ? value : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.mimeType);
        dest.writeString(this.cover);
        dest.writeString(this.method);
        dest.writeString(this.postData);
        dest.writeLong(this.fileSize);
        dest.writeString(this.fileName);
        dest.writeString(this.caller);
        dest.writeString(this.parentFolder);
        dest.writeString(this.userAgent);
        dest.writeString(this.contentDisposition);
        dest.writeString(this.referer);
        dest.writeInt(this.showConfirmDialog ? 1 : 0);
        dest.writeString(this.cookieString);
        dest.writeInt(this.m3u8 ? 1 : 0);
        dest.writeString(this.hideFileFolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; rebuilds instances through the Parcel constructor.
     */
    public static final Creator<DownloadParam> CREATOR = new Creator<DownloadParam>() {
        @Override
        public DownloadParam createFromParcel(Parcel in) {
            return new DownloadParam(in);
        }

        @Override
        public DownloadParam[] newArray(int size) {
            return new DownloadParam[size];
        }
    };

    /**
     * Creates the value list on the first use of a header name and appends after that; names are
     * compared exactly, so "cookie" and "Cookie" are separate entries.
     */
    public DownloadParam addHeader(String header, String value) {
        List valueList = this.headerMap.get(header);
        if (valueList == null) {
            valueList = new ArrayList();
            this.headerMap.put(header, valueList);
        }

        ((List<String>) valueList).add(value);
        return this;
    }

    public DownloadParam setCodecs(String codecs) {
        this.codecs = codecs;
        return this;
    }

    public DownloadParam setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public DownloadParam setMethod(String method) {
        this.method = method;
        return this;
    }

    public DownloadParam setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public DownloadParam setCaller(String caller) {
        this.caller = caller;
        return this;
    }

    public DownloadParam setShowConfirmDialog(boolean showDlg) {
        this.showConfirmDialog = showDlg;
        return this;
    }

    public DownloadParam setM3u8(boolean m3u8) {
        this.m3u8 = m3u8;
        return this;
    }

    public DownloadParam setHideFileFolder(String hideFileFolder) {
        this.hideFileFolder = hideFileFolder;
        return this;
    }

    public DownloadParam setParentFileFolder(String parentFolder) {
        this.parentFolder = parentFolder;
        return this;
    }

    /**
     * Joins folder and name with the platform separator; with an empty parentFolder the result is
     * the name with a bare leading separator, e.g. /clip.mp4.
     */
    public String getFileAbsName() {
        return this.parentFolder +File.separator + this.fileName;
    }

    public DownloadParam setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadParam setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadParam setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadParam setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public DownloadParam setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
        return this;
    }
}
