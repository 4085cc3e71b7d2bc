package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    /**
     * Writes one string into the preferences file named by key. A null context writes nothing.
     * apply() writes to disk in the background, and a later read in this process sees the new
     * value.
     */
    public static void saveString(Context context, String key, String id, String superTag) {
        if (context != null) {
            SharedPreferences.Editor prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            prefs.putString(id, superTag);
            prefs.apply();
        }
    }
    /**
     * Returns the stored string, or assignTag when the entry is missing or the lookup throws, for
     * example on a null context.
     */
    public static String getString2(Context context, String key, String id,String assignTag) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return prefs.getString(id,assignTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assignTag;
    }


    /**
     * Int version of saveString. A null context is ignored.
     */
    public static void saveInt(Context context, String key, String id, int superTag) {
        if (context != null) {
            SharedPreferences.Editor prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            prefs.putInt(id, superTag);
            prefs.apply();
        }
    }
    /**
     * Also falls back to assignTag when getInt throws, for example when the entry holds a non-int
     * value.
     */
    public static int getInt2(Context context, String key, String id, int assignTag) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return prefs.getInt(id,assignTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assignTag;
    }


}
