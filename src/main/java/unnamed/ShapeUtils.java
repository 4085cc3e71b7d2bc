/*
 * Builds a GradientDrawable with the given fill color, border and corner radius, for use as a view
 * background.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

public class ShapeUtils {

    /**
     * Border width and radius are in pixels, and the same radius is applied to all four corners.
     */
    public static GradientDrawable createShapeDrawable(int fillColor, int borderColor,
                                                       int borderWidth, float radius) {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(borderWidth, borderColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

}
