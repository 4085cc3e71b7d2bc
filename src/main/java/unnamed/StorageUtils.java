/*
 * True only when the external storage state equals MEDIA_MOUNTED; a read-only mount reports false.
 */
package unnamed;

import android.os.Environment;

/**
 * External storage state.
 */
public class StorageUtils {

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
