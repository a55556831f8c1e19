/*
 * Encodes bytes as standard Base64 with '=' padding, and can wrap the result into prefixed lines.
 * toString works in 3-byte groups, and wrapLines calls it and cuts the text into fixed-length
 * chunks.
 */
package org.dorvotia.codec;

import java.io.ByteArrayOutputStream;

public class Base64Encoder {

    public static String toString(byte[] bytes) {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();

        for (int i = 0; i < (bytes.length + 2) / 3; i++) {
            short[] bs = new short[3];
            short[] hs = new short[4];

            // get three bytes, put into bs
            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                // Missing bytes are marked -1 so the branches below can tell a short group from a
                // real zero byte.
                if (index < bytes.length)
                    bs[j] = (short) (bytes[index] & 0xff);
                else
                    bs[j] = -1;
            }

            // get four 6-bit values, put into hs
            hs[0] = (short)(bs[0] >> 2);
            // Index 64 picks the trailing '=' of the alphabet string, so a one-byte group ends in
            // "==" and a two-byte group in one '='. For example, the byte 0x4D gives 19 and 16,
            // which print as "TQ==".
            if (bs[1] == -1) {
                hs[1] = (short)((bs[0] & 0x3) << 4);
            } else {
                hs[1] = (short)(((bs[0] & 0x3) << 4) + (bs[1] >> 4));
            }
            if (bs[1] == -1) {
                hs[3] = 64;
                hs[2] = 64;
            } else if (bs[2] == -1) {
                hs[2] = (short)((bs[1] & 0xf) << 2);
                hs[3] = 64;
            } else {
                hs[2] = (short)(((bs[1] & 0xf) << 2) + (bs[2] >> 6));
                hs[3] = (short)(bs[2] & 0x3f);
            }

            // output four characters to oStream
            for (int j = 0; j < 4; j++)
                oStream.write("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".charAt(hs[j]));
        }

        return new String(oStream.toByteArray());
    }

    /**
     * Each chunk is lineLength characters, preceded by linePrefix and followed by a newline,
     * except the last chunk, which gets no newline and, when lastLine is set, a closing " )".
     * lineLength must be positive for the loop to advance; empty input gives an empty string.
     */
    public static String wrapLines(byte[] bytes, int lineLength, String linePrefix, boolean lastLine) {
        String base64 = Base64Encoder.toString(bytes);
        StringBuffer sBuffer = new StringBuffer();

        for (int i = 0; i < base64.length();) {
            sBuffer.append(linePrefix);

            // Using >= means a remainder of exactly lineLength is treated as the last line.
            if (i + lineLength >= base64.length()) {
                sBuffer.append(base64.substring(i));
                if (lastLine) {
                    sBuffer.append(" )");
                }
            } else {
                sBuffer.append(base64.substring(i, i + lineLength)).append("\n");
            }

            i += lineLength;
        }

        return sBuffer.toString();
    }

}
