/*
 * Empty package-private class with no members.
 */
package com.google.android.gms.internal.concurrent;

final class ThreadUtils {
}
