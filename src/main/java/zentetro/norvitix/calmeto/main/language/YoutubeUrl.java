package zentetro.norvitix.calmeto.main.language;

/**
 * @des 播放 open youtube 工具类
 */
public class YoutubeUrl {


    /**
     * @param mediaId 视频Id
     * @return 跳转到youtube 播放视频 Url
     */
    public static String watchUrl(String mediaId) {
        // mediaId is appended as is, without URL encoding.
        return "https://www.youtube.com/watch?v=" + mediaId;
    }

}
