/*
 * Wraps AES in ECB mode with PKCS5 padding under two key rules: text bodies sent as Base64 strings
 * are keyed by the first 16 characters of a salt, while raw byte arrays and ready-made ciphers are
 * keyed by its first 24. Each helper builds a fresh Cipher per call, shares no state, and reports
 * most failures, including an empty or too-short salt, by returning null instead of throwing. It
 * also turns strings into lowercase hex MD5 digests.
 */
package com.norvitix.corevpn;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 * 主要提供AES加解密
 *
 */
public class EncryptUtils {

    /**
     * Reverses encryptBody by Base64-decoding the text, decrypting it with the same 16-character
     * key, and reading the plaintext as UTF-8. The context argument is not read. An empty body, a
     * salt under 16 characters or any cipher error gives null; a wrong key normally makes doFinal
     * throw on bad padding.
     */
    public static String decryptBody(Context context, String resBodyStr, String salt) {
        if (TextUtils.isEmpty(resBodyStr)) {
            return null;
        }
        // Malformed Base64 makes this call throw IllegalArgumentException, and since it sits
        // before the try, that exception reaches the caller instead of becoming null.
        byte[] resBodyData = Base64.decode(resBodyStr, Base64.NO_WRAP);
        if (resBodyData == null || TextUtils.isEmpty(salt) || salt.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The first 16 characters, converted to bytes in the platform default charset, form
            // the key: 16 ASCII characters give a 128-bit key, while a byte count other than 16,
            // 24 or 32 makes init throw and the method returns null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 16).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptedData = cipher.doFinal(resBodyData);

            if (decryptedData != null) {
                return new String(decryptedData, "UTF-8");
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of the text with a key from the salt's first 16 characters and
     * returns one unwrapped Base64 line, the form decryptBody and decryptBodyToBytes accept.
     * Padding rounds up to whole 16-byte blocks, so 20 bytes of text become 32 bytes of ciphertext
     * and 44 Base64 characters. A null body throws NullPointerException from getBytes.
     */
    public static String encryptBody(String bodyStr, String salt) {
        byte[] bodyData;
        try {
            bodyData = bodyStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        if (TextUtils.isEmpty(salt) || salt.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 16).getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedData = cipher.doFinal(bodyData);

            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Hashes the default-charset bytes of the string and returns the 16-byte digest as 32
     * lowercase hex characters; null or empty input gives null.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            byte[] bytes = md5.digest();
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                // toHexString drops leading zeros, so byte 0x0a yields "a", which is padded to
                // "0a" to keep exactly two digits per byte.
                while (temp.length() < 2) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Encrypts raw bytes with a key from the salt's first 24 characters (a 192-bit key when they
     * are ASCII) and returns the ciphertext without Base64; decryptText with the same salt
     * reverses it.
     */
    public static byte[] encryptPlainText(byte[] data, String salt) {
        if (data == null || TextUtils.isEmpty(salt) || salt.length() < 24) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns a Cipher already initialised for encryption with the 24-character key, so callers
     * can feed data to it in pieces; getDecryptFileCipher builds the matching decryptor. A new
     * instance is made on each call.
     */
    public static Cipher getEncryptFileCipher(String salt) {
        if (TextUtils.isEmpty(salt) || salt.length() < 24) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Same key rule as getEncryptFileCipher but in decrypt mode; any Throwable, not only
     * Exception, results in null.
     */
    public static Cipher getDecryptFileCipher(String salt) {
        if (TextUtils.isEmpty(salt) || salt.length() < 24) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher;
        } catch (Throwable error) {
        }
        return null;

    }

    /**
     * Decrypts bytes produced by encryptPlainText using the same 24-character key; null data, a
     * short salt or a failed decrypt gives null.
     */
    public static byte[] decryptText(byte[] data, String salt) {
        if (data == null || TextUtils.isEmpty(salt) || salt.length() < 24) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same steps as decryptBody but returns the plaintext bytes without UTF-8 decoding, for bodies
     * that are not text.
     */
    public static byte[] decryptBodyToBytes(String resBodyStr, String salt) {
        if (TextUtils.isEmpty(resBodyStr)) {
            return null;
        }
        byte[] resBodyData = Base64.decode(resBodyStr, Base64.NO_WRAP);
        if (resBodyData == null || TextUtils.isEmpty(salt) || salt.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(salt.substring(0, 16).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptedData = cipher.doFinal(resBodyData);

            if (decryptedData != null) {
                return decryptedData;
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;

    }
}
