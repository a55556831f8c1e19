/*
 * Stores and reads single values in named private SharedPreferences files, with "down_data" as the
 * file for the putDownData and getDownData shortcuts. The Java type of the value on write, or of
 * the default on read, picks the typed SharedPreferences method. A key must therefore be read with
 * a default of the type it was written with.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

  public static void putDownData(Context context, String key, Object object) {
    putSharedPreference(context, "down_data", key, object);
  }

  public static void putSharedPreference(Context context, String file, String key, Object object) {
    // A null context or a null value writes nothing.
    if (context == null || object == null) {
      return;
    }
    SharedPreferences mSharedPreference = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = mSharedPreference.edit();
    if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof Long) {
      editor.putLong(key, (Long) object);
    } else {
      // Other types are stored as text, e.g. a Double 1.5 becomes the string "1.5".
      editor.putString(key, object.toString());
    }
    editor.apply();
    editor.commit();
  }

  public static Object getDownData(Context context, String key, Object defaultObject) {
    return getSharedPreference(context, "down_data", key, defaultObject);
  }

  /**
   * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
   */
  public static Object getSharedPreference(Context context, String file, String key,
      Object defaultObject) {
    Object typedDefaultObject;
    if (defaultObject instanceof String) {
      typedDefaultObject = (String) defaultObject;
    } else if (defaultObject instanceof Integer) {
      typedDefaultObject = (Integer) defaultObject;
    } else if (defaultObject instanceof Boolean) {
      typedDefaultObject = (Boolean) defaultObject;
    } else if (defaultObject instanceof Float) {
      typedDefaultObject = (Float) defaultObject;
    } else if (defaultObject instanceof Long) {
      typedDefaultObject = (Long) defaultObject;
    } else {
      // A null default, or a default of an unsupported type, makes every path of this method
      // return null.
      typedDefaultObject = null;
    }
    if (context == null) {
      return typedDefaultObject;
    }

    SharedPreferences mSharedPreference = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    if (mSharedPreference == null) {
      return typedDefaultObject;
    } else {
      if (defaultObject instanceof String) {
        return mSharedPreference.getString(key, (String) defaultObject);
      } else if (defaultObject instanceof Integer) {
        // Reading a key stored with another type throws ClassCastException from SharedPreferences;
        // e.g. a value put as 5L and read with default 0 (an Integer) fails in getInt.
        return mSharedPreference.getInt(key, (int) defaultObject);
      } else if (defaultObject instanceof Boolean) {
        return mSharedPreference.getBoolean(key, (boolean) defaultObject);
      } else if (defaultObject instanceof Float) {
        return mSharedPreference.getFloat(key, (float) defaultObject);
      } else if (defaultObject instanceof Long) {
        return mSharedPreference.getLong(key, (long) defaultObject);
      } else {
        return null;
      }
    }
  }
}
