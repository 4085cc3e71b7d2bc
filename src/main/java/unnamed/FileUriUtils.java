/*
 * Turns a File into a Uri to share: on Android N and later it asks FileProvider for a content Uri
 * under the given authority, which must match a declared provider, and on older versions it
 * returns a plain file Uri.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * @Desc FileUri相关工具类
 */

public class FileUriUtils {

    public static Uri getUriFromFile(Context context, String authorities, File file) {
        // A null context or file fails with a NullPointerException before any version check.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context.getApplicationContext(),
                    authorities, file);
        }
        return Uri.fromFile(file);
    }
}
