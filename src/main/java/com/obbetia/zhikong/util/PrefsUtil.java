/*
 * Static wrapper over one private SharedPreferences file. init must run with a Context before any
 * other method, because every accessor dereferences the shared prefs field. Writes use apply,
 * which persists asynchronously, except clear, which commits synchronously.
 */
package com.obbetia.zhikong.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PrefsUtil {
  private static SharedPreferences prefs = null;
  private static SharedPreferences.Editor batchEditor = null;

  /**
   * Synchronized and null-checked, so repeated or concurrent calls keep the first instance and
   * ignore later contexts.
   */
  public static synchronized void init(Context context) {
    if (prefs == null) {
      prefs = context.getSharedPreferences("deault", Context.MODE_PRIVATE);
    }
  }

  public static void remove(String key) {
    prefs.edit().remove(key).apply();
  }

  public static void clear() {
    prefs.edit().clear().commit();
  }

  public static void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  /**
   * All entries go through one editor and are written in a single apply; that editor stays in a
   * static field after the call.
   */
  public static void putStrings(Map<String, String> keyValues) {
    batchEditor = prefs.edit();
    Iterator<Map.Entry<String, String>> it = keyValues.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      batchEditor.putString(entry.getKey(), entry.getValue());
    }
    batchEditor.apply();
  }

  public static String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public static void putInt(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }

  public static int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

  public static void putLong(String key, long value) {
    prefs.edit().putLong(key, value).apply();
  }

  public static long getLong(String key, long defValue) {
    return prefs.getLong(key, defValue);
  }

  public static void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public static Boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public static void putStringSet(String key, Set<String> values) {
    prefs.edit().putStringSet(key, values).apply();
  }

  /**
   * Returns null when the key is absent.
   */
  public static Set<String> getStringSet(String key) {
    return prefs.getStringSet(key, null);
  }
}
