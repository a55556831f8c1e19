/*
 * A sample group entry of type sync stored in a single byte. parse splits the byte into a 2-bit
 * reserved field and a 6-bit NAL unit type, and toByteBuffer packs them back in the same
 * positions.
 */
package com.media.sampling.groups;

import com.boxes.base.common.sampling.groups.SampleGroupEntry;
import com.bytes.util.BufferReader;
import com.bytes.util.BufferWriter;

import java.nio.ByteBuffer;

public class SyncSampleEntry extends SampleGroupEntry {
    int nalUnitType;
    int reserved;

    @Override
    public void parse(ByteBuffer content) {
        int b1 = BufferReader.readUInt8(content);
        // Example: the byte 0x45 (0100 0101) gives reserved 1 and nalUnitType 5, and writing back
        // gives 5 + (1 << 6) = 0x45.
        reserved = (b1 & 0xC0) >> 6;
        nalUnitType = b1 & 0x3f;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer bb = ByteBuffer.allocate(1);
        // The parts are added rather than masked, so nalUnitType must stay within 0 to 63 and
        // reserved within 0 to 3.
        BufferWriter.writeUInt8(bb, nalUnitType + (reserved << 6));
        // Rewinding puts the position at 0, so callers read the byte just written.
        bb.rewind();
        return bb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncSampleEntry that = (SyncSampleEntry) o;

        if (nalUnitType != that.nalUnitType) return false;
        if (reserved != that.reserved) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = reserved;
        result = 31 * result + nalUnitType;
        return result;
    }

    @Override
    public String toString() {
        return "SyncSampleEntry{" +
                "reserved=" + reserved +
                ", nalUnitType=" + nalUnitType +
                '}';
    }

    @Override
    public String getType() {
        return "sync";
    }
}
