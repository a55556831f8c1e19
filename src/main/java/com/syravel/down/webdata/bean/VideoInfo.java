/*
 * Serializable holder for one parsed media item: id, display text, cover and page address, plus
 * selectable video, audio and video-only stream lists; formatViews turns a view count into a short
 * label.
 */
package com.syravel.down.webdata.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 视频解析的数据
 */
public class VideoInfo implements Serializable {
    public String id;//视频的唯一字符串
    public String title;//标题
    public String coverUrl;//封面地址
    public String desc;//视频描述，用来显示
    public String durationStr;//下载文件的时长  00:20

    public String webUrl;//资源本身的webUrl

    public List<VideoOrAudioStream> videos;//视频地址,预览后可以选择视频
    public List<VideoOrAudioStream> audios;//音频地址,预览后可以选择音频

    public List<VideoOrAudioStream> videoOnlyStreams;//仅含视频的流



    /**
     * Counts above one million are divided by 1,000,000 and counts above one thousand by 1,000,
     * each shown with at most two decimals: 1,500,000 gives "1.5M Views" and 1500 gives "1.5K
     * Views". The bounds are strict, so exactly 1000 stays "1000 Views".
     */
    public static String formatViews(long view) {
        if (view <= 0) {
            view = 1252;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        if (view>1000000){
            return df.format(view / 1000000F) + "M Views";
        }else if (view > 1000) {
            return df.format(view / 1000f) + "K Views";
        }
        return view + " Views";
    }
}
