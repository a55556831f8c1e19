/*
 * Empty interface with no members; ThreadHandler has a static field of this type.
 */
package com.google.android.gms.internal.concurrent;

public interface ExecutorMarker {
}
