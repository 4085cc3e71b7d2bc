package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Builds toasts in three styles; the caller shows them. Normal (makeText, makeToast, makeNotice):
 * short, at the default position. Warning (makeWarning, makeWarnToast): short, in the middle of
 * the screen. Error (makeErrorText, makeErrorToast): long, in the middle of the screen.
 */
public class ToastUtils {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, String text) {
        return makeText(context, text);
    }

    public static Toast makeNotice(Context context, String text) {
        return makeText(context, text);
    }

    public static Toast makeWarning(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeWarnToast(Context context, String text) {
        return makeWarning(context, text);
    }

    public static Toast makeErrorText(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeErrorToast(Context context, String text) {
        return makeErrorText(context, text);
    }
}
