/*
 * Content item that extends DownloadInfo, stored as Gson JSON by ContentCache and converted there
 * into the model VideoInfo for display.
 */
package zentetro.norvitix.calmeto.main.content;

import com.syravel.down.webdata.bean.VideoInfo;

import zentetro.norvitix.calmeto.main.details.do_.DownloadInfo;

import java.io.Serializable;

public class ContentInfo extends DownloadInfo implements Serializable {
    private static final long serialVersionUID = -671958543348052007L;

    public String thumbnailUrl;
    public String id;
    public long dur;
    public String title;
    public String uploaderName;
    public String uploaderIconUrl;
    public long viewCount;
    public String textualUploadDate;
    public String des;
    public String channelCount;
    /**
     * This is the webdata bean VideoInfo, a different class from the model VideoInfo that
     * ContentCache returns.
     */
    public VideoInfo mDownInfo;
    public String downurl;


    @Override
    public String toString() {
        return "SqContentInfoEntity{" +
                "mDownInfo=" + mDownInfo +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", id='" + id + '\'' +
                ", dur=" + dur +
                ", title='" + title + '\'' +
                ", uploaderName='" + uploaderName + '\'' +
                ", uploaderIconUrl='" + uploaderIconUrl + '\'' +
                ", viewCount=" + viewCount +
                ", textualUploadDate='" + textualUploadDate + '\'' +
                ", des='" + des + '\'' +
                ", channelCount='" + channelCount + '\'' +
                ", downurl='" + downurl + '\'' +
                ", downing=" + downing +
                '}';
    }
}
