// Stand-in for MobileHardware's app package info (com.mobile.mobilehardware.app.PackageBean),
// which no registry serves. Written from the app's calls: it reads the package info from
// PackageManager.
package com.mobile.mobilehardware.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PackageBean {

    private final String packageName;
    private final String appVersionName;
    private final long appVersionCode;

    public PackageBean(Context context) {
        packageName = context.getPackageName();
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed under its own name: no version to read.
        }
        appVersionName = info != null ? info.versionName : null;
        if (info == null) {
            appVersionCode = 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            appVersionCode = info.getLongVersionCode();
        } else {
            appVersionCode = info.versionCode;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }
}
