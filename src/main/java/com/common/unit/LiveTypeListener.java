/*
 * A callback with one method that is told whether the current type is live.
 */
package com.common.unit;

public interface LiveTypeListener {
    public void setLiveType(boolean liveType);
}
