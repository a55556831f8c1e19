/*
 * Holds a list of entries, each carrying only a title.
 */
package zentetro.norvitix.calmeto.main.search.bean;

import java.util.List;

public class HotkeyListBean {
    public List<ListBean> list;

    public static class ListBean {
        public String title;
    }
}
