/*
 * Makes a 22-character string by Base64-encoding 16 random bytes from one shared Random. Flags 11
 * are URL_SAFE, NO_WRAP and NO_PADDING, so the result holds no '=', '+', '/' or newline.
 */
package com.google.android.gms.internal.credentials;

import android.util.Base64;

import java.util.Random;

public final class RandomStrings {
    public static String generateRandomString() {
        final byte[] array = new byte[16];
        RandomStrings.random.nextBytes(array);
        return Base64.encodeToString(array, 11);
    }

    private static final Random random;

    static {
        random = new Random();
    }
}
