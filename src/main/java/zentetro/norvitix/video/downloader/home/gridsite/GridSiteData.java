/*
 * Plain Gson model of one site entry whose field names serve as the JSON keys, since none has
 * @SerializedName. Every value, flags and order included, is kept as a string with a non-null
 * default, so a missing key leaves "" for text, "0" for flags and "-1" for both orders. @Expose
 * matters only when the Gson instance excludes fields without it, and every field here carries it.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import com.google.gson.annotations.Expose;

public final class GridSiteData {

    @Expose
    private String title = "";

    @Expose
    private String url = "";

    @Expose
    private String logo_url = "";

    @Expose
    private String load_logo_url = "";

    @Expose
    private String def_added = "0";

    @Expose
    private String is_sq = "0";

    @Expose
    private String type = "";

    @Expose
    private String order = "-1";

    @Expose
    private String order_in = "-1";

    @Expose
    private String is_rec = "0";

    @Expose
    private String is_hot = "0";

    @Expose
    private String is_white = "0";


    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getLogo_url() {
        return this.logo_url;
    }

    public final String getLoad_logo_url() {
        return this.load_logo_url;
    }

    public final String getDefAdded() {
        return this.def_added;
    }

    public final String getIsSq() {
        return this.is_sq;
    }

    public final String getType() {
        return this.type;
    }

    public final String getOrder() {
        return this.order;
    }

    public final String getOrderIn() {
        return this.order_in;
    }

    public final String getIsRec() {
        return this.is_rec;
    }

    public final String getIsHot() {
        return this.is_hot;
    }

    public final String getIsWhite() {
        return this.is_white;
    }
}
