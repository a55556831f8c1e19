package zentetro.norvitix.calmeto.main.search.bean;

import java.io.Serializable;

/** A hot word that the search box scrolls through and the search page offers. */
public class SuggestKeyBean implements Serializable {
    /**
     * Serializable, so a hot word can go in a Bundle or Intent as it is.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
