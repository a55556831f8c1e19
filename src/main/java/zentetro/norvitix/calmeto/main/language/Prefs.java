/*
 * Stores and reads single SharedPreferences entries, picking the typed call from the runtime class
 * of the value or default. putValue and getValue use the fixed file "qme_data", while the -In
 * variants take a file name. A read must pass a default of the same type that was written, because
 * a mismatched typed getter throws ClassCastException.
 */
package zentetro.norvitix.calmeto.main.language;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

  public static void putValue(Context context, String name, Object obj) {
    putValueIn(context, "qme_data", name, obj);
  }

  public static void putValueIn(Context context, String fileName, String name, Object obj) {
    // A null context or null value writes nothing, so null cannot be used to remove an entry.
    if (context != null && obj != null) {
      SharedPreferences sharedPre =
          context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPre.edit();
      if (obj instanceof String) {
        editor.putString(name, (String) obj);
      } else if (obj instanceof Integer) {
        editor.putInt(name, (Integer) obj);
      } else if (obj instanceof Boolean) {
        editor.putBoolean(name, (Boolean) obj);
      } else if (obj instanceof Float) {
        editor.putFloat(name, (Float) obj);
      } else if (obj instanceof Long) {
        editor.putLong(name, (Long) obj);
      } else {
        // Other types, such as Double, are stored as their toString text and can be read back only
        // with a String default.
        editor.putString(name, obj.toString());
      }

      // apply queues the write, then commit writes again synchronously, so the caller blocks until
      // the disk write ends.
      editor.apply();
      editor.commit();
    }
  }

  public static Object getValue(Context context, String name, Object defaultObj) {
    return getValueIn(context, "qme_data", name, defaultObj);
  }

  public static Object getValueIn(Context context, String fileName, String name,
      Object defaultObj) {
    // This copy is what is returned when there is no context or no preferences object; it stays
    // null for a null default or an unsupported type.
    boolean isString = defaultObj instanceof String;
    Object defaultValues = null;
    if (isString) {
      defaultValues = (String) defaultObj;
    } else if (defaultObj instanceof Integer) {
      defaultValues = (Integer) defaultObj;
    } else if (defaultObj instanceof Boolean) {
      defaultValues = (Boolean) defaultObj;
    } else if (defaultObj instanceof Float) {
      defaultValues = (Float) defaultObj;
    } else if (defaultObj instanceof Long) {
      defaultValues = (Long) defaultObj;
    }

    if (context == null) {
      return defaultValues;
    } else {
      SharedPreferences sharedPre = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
      if (sharedPre == null) {
        return defaultValues;
      } else if (isString) {
        return sharedPre.getString(name, (String) defaultObj);
      } else if (defaultObj instanceof Integer) {
        return sharedPre.getInt(name, (Integer) defaultObj);
      } else if (defaultObj instanceof Boolean) {
        return sharedPre.getBoolean(name, (Boolean) defaultObj);
      } else if (defaultObj instanceof Float) {
        return sharedPre.getFloat(name, (Float) defaultObj);
      } else {
        // A default of any unsupported type returns null, whatever is stored.
        return defaultObj instanceof Long ? sharedPre.getLong(name, (Long) defaultObj) : null;
      }
    }
  }

}
