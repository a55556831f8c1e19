package zentetro.norvitix.calmeto.main.language;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the VPN server list that {@code vpn/v6/server/info} returns (caller: ServerListLoader).
 * <p>
 * Format: the reply's {@code data.info} and {@code data.nonce} are hex strings (either case, two
 * digits a byte). The cipher is AES/GCM/NoPadding: the key is the raw bytes of the device's m2
 * ({@code ChannelUtils.getM2(context).getBytes()}, 32 characters, so AES-256), the nonce is the
 * 12 bytes of {@code nonce}, there is no associated data, and {@code info} is the ciphertext
 * followed by the 16-byte GCM tag. The plain text is the UTF-8 JSON
 * {@code {"map":{...},"vip":[...],"normal":[...]}}. A wrong key, nonce or tag throws.
 */
public class CryptoHelper {

    /**
     * 128 bits, the 16-byte tag at the end of info.
     */
    private static final int TAG_BITS = 128;

    public static byte[] decodeToBytes(String hex) {
        int length = hex.length();
        // Two digits make one byte, so an odd count cannot be read.
        if (length % 2 != 0) {
            throw new IllegalArgumentException("odd hex length " + length);
        }
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            // Character.digit gives -1 for anything but 0-9, a-f and A-F, so either case is read.
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex digit at " + i);
            }
            // E.g. "a7" gives 10 and 7, so (10 << 4) | 7 = 0xA7.
            bytes[i / 2] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static byte[] decrypt(byte[] key, byte[] data, byte[] nonce) throws Exception {
        // A new Cipher on each call; a Cipher object is not shared between threads.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        // doFinal checks the tag and throws AEADBadTagException on a mismatch, with no plain text
        // returned.
        return cipher.doFinal(data);
    }
}
