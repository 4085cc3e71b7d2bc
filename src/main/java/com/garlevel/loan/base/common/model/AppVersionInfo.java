/*
 * Version-check response model: decides whether the server's version is newer, splits the notes
 * into lines and reports a forced update.
 */
package com.garlevel.loan.base.common.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.PackageInfoUtils;

public class AppVersionInfo {
    public String newAppVersion = "0";
    public String newAppShowVersion;
    public String content;
    public String updateType;
    public String downloadAddress;
    public String version;
    public String macAddress;
    public String operatingSystem;
    public String channelId;
    public String downloadAddressSwitch;
    public int weight;
    public String title;


    /**
     * newAppVersion defaults to "0", so there is no update unless the server sends a higher
     * number. Example: "105" against installed 104 returns true. A non-numeric value throws
     * NumberFormatException.
     */
    public boolean isNewVersion() {
        //获取当前应用版本
        long appVersionCode = PackageInfoUtils.getInstance().getVersionCode();
        //获取服务器返回的版本
        long serviceInfoVersionCode = Long.parseLong(newAppVersion);
        return serviceInfoVersionCode > appVersionCode;
    }

    /**
     * "a#b" gives [a, b]; a trailing "#" adds no empty item, a leading one adds an empty first
     * item, and a null or empty content gives an empty list.
     */
    public List<String> getTipsInfo() {
        List<String> temp = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            if (content.contains("#")) {
                String[] temps = content.split("#");
                for (String i : temps) {
                    temp.add(i);
                }
            } else {
                temp.add(content);
            }
        }
        return temp;
    }

    public boolean isForceUpdate() {
        // Only "1" forces the update; null or any other value does not.
        return "1".equalsIgnoreCase(updateType);
    }
}
