package zentetro.norvitix.calmeto.main.search.bean;

import com.google.gson.JsonArray;

/**
 * The server's site search answer for a word (the engine it searched, the word and the sites
 * found), handed on to the page's ddgFetch with the box's type, description and the caller's
 * action, arrt and ext5.
 */
public class SugSiteSearchBean {
    private String engine;
    private String keyword;
    /**
     * Kept as raw JSON, so the sites pass on to ddgFetch unparsed.
     */
    private JsonArray list;
    private String type;
    private String desc;
    private String action;
    private String arrt;
    private String ext5;

    /**
     * The only field read back here; the rest are set by the caller and handed on with the list.
     */
    public String getEngine() {
        return engine;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setArrt(String arrt) {
        this.arrt = arrt;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }
}
