package unnamed;

import android.content.Context;

/**
 * Holds the application context for the device-info collectors (InfoCollector subclasses). It
 * does not start them: AppConfig keeps collection off.
 */
public class DeviceInfoProvider {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
