/*
 * Holds two keyword lists, hotkey and interested, with getters and setters, plus a public group of
 * titled entries. toString prints only the hotkey and interested lists.
 */
package zentetro.norvitix.calmeto.main.search.bean;

import java.util.List;

public class SuggestKeyData {
    public DlHotkeyInterestedGpBean dl_hotkey_interested_gp;
    /**
     * Package-private, so code outside this package reaches these lists only through the
     * accessors.
     */
    List<SuggestKeyBean> hotkey;
    List<SuggestKeyBean> interested;

    public List<SuggestKeyBean> getHotkey() {
        return this.hotkey;
    }

    public void setHotkey(List<SuggestKeyBean> list) {
        this.hotkey = list;
    }

    public List<SuggestKeyBean> getInterested() {
        return this.interested;
    }

    public void setInterested(List<SuggestKeyBean> list) {
        this.interested = list;
    }

    @Override
    public String toString() {
        return "HotKeyData{hotkey=" + this.hotkey + ", interested=" + this.interested + '}';
    }

    public static class DlHotkeyInterestedGpBean {
        public List<ListBean> list;
        /**
         * Typed as Object, so its shape is not fixed here.
         */
        public Object map;

        public static class ListBean {
            public String title;
        }
    }
}
