/*
 * Serializable description of one video or audio stream choice: its URL, resolution or bitrate
 * label, total size, upper-case format and display name.
 */
package com.syravel.down.webdata.bean;

import android.os.Parcel;

import java.io.Serializable;

public class VideoOrAudioStream implements Serializable {
    public boolean isVideo;//是否是视频
    public String url;//流的地址
    public String resolution;//视频：2k 等 音频：48kbps
    public long total;//文件大小，总大小
    public String format;//格式，需要全大写 MP4
    public String name;//用来显示的名称

    public String durationStr;//下载文件的时长  00:20

    public VideoOrAudioStream() {
    }

    /**
     * isVideo is read as a byte, and any nonzero value means true; the fields after it must appear
     * in the Parcel in exactly this order.
     */
    protected VideoOrAudioStream(Parcel parcel) {
        isVideo = parcel.readByte() != 0;
        url = parcel.readString();
        resolution = parcel.readString();
        total = parcel.readLong();
        format = parcel.readString();
        name = parcel.readString();
    }

}
