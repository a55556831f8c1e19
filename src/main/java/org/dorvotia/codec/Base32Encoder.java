/*
 * Encodes a byte array as Base32 text, taking the input in 5-byte groups and emitting eight 5-bit
 * symbols per group, each looked up in the supplied table. A short final group is zero-filled, and
 * only the symbols that carry its bits are written. The remaining positions become '=' characters
 * or are dropped, depending on needsPadding, and needsLowerCase lowercases each looked-up symbol.
 */
package org.dorvotia.codec;

import java.io.ByteArrayOutputStream;

public class Base32Encoder {

    /**
     * Must hold at least 32 characters, since each symbol index runs from 0 to 31.
     */
    private String table;
    private boolean needsPadding;
    private boolean needsLowerCase;

    public Base32Encoder(String table, boolean needsPadding, boolean needsLowerCase) {
        this.table = table;
        this.needsPadding = needsPadding;
        this.needsLowerCase = needsLowerCase;
    }

    public String toString(byte[] bytes) {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();

        // Rounds up, so a trailing partial group still gets a pass; an empty array yields an empty
        // string.
        for (int i = 0; i < (bytes.length + 4) / 5; i ++) {
            short[] shorts = new short[5];
            int[] ints = new int[8];

            // get five bytes, put into shorts.
            int bytesLeft = 5;
            for (int j = 0; j < 5 ; j ++) {
                int index = i * 5 + j;
                if (index < bytes.length) {
                    shorts[j] = (short) (bytes[index] & 0xff);
                } else {
                    shorts[j] = 0;
                    bytesLeft --;
                }
            }

            // Despite its name this holds the padding count: for 1 leftover byte it is 6, so 8 - 6
            // = 2 symbols are written, followed by six '=' when padding is on.
            int encodedCharCount = encodedCharCount(bytesLeft);

            // Splits the 40 bits into eight 5-bit values, most significant bit first, taking bits
            // across byte boundaries where needed.
            ints[0] = (byte)((shorts[0] >> 3) & 0x1f);
            ints[1] = (byte)(((shorts[0] & 0x7) << 2) | ((shorts[1] >> 6) & 0x3));
            ints[2] = (byte)((shorts[1] >> 1) & 0x1f);
            ints[3] = (byte)(((shorts[1] & 0x1) << 4) | ((shorts[2] >> 4) & 0xf));
            ints[4] = (byte)(((shorts[2] & 0xf) << 1) | ((shorts[3] >> 7) & 0x1));
            ints[5] = (byte)((shorts[3] >> 2) & 0x1f);
            ints[6] = (byte)(((shorts[3] & 0x3) << 3) | ((shorts[4] >> 5) & 0x7));
            ints[7] = (byte)(shorts[4] & 0x1f);

            for (int j = 0; j < 8 - encodedCharCount; j++) {
                char ch = table.charAt(ints[j]);
                if (needsLowerCase) {
                    ch = Character.toLowerCase(ch);
                }
                // Only the low 8 bits of the char are written, and the bytes are turned back into
                // a String with the platform default charset.
                oStream.write(ch);
            }

            if (needsPadding) {
                for (int j = 8 - encodedCharCount; j < 8; j++) {
                    oStream.write(61);
                }
            }
        }

        return new String(oStream.toByteArray() );
    }

    /**
     * Return the number of padding characters for a group (40 bits) holding the given count of bytes
     */
    private static int encodedCharCount(int byteCount) {
        int encodedCount = -1;

        switch (byteCount) {
            case 1:
                encodedCount = 6;
                break;
            case 2:
                encodedCount = 4;
                break;
            case 3:
                encodedCount = 3;
                break;
            case 4:
                encodedCount = 1;
                break;
            case 5:
                encodedCount = 0;
                break;
        }

        return encodedCount;
    }
}
