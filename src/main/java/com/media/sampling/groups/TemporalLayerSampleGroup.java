/*
 * A sample group entry of type tscl holding a layer id together with profile, level, bit-rate and
 * frame-rate fields in a fixed 20-byte record. parse reads the fields in order, and toByteBuffer
 * writes them in the same order and widths. size reports the 20 bytes the writer allocates, so all
 * three must change together if a field is added or resized.
 */
package com.media.sampling.groups;

import com.boxes.base.common.sampling.groups.SampleGroupEntry;
import com.bytes.util.BufferReader;
import com.bytes.util.BufferWriter;

import java.nio.ByteBuffer;

public class TemporalLayerSampleGroup extends SampleGroupEntry {
    int temporalLayerId;
    int tlProfileSpace;
    boolean tlTierFlag;
    int tlProfileIdc;
    /**
     * Holds 32 bits, so a long is needed to keep the value unsigned.
     */
    long tlProfileCompatibilityFlags;
    /**
     * Holds a 48-bit value, also kept in a long.
     */
    long tlConstraintIndicatorFlags;
    int tlLevelIdc;
    int tlMaxBitRate;
    int tlAvgBitRate;
    int tlConstantFrameRate;
    int tlAvgFrameRate;

    @Override
    public void parse(ByteBuffer content) {
        // Byte layout: 1 byte id, 1 packed profile byte, 4 bytes compatibility flags, 6 bytes
        // constraint flags, 1 byte level, 2 bytes maximum rate, 2 bytes average rate, 1 byte
        // constant frame rate and 2 bytes average frame rate, giving 20 in total.
        temporalLayerId = BufferReader.readUInt8(content);
        int b1 = BufferReader.readUInt8(content);
        // Example: 0x61 (0110 0001) gives profile space 1, tier flag true from bit 0x20, and
        // profile idc 1.
        tlProfileSpace = (b1 & 0xC0) >> 6;
        tlTierFlag = (b1 & 0x20) > 0;
        tlProfileIdc = b1 & 0x1f;
        tlProfileCompatibilityFlags = BufferReader.readUInt32(content);
        tlConstraintIndicatorFlags = BufferReader.readUInt48(content);
        tlLevelIdc = BufferReader.readUInt8(content);
        tlMaxBitRate = BufferReader.readUInt16(content);
        tlAvgBitRate = BufferReader.readUInt16(content);
        tlConstantFrameRate = BufferReader.readUInt8(content);
        tlAvgFrameRate = BufferReader.readUInt16(content);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // The allocation must match size() and the sum of the field widths read by parse.
        ByteBuffer bb = ByteBuffer.allocate(20);
        BufferWriter.writeUInt8(bb, temporalLayerId);
        // Reverses parse's split: space 1, tier true and idc 1 pack to 64 + 32 + 1 = 97 (0x61).
        // The parts are added rather than masked, so tlProfileIdc must stay within 0 to 31 and
        // tlProfileSpace within 0 to 3.
        BufferWriter.writeUInt8(bb, (tlProfileSpace << 6) + (tlTierFlag ? 0x20 : 0) + tlProfileIdc);
        BufferWriter.writeUInt32(bb, tlProfileCompatibilityFlags);
        BufferWriter.writeUInt48(bb, tlConstraintIndicatorFlags);
        BufferWriter.writeUInt8(bb, tlLevelIdc);
        BufferWriter.writeUInt16(bb, tlMaxBitRate);
        BufferWriter.writeUInt16(bb, tlAvgBitRate);
        BufferWriter.writeUInt8(bb, tlConstantFrameRate);
        BufferWriter.writeUInt16(bb, tlAvgFrameRate);
        // Rewinding lets the caller read from the start of the 20 bytes.
        bb.rewind();
        return bb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TemporalLayerSampleGroup that = (TemporalLayerSampleGroup) o;

        // Every parsed field takes part, matching the fields that hashCode mixes.
        if (temporalLayerId != that.temporalLayerId) return false;
        if (tlAvgBitRate != that.tlAvgBitRate) return false;
        if (tlAvgFrameRate != that.tlAvgFrameRate) return false;
        if (tlConstantFrameRate != that.tlConstantFrameRate) return false;
        if (tlMaxBitRate != that.tlMaxBitRate) return false;
        if (tlConstraintIndicatorFlags != that.tlConstraintIndicatorFlags) return false;
        if (tlLevelIdc != that.tlLevelIdc) return false;
        if (tlProfileCompatibilityFlags != that.tlProfileCompatibilityFlags) return false;
        if (tlProfileIdc != that.tlProfileIdc) return false;
        if (tlProfileSpace != that.tlProfileSpace) return false;
        if (tlTierFlag != that.tlTierFlag) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = temporalLayerId;
        result = 31 * result + tlProfileSpace;
        result = 31 * result + (tlTierFlag ? 1 : 0);
        result = 31 * result + tlProfileIdc;
        // Each long field is folded, high half into low half, before it is mixed in.
        result = 31 * result + (int) (tlProfileCompatibilityFlags ^ (tlProfileCompatibilityFlags >>> 32));
        result = 31 * result + (int) (tlConstraintIndicatorFlags ^ (tlConstraintIndicatorFlags >>> 32));
        result = 31 * result + tlLevelIdc;
        result = 31 * result + tlMaxBitRate;
        result = 31 * result + tlAvgBitRate;
        result = 31 * result + tlConstantFrameRate;
        result = 31 * result + tlAvgFrameRate;
        return result;
    }

    @Override
    public String toString() {
        // The labels for the profile, tier, level and flag fields use underscore spellings rather
        // than the field names.
        return "TemporalLayerSampleGroup{" +
                "temporalLayerId=" + temporalLayerId +
                ", tlprofile_space=" + tlProfileSpace +
                ", tltier_flag=" + tlTierFlag +
                ", tlprofile_idc=" + tlProfileIdc +
                ", tlprofile_compatibility_flags=" + tlProfileCompatibilityFlags +
                ", tlconstraint_indicator_flags=" + tlConstraintIndicatorFlags +
                ", tllevel_idc=" + tlLevelIdc +
                ", tlMaxBitRate=" + tlMaxBitRate +
                ", tlAvgBitRate=" + tlAvgBitRate +
                ", tlConstantFrameRate=" + tlConstantFrameRate +
                ", tlAvgFrameRate=" + tlAvgFrameRate +
                '}';
    }

    @Override
    public String getType() {
        return "tscl";
    }

    @Override
    public int size() {
        // A fixed length, matching the buffer allocated in toByteBuffer.
        return 20;
    }
}
