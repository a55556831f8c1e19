/*
 * Holds a sync time and token: volatile makes writes visible across threads, transient keeps both
 * out of serialization, and syncTime stays -1 until it is set.
 */
package com.common.unit.sync;

public class SyncState {
    public transient volatile long syncTime=-1;
    public transient volatile String  syncToken;
}
