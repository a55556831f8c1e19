package zentetro.norvitix.video.downloader.bean;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the video feed as the server sends it: data.list holds the videos and data.npt the
 * token of the next page. A video also carries what the app adds while showing it (like state,
 * download progress, the played position), and travels between screens as a Serializable extra.
 */
public class DiscoverVideos implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<ListBean> list;
        private String npt;

        public List<ListBean> getList() {
            return list;
        }

        public String getNpt() {
            return npt;
        }

        public static class ListBean implements Serializable {
            private String id;
            private String vid;
            private String title;
            private String img;
            private String icon;
            private String site;
            private String from;
            private String dura;
            private String d_allow;
            private String pub_id;
            private String pub_name;
            private String pub_icon;
            private String ctime;
            @SerializedName("like_num")
            private String likeNum = "0";
            @SerializedName("play_num")
            private String playNum = "0";
            @SerializedName("share_num")
            private String shareNum = "0";
            @SerializedName("download_num")
            private String downloadNum = "0";
            private String h;
            private String width;
            private String height;
            private String strategy;
            private List<ResourceBean> resource;
            private boolean favorite;
            @SerializedName("like_status")
            private boolean likeStatus;
            private boolean ad;
            /** The native ad a feed shows in this slot; kept out of the JSON and of the Serializable extra. */
            public transient co.calmeto.lib.ad.nativead.NativeAdBase nativeAd;
            private boolean canceled;
            private boolean played;
            private long seekPosition;
            private int downloadProgress;
            private long downloadId;
            /** Where a downloaded copy is stored; a Uri does not serialize, so it stays on this screen. */
            private transient Uri fileUri;
            private String sourceUrl;
            private String pub_time;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getVid() {
                return vid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getIcon() {
                return icon;
            }

            public String getSite() {
                return site;
            }

            public String getFrom() {
                return from;
            }

            public void setFrom(String from) {
                this.from = from;
            }

            public String getDura() {
                return dura;
            }

            public String getD_allow() {
                return d_allow;
            }

            public String getPub_id() {
                return pub_id;
            }

            public String getPub_name() {
                return pub_name;
            }

            public void setPub_name(String pub_name) {
                this.pub_name = pub_name;
            }

            public String getPub_icon() {
                return pub_icon;
            }

            public String getCtime() {
                return ctime;
            }

            public String getLikeNum() {
                return likeNum;
            }

            public void setLikeNum(String likeNum) {
                this.likeNum = likeNum;
            }

            public String getPlayNum() {
                return playNum;
            }

            public String getShareNum() {
                return shareNum;
            }

            public void setShareNum(String shareNum) {
                this.shareNum = shareNum;
            }

            public void setDownloadNum(String downloadNum) {
                this.downloadNum = downloadNum;
            }

            public String getH() {
                return h;
            }

            public String getWidth() {
                return width;
            }

            public String getHeight() {
                return height;
            }

            public String getStrategy() {
                return strategy;
            }

            public List<ResourceBean> getResource() {
                return resource;
            }

            public void setResource(List<ResourceBean> resource) {
                this.resource = resource;
            }

            public boolean isFavorite() {
                return favorite;
            }

            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }

            public boolean getLikeStatus() {
                return likeStatus;
            }

            public void setLikeStatus(boolean likeStatus) {
                this.likeStatus = likeStatus;
            }

            public boolean isAd() {
                return ad;
            }

            public void setAd(boolean ad) {
                this.ad = ad;
            }

            public boolean isCanceled() {
                return canceled;
            }

            public void setCanceled(boolean canceled) {
                this.canceled = canceled;
            }

            public void setPlayed(boolean played) {
                this.played = played;
            }

            public long getSeekPosition() {
                return seekPosition;
            }

            public void setSeekPosition(long seekPosition) {
                this.seekPosition = seekPosition;
            }

            public int getDownloadProgress() {
                return downloadProgress;
            }

            public void setDownloadProgress(int downloadProgress) {
                this.downloadProgress = downloadProgress;
            }

            public long getDownloadId() {
                return downloadId;
            }

            public void setDownloadId(long downloadId) {
                this.downloadId = downloadId;
            }

            public Uri getFileUri() {
                return fileUri;
            }

            public void setFileUri(Uri fileUri) {
                this.fileUri = fileUri;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }

            public void setSite(String site) {
                this.site = site;
            }

            public void setDura(String dura) {
                this.dura = dura;
            }

            public void setCtime(String ctime) {
                this.ctime = ctime;
            }

            public void setD_allow(String d_allow) {
                this.d_allow = d_allow;
            }

            public void setPlayNum(String playNum) {
                this.playNum = playNum;
            }

            public String getDownloadNum() {
                return downloadNum;
            }

            public void setPub_id(String pub_id) {
                this.pub_id = pub_id;
            }

            public void setPub_icon(String pub_icon) {
                this.pub_icon = pub_icon;
            }

            /** When the publisher posted the video, as a search result gives it. */
            public String getPub_time() {
                return pub_time;
            }

            public void setPub_time(String pub_time) {
                this.pub_time = pub_time;
            }

            /** The page the video comes from, for a search result. */
            public String getSourceUrl() {
                return sourceUrl;
            }

            public void setSourceUrl(String sourceUrl) {
                this.sourceUrl = sourceUrl;
            }

            public static class ResourceBean implements Serializable {
                private String url;
                private String width;
                private String quality;
                private String mime;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getQuality() {
                    return quality;
                }

                public String getMime() {
                    return mime;
                }

                public void setQuality(String quality) {
                    this.quality = quality;
                }

                public String getWidth() {
                    return width;
                }

                public void setWidth(String width) {
                    this.width = width;
                }
            }
        }
    }
}
