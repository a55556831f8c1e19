package zentetro.norvitix.video.downloader.downwebvideo;

import java.io.Serializable;
import java.util.List;

/**
 * Options parsed from a media JSON. When isSingleChoice is true, the list holds the qualities of
 * one media item; otherwise it holds the first option of each item.
 */
public class MediaChoiceResult implements Serializable {

    public boolean isSingleChoice = true;

    public List<VideoDownloadInfo> downCheckBeanList;
}
