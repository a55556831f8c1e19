/*
 * Produces and caches a per-device uid and reads install details from the package manager. getUid
 * looks first in a static cache and then in the value stored through UserIdUtil. If neither has
 * one, it locks a cache-dir file, derives the uid with generateUid and saves it, and releaseLock
 * then closes the stream that getUidChannel opened. A caller that finds generation already under
 * way in its own process polls the store through waitForUid instead.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class AppUtils {

  private static boolean uidInProgress = false;
  private static FileOutputStream lockStream;
  private static String uid;
  private static File uidFile;

  /**
   * 获取UID
   */
  public static String getUid(Context context) {
    String suid = uid;
    if (!TextUtils.isEmpty(suid)) {
      return uid;
    }
    suid = UserIdUtil.getUserID();
    if (!TextUtils.isEmpty(suid)) {
      uid = suid;
    } else if (!uidInProgress) {
      uidInProgress = true;
      FileChannel lockChannel = getUidChannel(context);
      FileLock lock = null;
      try {
        // Grab the lock
        lock = lockChannel.lock();
        if (lock != null && lock.isValid()) {
          uid = generateUid(context);
          UserIdUtil.saveUserId(uid);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        releaseLock(lock);
      }
    }
    if (TextUtils.isEmpty(uid)) {
      uid = waitForUid(context);
    }
    return uid;
  }

  /**
   * The 32-character hex MD5 of value.
   */
  public static String hash(String value) {
    return Md5Util.md5String(value);
  }

  /**
   * Concatenates the Android id and the serial and hashes the result, e.g. id "abc" with an empty
   * serial hashes "abc"; when both are empty the fallback id is hashed instead.
   */
  static String generateUid(Context context) {
    String suid;
    DeviceIdUtil.getMacAddress(context);
    String last = DeviceIdUtil.getAndroidId(context)
        + DeviceIdUtil.getSerial(context);
    if (TextUtils.isEmpty(last)) {
      last = SystemInfoUtil.getFallbackId();
    }
    suid = Md5Util.md5String(last);
    return suid;
  }

  public static FileChannel getUidChannel(Context context) {
    FileChannel retVal = null;
    try {
      uidFile = new File(context.getCacheDir().getPath(), "tmp_uid");
      if (!uidFile.exists()) {
        uidFile.createNewFile();
      }
      // Opening the stream truncates the file; the stream is kept in lockStream so that
      // releaseLock can close it.
      lockStream = new FileOutputStream(uidFile);
      retVal = lockStream.getChannel();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return retVal;
  }

  public static void releaseLock(FileLock lock) {
    // Release the lock if locked
    if (lock != null && lock.isValid()) {
      try {
        lock.release();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (lockStream != null) {
      try {
        lockStream.close();
        lockStream = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (uidFile != null) {
      uidFile = null;
    }
  }

  private static String waitForUid(Context context) {
    String fileUid = null;
    long startTs = System.currentTimeMillis();
    while (true) {
      // Polls the stored id for up to 1500 ms; if none appears, this thread generates and saves
      // the uid itself.
      if (System.currentTimeMillis() - startTs < 1500) {
        fileUid = UserIdUtil.getUserID();
        if (!TextUtils.isEmpty(fileUid)) {
          break;
        }
      } else {
        break;
      }
    }
    if (TextUtils.isEmpty(fileUid)) {
      fileUid = generateUid(context);
      uid = fileUid;
      UserIdUtil.saveUserId(uid);
    }
    return fileUid;
  }
  public static String getVersionName(Context context) {
    try {
      PackageInfo info = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      return info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // If we couldn't get version name then it won't be set
    }
    // Returned when the package lookup fails.
    return "invalid";
  }

  /**
   * A new user is one whose install is less than a day old.
   */
  public static boolean isNewUser(Context context) {
    try {
      PackageInfo info = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms.
      return System.currentTimeMillis() - info.firstInstallTime < 24L * 60L * 60L * 1000L;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

}
