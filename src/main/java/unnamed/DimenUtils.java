package unnamed;

import android.content.Context;

/**
 * dp to px conversion with the display density of the given context.
 */
public class DimenUtils {

    /**
     * Rounded to the nearest whole pixel.
     */
    public static int dpToPx(Context context, double dp) {
        return (int) (dpToPxDecimal(context, dp) + 0.5f);
    }

    public static float dpToPxDecimal(Context context, double dp) {
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }
}
