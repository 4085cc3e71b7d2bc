package unnamed;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-view double-click guard: a click within intervalMs of the last accepted click on the same
 * view is a fast double click.
 */
public class ClickGuard {

    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public static synchronized boolean isFastDoubleClick(View view, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(view);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        lastClickTimes.put(view, now);
        return false;
    }
}
