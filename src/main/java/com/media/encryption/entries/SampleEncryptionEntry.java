/*
 * Holds an encryption entry made of an IV byte array and an optional array of pairs, each pair
 * holding a clear value and an encrypted value. getSize gives the entry's serialized length.
 * createPair stores each pair in the narrowest of twelve private classes whose field widths fit
 * the values. All twelve classes share PairBase's value-based equals, hashCode and toString.
 * Because those classes are inner, non-static ones, pairs can only be created through an entry
 * instance.
 */
package com.media.encryption.entries;

import com.bytes.util.BytesFormatter;

import java.util.Arrays;

public class SampleEncryptionEntry {
    /**
     * Starts as an empty array, so getSize and toString work before an IV is assigned.
     */
    public byte[] iv = new byte[0];
    /**
     * For getSize, null and an empty array both mean no pairs, but equals treats them as
     * different.
     */
    public Pair[] pairs = null;

    public int getSize() {
        int size = iv.length;
        if (pairs != null && pairs.length > 0) {
            // Pairs add 2 bytes once plus 6 bytes per pair, whatever class stores them. An 8-byte
            // IV with 3 pairs gives 8 + 2 + 18 = 28; with no pairs the size is just 8.
            size += 2 + pairs.length * 6;
        }
        return size;
    }

    // Picks the narrowest storage that fits both values.
    public SampleEncryptionEntry.Pair createPair(int clear, long encrypted) {
        // The thresholds are the largest positive byte (0x7f, 127) and the largest positive short
        // (0x7fff, 32767), so the cast in each constructor keeps the value. For example, clear 100
        // with encrypted 40000 takes the byte branch, fails the short test and lands in
        // BytePairInt.
        if (clear <= 0x7f) {
            if (encrypted <= 0x7f) {
                return new BytePairByte(clear, encrypted);
            } else if (encrypted <= 0x7fff) {
                return new BytePairShort(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new BytePairInt(clear, encrypted);
            } else {
                return new BytePairLong(clear, encrypted);
            }
        } else if (clear <= 0x7fff) {
            if (encrypted <= 0x7f) {
                return new ShortPairByte(clear, encrypted);
            } else if (encrypted <= 0x7fff) {
                return new ShortPairShort(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new ShortPairInt(clear, encrypted);
            } else {
                return new ShortPairLong(clear, encrypted);
            }
        } else {
            if (encrypted <= 0x7f) {
                return new IntPairByte(clear, encrypted);
            } else if (encrypted <= 0x7fff) {
                return new IntPairShort(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new IntPairInt(clear, encrypted);
            } else {
                return new IntPairLong(clear, encrypted);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SampleEncryptionEntry entry = (SampleEncryptionEntry) o;

        // Both arrays are compared element by element, and the pairs are compared through
        // PairBase.equals.
        if (!Arrays.equals(iv, entry.iv)) return false;
        return pairs != null ? Arrays.equals(pairs, entry.pairs) : entry.pairs == null;
    }

    @Override
    public int hashCode() {
        // The null check lets hashCode work even if the public iv field has been set to null.
        int result = (iv != null ? Arrays.hashCode(iv) : 0);
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each pair as P(first|second), or prints null when pairs is null.
        return "Entry{" +
                "iv=" + BytesFormatter.format(iv) +
                ", pairs=" + Arrays.toString(pairs) +
                '}';
    }

    /**
     * A read-only view of a pair. getSecond returns a long so that the widest encrypted value
     * fits, while getFirst returns an int because createPair takes an int.
     */
    public interface Pair {
        int getFirst();

        long getSecond();
    }

    /**
     * Equality also requires the same concrete class. createPair guarantees this when both pairs
     * come from the same input values, since it picks the class from the values alone.
     */
    private abstract class PairBase implements Pair {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Pair pair = (Pair) o;
            return getFirst() == pair.getFirst() && getSecond() == pair.getSecond();
        }

        @Override
        public String toString() {
            return "P(" + getFirst() + "|" + getSecond() + ")";
        }

        @Override
        public int hashCode() {
            // Folds the long's high 32 bits into its low bits, as Long.hashCode does, then mixes
            // in the first value.
            long second = getSecond();
            return 31 * getFirst() + (int) (second ^ (second >>> 32));
        }


    }

    /**
     * Chosen when clear is above 0x7fff and encrypted lies between 32768 and Integer.MAX_VALUE, so
     * the int cast loses nothing.
     */
    private class IntPairInt extends PairBase {
        private int clear;
        private int encrypted;

        public IntPairInt(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = (int) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * For an encrypted value from 128 to 32767 paired with a clear value above 0x7fff; getSecond
     * widens the short back to a long.
     */
    private class IntPairShort extends PairBase {
        private int clear;
        private short encrypted;

        public IntPairShort(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = (short) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * Holds encrypted values up to 0x7f. The byte is sign-extended on read, which returns any
     * value from 0 to 127 unchanged.
     */
    private class IntPairByte extends PairBase {
        private int clear;
        private byte encrypted;

        public IntPairByte(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = (byte) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * Keeps encrypted as a full long because it exceeds Integer.MAX_VALUE.
     */
    private class IntPairLong extends PairBase {
        private int clear;
        private long encrypted;

        public IntPairLong(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * Used when clear is from 128 to 32767 and encrypted is from 32768 to Integer.MAX_VALUE.
     */
    private class ShortPairInt extends PairBase {
        private short clear;
        private int encrypted;

        public ShortPairInt(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = (int) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * Both fields are shorts, for clear from 128 to 32767 and encrypted up to 0x7fff.
     */
    private class ShortPairShort extends PairBase {
        private short clear;
        private short encrypted;

        public ShortPairShort(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = (short) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * A short clear value from 128 to 32767 paired with an encrypted value of at most 0x7f.
     */
    private class ShortPairByte extends PairBase {
        private short clear;
        private byte encrypted;

        public ShortPairByte(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = (byte) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * A short clear value paired with an encrypted value beyond Integer.MAX_VALUE.
     */
    private class ShortPairLong extends PairBase {
        private short clear;
        private long encrypted;

        public ShortPairLong(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * The smallest form, for two values each at most 0x7f; getFirst widens the stored byte back to
     * an int.
     */
    private class BytePairByte extends PairBase {
        private byte clear;
        private byte encrypted;

        public BytePairByte(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = (byte) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * A clear value of at most 0x7f with an encrypted value from 128 to 32767.
     */
    private class BytePairShort extends PairBase {
        private byte clear;
        private short encrypted;

        public BytePairShort(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = (short) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * A clear value of at most 0x7f with an encrypted value from 32768 to Integer.MAX_VALUE.
     */
    private class BytePairInt extends PairBase {
        private byte clear;
        private int encrypted;

        public BytePairInt(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = (int) encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }

    /**
     * A clear value of at most 0x7f with an encrypted value that needs the full long.
     */
    private class BytePairLong extends PairBase {
        private byte clear;
        private long encrypted;

        public BytePairLong(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = encrypted;
        }

        @Override
        public int getFirst() {
            return clear;
        }

        @Override
        public long getSecond() {
            return encrypted;
        }
    }
}
