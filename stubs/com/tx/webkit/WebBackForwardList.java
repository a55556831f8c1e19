// Stand-in for the web kernel SDK's WebBackForwardList: hands on to android.webkit.WebBackForwardList.
package com.tx.webkit;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList mList;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        mList = list;
    }

    public int getSize() {
        return mList == null ? 0 : mList.getSize();
    }

    public int getCurrentIndex() {
        return mList == null ? -1 : mList.getCurrentIndex();
    }

    public WebHistoryItem getCurrentItem() {
        return getItemAtIndex(getCurrentIndex());
    }

    public WebHistoryItem getItemAtIndex(int index) {
        android.webkit.WebHistoryItem item = mList == null ? null : mList.getItemAtIndex(index);
        return item == null ? null : new WebHistoryItem(item);
    }
}
