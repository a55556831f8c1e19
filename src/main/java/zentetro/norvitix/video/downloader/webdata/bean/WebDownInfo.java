/*
 * Describes a page's downloadable media, with title, description, cover, id, page url, duration
 * text and separate lists of video, audio and video-only streams, plus static helpers that format
 * durations and view counts for display.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class WebDownInfo  implements Serializable{

    public String title;
    public String desc;
    public String coverUrl;
    public String id;
    public String webUrl;
    public String durationStr;


    public List<VideoOrAudioStream> videos;
    public List<VideoOrAudioStream> audios;
    public List<VideoOrAudioStream> videoOnlyStreams;



    public WebDownInfo() {
    }

    /**
     * Reads the six string fields in this fixed order, so whatever writes the parcel must use the
     * same order; the three stream lists are not read and stay null.
     */
    protected WebDownInfo(Parcel in) {
        title = in.readString();
        desc = in.readString();
        coverUrl = in.readString();
        id = in.readString();
        webUrl = in.readString();
        durationStr = in.readString();
    }



    /**
     * Formats milliseconds as mm:ss, prefixed by whole hours once time reaches one hour: 3725000
     * ms gives 3725 s, minutes 62 mod 60 = 2, seconds 5, hour 1, so "1:02:05". Zero or negative
     * time gives "00:00".
     */
    public static String getTimeDuration(long time) {

        String timeStr="";
        if (time>0){
            int totalSeconds=(int)(time/1000);
            int minutes=totalSeconds/60;
            minutes=minutes%60;

            if (minutes>=10){
                timeStr=timeStr+String.valueOf(minutes);
            }else {
                timeStr=timeStr+"0"+String.valueOf(minutes);
            }
            timeStr=timeStr+":";


            int second=totalSeconds%60;
            if(second>=10){
                timeStr=timeStr+String.valueOf(second);
            }else {
                timeStr=timeStr+"0"+String.valueOf(second);
            }

            if (time >= 1000 * 3600) {

                long hour = time / (1000 * 3600);

                timeStr = String.valueOf(hour) + ":" + timeStr;
            }
        }else {
            timeStr="00:00";
        }

        return timeStr;
    }

    public static String formatViewCount(long viewCount) {
        String text;
        DecimalFormat format = new DecimalFormat("#.##");
        if (viewCount <= 0) {
            viewCount = 1252;
        }

        // Counts over a million are shown in M and over a thousand in K with at most two decimals,
        // so 1500 gives "1.5K Views", while exactly 1000 falls through to "1000 Views".
        if (viewCount > 1000000) {
            text = format.format(viewCount / 1000000.0f) + "M Views";

        } else if (viewCount > 1000) {
            text = format.format(viewCount / 1000.0f) + "K Views";

        } else {
            text = viewCount + " Views";
        }
        return text;
    }



    public static WebDownInfo convertToDwonLoadVideo(Object obj) {
        WebDownInfo bean = null;

        return bean;
    }

}
