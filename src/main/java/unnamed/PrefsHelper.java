/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed setter
 * or getter from the runtime class of the value passed in. Only Integer, Boolean, String, Float
 * and Long are handled. A key should be read with a default of the same type it was saved with.
 * Both methods log any Throwable through CollectorLogger instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {

    private static final String PREF_FILE_NAME = "m_p_f";

    /**
     * 存储sp对象
     *
     * @param context 上下文
     */
    public static void savePref(Context context, String key, Object value) {
        try {
            // A null value throws here and is caught, so nothing is written. Types are matched by
            // simple class name, so a Double or any other type reaches apply with no put, and
            // nothing changes.
            String type = value.getClass().getSimpleName();
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            if ("Integer".equals(type)) {
                edit.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                edit.putBoolean(key, (Boolean) value);
            } else if ("String".equals(type)) {
                edit.putString(key, (String) value);
            } else if ("Float".equals(type)) {
                edit.putFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                edit.putLong(key, (Long) value);
            }
            // apply writes asynchronously, so the method returns before the change reaches disk.
            edit.apply();
        } catch (Throwable e) {
            CollectorLogger.logError(e);
        }
    }

    /**
     * 读取sp对象
     *
     * @param context 上下文
     */
    public static Object loadPref(Context context, String key, Object object) {
        try {
            // The default value also selects the type: a default of 0L reads a long and a default
            // of 0 reads an int. If the stored value has another type, the getter throws, the
            // error is logged and the default is returned.
            String type = object.getClass().getSimpleName();
            SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            if ("Integer".equals(type)) {
                object = sp.getInt(key, (Integer) object);
            } else if ("Boolean".equals(type)) {
                // Going through toString and valueOf yields the same value as the Boolean default
                // itself.
                object = sp.getBoolean(key, Boolean.valueOf(object.toString()));
            } else if ("String".equals(type)) {
                object = sp.getString(key, (String) object);
            } else if ("Float".equals(type)) {
                object = sp.getFloat(key, (Float) object);
            } else if ("Long".equals(type)) {
                object = sp.getLong(key, (Long) object);
            }
        } catch (Throwable e) {
            CollectorLogger.logError(e);
        }
        // With a null default, the exception is logged and null is returned.
        return object;
    }

}
