package zentetro.norvitix.calmeto.main.search.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the search page's suggestion list. type picks the row's look: 0 a suggested word,
 * 1 one video, 2 a row of videos, 4 a history word, 5 a web site, and the download types for
 * torrents and films. A word row carries sugStr, the others the server's item (sugV2) or items
 * (btList).
 */
public class SugSearchBean implements Serializable {
    /**
     * The row's look, unrelated to SugV2's string type field.
     */
    private int type;
    private String sugStr;
    private SugV2 sugV2;
    /**
     * The items of a row of videos; left null on word rows.
     */
    private List<SugV2> btList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSugStr() {
        return sugStr;
    }

    public void setSugStr(String sugStr) {
        this.sugStr = sugStr;
    }

    public SugV2 getSugV2() {
        return sugV2;
    }

    public void setSugV2(SugV2 sugV2) {
        this.sugV2 = sugV2;
    }

    public List<SugV2> getBtList() {
        return btList;
    }

    public void setBtList(List<SugV2> btList) {
        this.btList = btList;
    }

    /** An item of the suggestion and search replies, under the server's field names. */
    public static class SugV2 implements Serializable {
        /**
         * The server's item type, a string, separate from the row's int type.
         */
        private String type;
        private String id;
        private String vid;
        private String h;
        private String hash;
        private String name;
        private String title;
        private String img;
        private String url;
        private String site;
        private String dura;
        private String ctime;
        private String play_num;
        private String play_url;
        private String imdb;
        private String author;
        private String pub_id;
        private String pub_icon;
        private String pub_name;
        private String pub_time;
        private String npt;
        private String r_dl;
        private String torrent;
        /**
         * Items of the same type nested in this one.
         */
        private List<SugV2> list;
        /**
         * Each stream's quality and width are kept as the server's strings.
         */
        private List<Resource> vs;

        public String getType() { return type; }
        public String getId() { return id; }
        public String getVid() { return vid; }
        public String getH() { return h; }
        public String getHash() { return hash; }
        public String getName() { return name; }
        public String getTitle() { return title; }
        public String getImg() { return img; }
        public String getUrl() { return url; }
        public String getSite() { return site; }
        public String getDura() { return dura; }
        public String getCtime() { return ctime; }
        public String getPlay_num() { return play_num; }
        public String getPlay_url() { return play_url; }
        public String getImdb() { return imdb; }
        public String getAuthor() { return author; }
        public String getPub_id() { return pub_id; }
        public String getPub_icon() { return pub_icon; }
        public String getPub_name() { return pub_name; }
        public String getPub_time() { return pub_time; }
        public String getNpt() { return npt; }
        public String getR_dl() { return r_dl; }
        public String getTorrent() { return torrent; }
        public List<SugV2> getList() { return list; }
        public List<Resource> getVs() { return vs; }
    }

    /** A playable stream of a video result. */
    public static class Resource implements Serializable {
        public String quality;
        public String url;
        public String width;
    }
}
