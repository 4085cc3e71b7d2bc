/*
 * Holds process-wide settings as mutable static fields: a retry count, a timeout in seconds, a
 * long run of int switches that each start at 0 or 1, and a root directory path that is computed
 * once when the class loads.
 */
package unnamed;

import android.os.Environment;

public final class AppConfig {

    /**
     * Not final, so any code can reassign it at run time; 7 is only the starting value.
     */
    public static int maxRetries = 7;

    /**
     * Evaluated once during class initialization. If StorageUtils reports external storage, the
     * path is the external storage root plus "/digu"; otherwise it is a fixed fallback string plus
     * "/digu". Because the field is final, a storage change after class load is not reflected.
     */
    public static final String diguRootDir = (StorageUtils.hasExternalStorage() ?
            Environment.getExternalStorageDirectory().getAbsolutePath() : "\u4e0d\u9002\u7528") + "/digu";

    /**
     * Each switch below is an int rather than a boolean. A value written as 0x1 is simply 1, and
     * nothing in this class limits any switch to 0 or 1.
     */
    public static int compressEnabled = 0;
    /**
     * Timeout in seconds, so 60 means one minute.
     */
    public static int timeoutSeconds = 60;
    public static int encryptEnabled = 0;
    public static int debugMode = 0;
    public static int autoSync = 0;
    public static int retainLogs = 0x1;
    public static int verboseLog = 0;
    public static int offlineMode = 0;
    public static int batchUpload = 0x1;
    public static int wifiOnly = 0;
    public static int syncOnBoot = 0;
    public static int notifyEnabled = 0x1;
    public static int proxyEnabled = 0;
    public static int cacheFirst = 0;
    public static int preloadEnabled = 0x1;
    public static int strictMode = 0;
    public static int trackEvents = 0;
    public static int showProgress = 0x1;
    public static int dryRun = 0;
    public static int reportCrash = 0;
    public static int vibrate = 0x1;
    public static int sandboxed = 0;
    public static int legacyMode = 0;
    public static int compactFormat = 0x1;
    public static int fastPath = 0;
    public static int relaxedCheck = 0;
    public static int logToFile = 0x1;
    public static int skipHidden = 0;
    public static int preferNative = 0;
    public static int autoRetry = 0x1;
    public static int allowRoaming = 0;
    public static int keepAlive = 0;
    public static int showHints = 0x1;
    public static int noTelemetry = 0;
    public static int forceUpdate = 0;
    public static int confirmExit = 0x1;
    public static int rotateLock = 0;
    public static int useSystemTime = 0;
    public static int tagLogs = 0x1;
    public static int quietMode = 0;
}
