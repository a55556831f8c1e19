/*
 * Empty package-private marker interface with no members.
 */
package com.google.android.gms.internal.adsidentifier;

interface StubMarker {
}
