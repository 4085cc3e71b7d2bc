/*
 * Hands out Handlers for the main thread and for named background threads. The main-thread Handler
 * is created once, with double-checked locking on lock; named Handlers are kept in handlerMap, and
 * the synchronized getHandler makes each name map to one HandlerThread, created and started on its
 * first request.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 线程助手类
 */

public class ThreadUtils {

    private static Object lock = new Object();
    /**
     * Maps thread name to Handler; entries are only added, never removed.
     */
    private static Map<String, Handler> handlerMap = Collections.synchronizedMap(new HashMap<String, Handler>());
    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * 获取或创建一个指定名称的子线程的handler
     *
     * @param threadName 线程名
     * @return 可用于post或sendMessage到子线程的handler
     */
    public static synchronized Handler getHandler(String threadName) {
        Handler handler = null;
        // Null or empty names all share the one "default-thread" thread.
        if (TextUtils.isEmpty(threadName)) {
            threadName = "default-thread";
        }
        if (handlerMap.containsKey(threadName)) {
            handler = handlerMap.get(threadName);
        } else {
            try {
                HandlerThread handlerThread = new HandlerThread(threadName);
                // 开启这个线程
                handlerThread.start();
                // 获取这个线程的looper
                Looper ioLooper = handlerThread.getLooper();
                // getLooper waits until the new thread has prepared its Looper and returns null
                // only if the thread is not alive; then the thread is quit and null is returned
                // without caching, so a later call tries again.
                if (ioLooper != null) {
                    handler = new Handler(ioLooper);
                    handlerMap.put(threadName, handler);
                } else {
                    handlerThread.quit();
                }
            } catch (StackOverflowError error) {
                // 创建失败时返回null
            }
        }
        // Null is returned when creation failed, so callers must check for it.
        return handler;
    }
}
