/*
 * Converts bytes to uppercase hexadecimal, two characters per byte with the high nibble first; for
 * example, 0xAF becomes "AF" and an empty array gives "".
 */
package org.dorvotia.codec;

import java.io.ByteArrayOutputStream;

public class HexEncoder {

    public static String toString(byte[] bytes) {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();

        for (int i = 0; i < bytes.length; i++) {
            short b = (short) (bytes[i] & 0xff);
            oStream.write("0123456789ABCDEF".charAt((byte) (b >> 4)));
            oStream.write("0123456789ABCDEF".charAt((byte) (b & 0xf)));
        }

        return new String(oStream.toByteArray());
    }

}
