package unnamed;

import android.util.Log;

/**
 * Error logging of the device-info collectors, through Logger.
 */
public class CollectorLogger {

    public static void logError(Throwable throwable) {
        Logger.e("InfoCollector", Log.getStackTraceString(throwable));
    }
}
