package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id the collectors report: the ANDROID_ID secure setting.
 */
public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
