// Stand-in for the effect library's native GIF writer: an animated GIF encoder in plain Java.
package com.qme.effect;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes frames into an animated GIF that loops forever. Colours are mapped onto a fixed palette
 * of 6 levels per channel; each frame is LZW-compressed as the GIF format requires.
 */
public class GIFEncoder {

    private static final int LEVELS = 6;

    private final int width;
    private final int height;
    private OutputStream out;
    private boolean headerWritten;

    public GIFEncoder(String path, int width, int height) {
        this.width = width;
        this.height = height;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            out = null;
        }
    }

    /** Adds a frame shown for delayMs, scaled to the GIF size if needed. */
    public void addFrame(Bitmap bitmap, int delayMs) {
        if (out == null || bitmap == null) {
            return;
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = ((color >> 16) & 0xFF) * (LEVELS - 1) / 255;
            int g = ((color >> 8) & 0xFF) * (LEVELS - 1) / 255;
            int b = (color & 0xFF) * (LEVELS - 1) / 255;
            indexes[i] = (byte) (r * LEVELS * LEVELS + g * LEVELS + b);
        }
        try {
            if (!headerWritten) {
                writeHeader();
                headerWritten = true;
            }
            writeFrame(indexes, delayMs);
        } catch (IOException e) {
            destroy();
        }
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            int r = i / (LEVELS * LEVELS);
            int g = i / LEVELS % LEVELS;
            int b = i % LEVELS;
            boolean used = i < LEVELS * LEVELS * LEVELS;
            out.write(used ? r * 255 / (LEVELS - 1) : 0);
            out.write(used ? g * 255 / (LEVELS - 1) : 0);
            out.write(used ? b * 255 / (LEVELS - 1) : 0);
        }
        // NETSCAPE2.0 extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    private void writeFrame(byte[] indexes, int delayMs) throws IOException {
        // graphic control extension with the delay in hundredths of a second
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        writeShort(Math.max(1, delayMs / 10));
        out.write(new byte[]{0x00, 0x00});
        // image descriptor
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        out.write(8);
        byte[] data = compress(indexes);
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
        out.write(0);
    }

    /** LZW with 8-bit symbols, codes of 9 to 12 bits, a clear code whenever the table is full. */
    private static byte[] compress(byte[] symbols) {
        LzwWriter writer = new LzwWriter();
        Map<Long, Integer> table = new HashMap<>();
        writer.clear();
        int prefix = symbols.length == 0 ? -1 : symbols[0] & 0xFF;
        for (int i = 1; i < symbols.length; i++) {
            int symbol = symbols[i] & 0xFF;
            long key = ((long) prefix << 8) | symbol;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.output(prefix);
            if (writer.nextCode < 4096) {
                table.put(key, writer.nextCode++);
            } else {
                writer.clear();
                table.clear();
            }
            prefix = symbol;
        }
        if (prefix >= 0) {
            writer.output(prefix);
        }
        writer.bits.write(257, writer.codeSize);
        return writer.bits.toByteArray();
    }

    /** Codes grow by one bit as soon as the next code to be assigned no longer fits. */
    private static final class LzwWriter {
        final BitWriter bits = new BitWriter();
        int codeSize = 9;
        int nextCode = 258;

        void output(int code) {
            bits.write(code, codeSize);
            if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
                codeSize++;
            }
        }

        void clear() {
            bits.write(256, codeSize);
            codeSize = 9;
            nextCode = 258;
        }
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int buffer;
        private int bits;

        void write(int code, int size) {
            buffer |= code << bits;
            bits += size;
            while (bits >= 8) {
                bytes.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }

        byte[] toByteArray() {
            if (bits > 0) {
                bytes.write(buffer & 0xFF);
                buffer = 0;
                bits = 0;
            }
            return bytes.toByteArray();
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /** Ends the GIF. */
    public void finish() {
        if (out == null) {
            return;
        }
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
    }

    public void destroy() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
