/*
 * Resolves the app's storage folders and creates them when needed. getCommonRootDir uses a
 * "/sampleapp" folder on external storage when that storage is mounted and writable, and otherwise
 * one under the app's internal files directory. getCommonPath appends a sub-path to that root and
 * passes the result to getPath, which creates any missing directories and can add a .nomedia
 * marker.
 */
package com.garlevel.loan.base.common.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.garlevel.loan.base.BaseApplication;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static final String APP_MOUNTED_ROOT_DIR = "/sampleapp";
    public static final String APP_UNMOUNTED_ROOT_DIR = "/sampleapp";

    /**
     * 通用缓存文件路径
     * /mount/app_dir/subDir
     * /uno_mount/app_dir/subDir
     *
     * @param subDir 二级缓存路径
     */
    public static String getCommonPath(String subDir) {
        String rootDir = getCommonRootDir();
        if (!TextUtils.isEmpty(subDir)) {
            // subDir is joined with no separator, so it must begin with "/". For example, root
            // "/ext/sampleapp" with "/cache" gives "/ext/sampleapp/cache".
            rootDir += subDir;
        }
        // isNoMedia is false here, so common paths never get a .nomedia file.
        rootDir = getPath(rootDir, false);
        return rootDir;
    }

    /**
     * 文件根目录
     * /mount/app_dir/
     * /uno_mount/app_dir/
     */
    public static String getCommonRootDir() {
        String path;
        if (isSDCardExistAndCanWrite()) {
            try {
                path = Environment.getExternalStorageDirectory().getPath() + APP_MOUNTED_ROOT_DIR;
            } catch (Exception e) {
                e.printStackTrace();
                // The two branches fail differently: the external branch returns an empty string,
                // while the internal branch returns null.
                return "";
            }
        } else {
            try {
                path = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + APP_UNMOUNTED_ROOT_DIR;
            } catch (Exception e) {
                return null;
            }
        }
        File rootDir = new File(path);
        // An existing folder is reused; mkdirs also creates any missing parent folders.
        if (!rootDir.exists())
            rootDir.mkdirs();
        return rootDir.getAbsolutePath();
    }

    /**
     * 获取或者创建指定路径
     *
     * @param path      全路径目录
     * @param isNoMedia 是否创建 .nomedia 文件
     */
    public static String getPath(String path, boolean isNoMedia) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
            // The .nomedia marker is written only when the directory had to be created, so an
            // existing directory does not get one here. An IOException is printed and then
            // ignored.
            if (isNoMedia) {
                File nomediafile = new File(path + File.separator + ".nomedia");
                try {
                    nomediafile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    public static boolean isSDCardExistAndCanWrite() {
        boolean exist = false;
        try {
            // "mounted" is the state string Android reports for mounted external storage. Both
            // conditions must hold, and any exception leaves the result false.
            exist = "mounted".equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }
}
