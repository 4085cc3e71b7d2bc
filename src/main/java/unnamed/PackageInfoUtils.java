package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garlevel.loan.base.BaseApplication;
import com.mobile.mobilehardware.app.PackageBean;

/**
 * Version information of the app itself, read with the application's context.
 */
public class PackageInfoUtils {

    private static final PackageInfoUtils INSTANCE = new PackageInfoUtils();

    private PackageInfoUtils() {
    }

    public static PackageInfoUtils getInstance() {
        return INSTANCE;
    }

    public static PackageBean getPackageInfo() {
        return new PackageBean(BaseApplication.getInstance());
    }

    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public long getVersionCode() {
        Context context = BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("PackageInfoUtils", e.getMessage());
            return 0;
        }
    }
}
