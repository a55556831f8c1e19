/*
 * Empty interface with no members; MessageHandler has a static field of this type.
 */
package com.google.android.gms.internal.handler;

public interface MessageSink {
}
