package zentetro.norvitix.calmeto.main.search.history;

import java.util.ArrayList;
import java.util.List;

import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;

/**
 * Process-wide cache of the search page's results; MainActivity clears it when the app closes.
 */
public class SearchCache {
    private static final SearchCache INSTANCE = new SearchCache();

    public final List<SugSearchBean> results = new ArrayList<>();

    private SearchCache() {
    }

    public static SearchCache getInstance() {
        return INSTANCE;
    }
}
