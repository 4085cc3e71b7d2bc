package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Log facade over android.util.Log. The short names (d/i/e) and the long names
 * (debug/info/error) do the same. Works before init; a null message is logged as "null".
 */
public class Logger {

    private static String defaultTag = "Logger";

    /**
     * Uses the given name (the package name) as the tag of calls without one.
     */
    public static void init(Context context, String name) {
        if (!TextUtils.isEmpty(name)) {
            defaultTag = name;
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? defaultTag : tag;
    }
}
