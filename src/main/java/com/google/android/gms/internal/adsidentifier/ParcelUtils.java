/*
 * Static helpers that store a boolean in a Parcel as an int, 1 for true and 0 for false; when
 * reading, any nonzero int such as 2 counts as true.
 */
package com.google.android.gms.internal.adsidentifier;

import android.os.Parcel;

public class ParcelUtils {
    private ParcelUtils() {
    }

    public static boolean readBoolean(final Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(final Parcel parcel, final boolean b) {
        parcel.writeInt(b ? 1 : 0);
    }

    private static final ClassLoader classLoader;

    static {
        classLoader = ParcelUtils.class.getClassLoader();
    }
}
