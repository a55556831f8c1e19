package zentetro.norvitix.calmeto.main.search.bean;

import java.util.List;

/**
 * The search engine list that the server hands out (stored under mmkv_key_dl_sec_policy_search):
 * each engine's name, search URL with one %s for the query, icon URL and host.
 */
public class SiteSearchBean {
    /**
     * No setters: the fields keep what the reply's parser writes, and list is null when the reply
     * has none.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String name;
        private String url;
        private String icon;
        private String host;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon() {
            return icon;
        }

        public String getHost() {
            return host;
        }
    }
}
