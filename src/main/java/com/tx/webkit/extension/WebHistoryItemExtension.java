/*
 * Abstract history entry whose optional features are fetched through getExtension, keyed by the
 * WHIM_ ids. Each public accessor converts the returned Object and falls back to false or null
 * when the implementation returns null. asyncSnapshot packs a clip rect and a bitmap config into a
 * Bundle and passes it, together with the callback, to getExtensionWithArgs.
 */
package com.tx.webkit.extension;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

public abstract class WebHistoryItemExtension implements Cloneable {

    public static final int WHIM_GET_IS_INTERNAL_NAVIGATION = 273;
    public static final int WHIM_GET_CAN_SNAPSHOT = 274;
    public static final int WHIM_GET_SNAPSHOT = 275;
    public static final int WHIM_GET_IS_CACHED_PAGE = 277;
    public static final int WHIM_GET_HAS_PRERENDER = 294;
    public static final int WHIM_GET_REFERRER = 279;
    public static final int WHIM_GET_ASYNC_SNAPSHOT = 289;
    public static final int WHIM_GET_PAGE_UUID = 305;

    public abstract int getId();

    @Override
    protected abstract WebHistoryItemExtension clone();

    public abstract String getUrl();

    public abstract String getOriginalUrl();

    public abstract String getTitle();

    public abstract Bitmap getFavicon();

    /**
     * The cast expects the implementation to return a Boolean for this id; any other non-null type
     * throws ClassCastException.
     */
    public boolean isInternalNavigation() {
        Object internal = getExtension(WHIM_GET_IS_INTERNAL_NAVIGATION);
        return internal != null ? ((Boolean) internal).booleanValue() : false;
    }

    public boolean canSnapshot() {
        Object canSnapshot = getExtension(WHIM_GET_CAN_SNAPSHOT);
        return canSnapshot != null ? ((Boolean) canSnapshot).booleanValue() : false;
    }

    public Bitmap getSnapshot() {
        Object bmp = getExtension(WHIM_GET_SNAPSHOT);
        return bmp != null ? ((Bitmap) bmp) : null;
    }

    public boolean isCachedPage() {
        Object cachedPage = getExtension(WHIM_GET_IS_CACHED_PAGE);
        return cachedPage != null ? ((Boolean) cachedPage).booleanValue() : false;
    }

    public boolean hasPrerender() {
        Object result = getExtension(WHIM_GET_HAS_PRERENDER);
        return result != null ? ((Boolean) result).booleanValue() : false;
    }

    public String getReferrer() {
        Object referrer = getExtension(WHIM_GET_REFERRER);
        return referrer != null ? ((String) referrer) : null;
    }

    /**
     * Unlike getReferrer, this checks the type, so a non-String result yields null instead of
     * throwing.
     */
    public String getPageUUID() {
        Object pageUUID = getExtension(WHIM_GET_PAGE_UUID);
        return pageUUID != null && (pageUUID instanceof String) ? ((String) pageUUID) : null;
    }

    protected abstract Object getExtension(int id);

    protected abstract boolean setExtension(int id, Bundle args);

    public boolean asyncSnapshot(final AsyncSnapshotCallback callback, final Rect contentClip, final Bitmap.Config bmpConfig) {
        Bundle data = new Bundle();

        // A null clip becomes a 0,0,0,0 rect, so all four keys are always written.
        Rect snapshotDimension = contentClip != null ? contentClip : new Rect(0, 0, 0, 0);

        data.putInt("left", snapshotDimension.left);
        data.putInt("top", snapshotDimension.top);
        data.putInt("right", snapshotDimension.right);
        data.putInt("bottom", snapshotDimension.bottom);

        // The config is sent as its enum ordinal; a null bmpConfig throws NullPointerException
        // here, before the extension is called.
        data.putInt("config", bmpConfig.ordinal());

        Object result = getExtensionWithArgs(WHIM_GET_ASYNC_SNAPSHOT, data, callback);
        return result != null ? ((Boolean) result).booleanValue() : false;
    }

    /**
     * The third argument carries the callback object for asynchronous requests.
     */
    protected abstract Object getExtensionWithArgs(int id, Bundle args, Object obj);

    /**
     * Receives the bitmap produced by a snapshot started with asyncSnapshot.
     */
    public interface AsyncSnapshotCallback {
        public void onFinishSnapshot(Bitmap snapshot);
    }


}
