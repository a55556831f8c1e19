/*
 * Declares an empty final class with no fields or methods.
 */
package com.android.billingclient.do_;

public final class do__2 {
}
