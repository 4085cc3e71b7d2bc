/*
 * App-wide constants: the preference file name, version-update action strings, the APK download
 * folder and file name, the presenter cache time, and the login scene key and values.
 */
package com.garlevel.loan.base;

import android.os.Environment;

import java.io.File;

public class GlobalField {

    /**
     * # sharedPreference
     */
    public static final String SHARED_PREFERENCE_NAME = "default_shared_preference";

    /**
     * 版本更新相关配置
     */
    public static final String ACTION_CHECK_VERSION = "action_check_app_version";
    public static final String ACTION_UPDATE_PROGRESS_VERSION = "action_download_apk_progress_version";
    public static final String ACTION_DOWNLOAD_APK = "action_download_apk";
    /**
     * Evaluated once when the class loads and ends with a separator, so DOWNLOAD_APK_FILE can be
     * appended directly.
     */
    public static final String DEFAULT_SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "exampleapp" + File.separator + "download" + File.separator;
    public static final String DOWNLOAD_APK_FILE = "exampleapp_loan.apk";

    public static final long PRESENTER_CACHE_TIME = 20;

    /**
     * 登录状态标识
     */
    public static final class LoginScene {

        /**
         * Extra key under which one of the scene values below is passed.
         */
        public static final String LOGIN_FROM_SCENE = "login_from_scene";
        //默认登录场景
        public static final int SCENE_DEFAULT = 0x00;
        //退出登录场景
        public static final int SCENE_LOGOUT = 0x01;

    }
}
