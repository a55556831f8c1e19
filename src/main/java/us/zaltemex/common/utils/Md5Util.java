/*
 * Computes MD5 digests as lowercase hex strings. md5String, md5Bytes and md5File share one lazily
 * created MessageDigest, so they are synchronized on the class and reset it before each use.
 * md5FromPath uses its own digest instance.
 */
package us.zaltemex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

  private static MessageDigest md5Digest;

  public static synchronized String md5String(final String cmd) {
    // Bytes come from the platform default charset; a null input returns null.
    return cmd == null ? null : md5Bytes(cmd.getBytes());
  }

  public static synchronized String md5Bytes(final byte[] cmd) {
    String retVal = "";
    if (md5Digest == null) {
      try {
        md5Digest = MessageDigest.getInstance("MD5");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (md5Digest != null) {
      md5Digest.reset();
      md5Digest.update(cmd);
      byte[] digestResult = md5Digest.digest();
      StringBuffer sb = new StringBuffer("");
      for (byte aDigestResult : digestResult) {
        // Turns the signed byte into 0..255 and pads it to two digits, e.g. -1 becomes 255 and
        // then "ff", and 10 becomes "0a". The result is 32 characters, or "" if MD5 is
        // unavailable.
        int b = aDigestResult;
        if (b < 0) {
          b += 256;
        }
        if (b < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(b));
      }
      retVal = sb.toString();
    }
    return retVal;
  }

  public static synchronized String md5File(final File file) {
    if (file == null || !file.exists()) {
      // A null or missing file gives "", a read error gives "", and an unavailable digest gives
      // null.
      return "";
    }
    FileInputStream stream = null;
    try {
      if (md5Digest == null) {
        try {
          md5Digest = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
        }
      }
      if (md5Digest != null) {
        md5Digest.reset();
        stream = new FileInputStream(file);
        byte[] cache = new byte[1024];
        int nRead = 0;
        // Reads in 1024-byte chunks, so the whole file is never held in memory.
        while ((nRead = stream.read(cache)) != -1) {
          md5Digest.update(cache, 0, nRead);
        }
        stream.close();
        byte[] digestResult = md5Digest.digest();
        StringBuffer sb = new StringBuffer("");
        for (byte aDigestResult : digestResult) {
          int b = aDigestResult;
          if (b < 0) {
            b += 256;
          }
          if (b < 16) {
            sb.append("0");
          }
          sb.append(Integer.toHexString(b));
        }
        return sb.toString();
      } else {
        return null;
      }
    } catch (Exception ex) {
      return "";
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
        ;
      }
    }
  }

  /**
   * MD5 of the file at the given path as a hex string without leading zeros.
   * @param inStr
   * @return
   */
  public static String md5FromPath(String inStr) {
    MessageDigest md5 = null;
    try {
      byte[] buff = new byte[8192];
      md5 = MessageDigest.getInstance("MD5");
      FileInputStream fis = new FileInputStream(new File(inStr));
      int len = 0;
      while ((len = fis.read(buff)) != -1) {
        md5.update(buff, 0, len);
      }
      fis.close();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    // Signum 1 treats the digest as positive. A digest starting 0x0f yields a string that begins
    // with "f" and is shorter than md5File's 32 characters for the same file.
    BigInteger bigInt = new BigInteger(1, md5.digest());

    if (bigInt != null) {
      return bigInt.toString(16);
    }
    return null;
  }

}
