/*
 * Holds three log directories under the app's internal files directory and builds time-based .txt
 * names for log files. The directories exist here only as File objects; nothing in this class
 * creates them or writes to them.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogFileManager {

    private Context context;
    /**
     * 配置
     */
    private LogConfig configHolder;

    /**
     * 日志路径
     */
    private File recordDir;

    /**
     * 日志草稿路径
     */
    private File draftDir;

    /**
     * 待上传
     */
    public File pendingDir;

    public LogFileManager(Context context, LogConfig configHolder) {
        this.context = context;
        this.configHolder = configHolder;
        // All three directories sit directly under getFilesDir, and none is created here.
        this.recordDir = new File(context.getFilesDir(), "a");
        this.draftDir = new File(context.getFilesDir(), "d");
        this.pendingDir = new File(context.getFilesDir(), "p");
    }

    /**
     * 按当前时间生成 .txt 文件名
     *
     * @return {@link String}
     */
    public final synchronized String newTimestampName() {
        // A new formatter is built on each call, and the method is synchronized. Names have
        // millisecond precision, so a call at 14:03:05.042 gives a name ending in 140305042.txt,
        // and two calls in the same millisecond get the same name.
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        return dateFormat.format(currentDate) + ".txt";
    }

}
