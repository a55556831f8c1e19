/*
 * Abstract back/forward history list that implementations fill in, exposing its size, current
 * index and entries as WebHistoryItemExtension. Integer-id hooks with Bundle arguments give access
 * to features beyond the fixed methods.
 */
package com.tx.webkit.extension;

import android.os.Bundle;

import java.io.Serializable;

public abstract class WebBackForwardListExtension implements Serializable, Cloneable {

    public abstract int getSize();
    public abstract int getCurrentIndex();
    public abstract WebHistoryItemExtension getItemAtIndex(int index);
    public abstract WebHistoryItemExtension getCurrentItem();
    @Override
    protected abstract WebBackForwardListExtension clone();

    protected abstract Object getExtension(int id);
    protected abstract Object getExtensionWithArgs(int id, Bundle args);
    protected abstract boolean setExtension(int id, Bundle args);

}
