package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    /**
     * Writes one string into the preferences file named by fileName. A null context writes nothing.
     * apply() writes to disk in the background, and a later read in this process sees the new
     * value.
     */
    public static void saveString(Context context, String fileName, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            prefs.putString(key, value);
            prefs.apply();
        }
    }
    /**
     * Returns the stored string, or defValue when the entry is missing or the lookup throws, for
     * example on a null context.
     */
    public static String getString(Context context, String fileName, String key,String defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return prefs.getString(key,defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }


    /**
     * Int version of saveString. A null context is ignored.
     */
    public static void saveInt(Context context, String fileName, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            prefs.putInt(key, value);
            prefs.apply();
        }
    }
    /**
     * Also falls back to defValue when getInt throws, for example when the entry holds a non-int
     * value.
     */
    public static int getInt(Context context, String fileName, String key, int defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            return prefs.getInt(key,defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }


}
