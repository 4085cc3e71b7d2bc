/*
 * Static access to one SharedPreferences file kept in a static field: initPrefs must run first, or
 * every getter and setter throws NullPointerException. Setters use apply, so later reads see the
 * value at once while the disk write happens in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's global key-value store: one SharedPreferences file, opened once by initPrefs.
 */
public class SpUtils {

    private static SharedPreferences prefs;

    /**
     * Calling it again switches all later reads and writes to the new file.
     */
    public static void initPrefs(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
