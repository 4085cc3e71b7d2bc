/*
 * Caches Typefaces loaded from asset font files, keyed by path, so once a file loads, later calls
 * return the same object without reading the asset again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(String ttfFile, Context context) {
        Typeface typeface = typefaceCache.get(ttfFile);
        if (typeface == null) {
            // create the typeface
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), ttfFile);
            } catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call tries the asset
                // again.
                return null;
            }
            // cache the typeface
            typefaceCache.put(ttfFile, typeface);
        }
        return typeface;
    }
}
