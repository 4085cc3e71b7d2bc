/*
 * Reads values from TelephonyManager by method name through reflection, and looks up a row id for
 * a SIM slot through a content provider. invokeTelephonyMethod first checks the API level. It then
 * has findParameterTypes scan the declared methods for a matching name to get its parameter types,
 * and invokes the method with no argument or with the slot id. Each method logs any Throwable
 * through CollectorLogger and returns a fallback: null, or -1 for querySimId.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyHelper {

    /**
     * 通过方法名获取手机对象里的参数类型数组
     * 没有参数数量足够的同名方法时，返回最后找到的同名方法的参数类型
     */
    private static Class[] findParameterTypes(String methodName, int length) {
        // Returns the types of the first same-named method with at least length parameters, in the
        // order getDeclaredMethods gives, which is not fixed. If no method qualifies, it returns
        // the types of the last same-named method seen, or null when the name is absent.
        Class[] targetParamters = null;
        try {
            Method target = null;
            Class targetClass = TelephonyManager.class; // 获取该类
            Method[] methodList = targetClass.getDeclaredMethods(); // 获取该类的所有方法
            for (int i = 0; i < methodList.length; i++) { // 遍历该类方法数组
                Method method = methodList[i]; // 依次获取其中一个方法

                // 判断此方法是否为想找到的方法
                if (methodName.equals(method.getName())) {
                    target = method; // 设置此方法为想要的目标方法
                    targetParamters = target.getParameterTypes(); // 获取此方法对应的参数类型集合
                    if (targetParamters.length >= length) {
                        return targetParamters;
                    }
                }
            }
        } catch (Throwable e) {
            CollectorLogger.logError(e);
        }
        return targetParamters;
    }

    /**
     * 根据methodName获取手机对象里的参数类型等其他信息
     *
     * @param context    上下文
     * @param simId      卡槽ID
     * @param length     方法参数数量
     * @param methodName 方法名
     * @param minSdk     该方法存在的最低android系统版本
     * @return 返回结果
     */
    public static String invokeTelephonyMethod(Context context, int simId, int length, String methodName, int minSdk) {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Below minSdk nothing is invoked and null is returned.
            if (Build.VERSION.SDK_INT >= minSdk) { // 验证最小API
                // 获取该方法对象
                Class forName = mTelephonyManager.getClass();
                // The types come from TelephonyManager's declared methods, but the lookup uses
                // getMethod on the runtime class, so only a public method is found.
                Class types[] = findParameterTypes(methodName, length);
                Method declaredMethod = forName.getMethod(methodName, types);

                // length selects the call form: 0 invokes with no arguments, and any other value
                // passes simId as the single argument. A negative simId with a non-zero length
                // returns null without invoking anything.
                if (length == 0) {
                    // String.valueOf turns a null return into the text "null", not a null
                    // reference.
                    return String.valueOf(declaredMethod.invoke(mTelephonyManager));
                } else if (simId >= 0) {
                    return String.valueOf(declaredMethod.invoke(mTelephonyManager, simId));
                }
            }
        } catch (Throwable e) {
            CollectorLogger.logError(e);
        }
        return null;
    }

    /**
     * 根据卡槽ID查询对应记录的 _id
     *
     * @param context 上下文
     * @param simId   卡槽ID
     * @return 结果，查不到时为-1
     */
    public static int querySimId(Context context, int simId) {
        // -1 is returned when the query gives no cursor, finds no row, or throws.
        int defId = -1;
        Uri uri = Uri.parse(StringDecoder.decode(""));
        ContentResolver resolver = context.getContentResolver();
        Cursor mCursor = null;
        try {
            String selection = "sim_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(simId)};
            String[] projection = new String[]{"_id", "sim_id"};
            // Selects rows whose sim_id equals the slot number passed as text, returning the _id
            // and sim_id columns.
            mCursor = resolver.query(uri, projection, selection, selectionArgs, null);
            if (mCursor != null) {
                // Only the first matching row is used; the finally block still closes the cursor
                // after this return.
                if (mCursor.moveToFirst()) {
                    return mCursor.getInt(mCursor.getColumnIndex("_id"));
                }
            }
        } catch (Throwable e) {
            CollectorLogger.logError(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return defId;
    }

}
