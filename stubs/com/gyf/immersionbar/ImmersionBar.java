// Stand-in for ImmersionBar (com.gyf.immersionbar, support-library line), which no registry serves
// for the support library. Written from the app's calls: only the members the app uses.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the activity out under the status bar, colours the status bar and pads the title bar
 * views by the status-bar height so they fill the space under it. Settings take effect in
 * {@link #init()}.
 */
public class ImmersionBar {

    /**
     * Settings start empty for each instance made by with(), whereas the library keeps one
     * ImmersionBar per activity and hands that same one back on later calls.
     */
    private final Activity activity;
    private Integer statusBarColor;
    private Boolean darkFont;
    private float darkFontAlpha;
    private boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private final List<View> titleBars = new ArrayList<>();
    private final List<Integer> titleBarIds = new ArrayList<>();

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    /** Pads each view by the status-bar height (and grows a fixed height by as much). */
    public static void setTitleBar(Fragment fragment, View... views) {
        if (fragment.getActivity() == null) {
            return;
        }
        int height = getStatusBarHeight(fragment.getActivity());
        for (View view : views) {
            addStatusBarHeight(view, height);
        }
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        return statusBarDarkFont(darkFont, 0f);
    }

    /** alpha darkens the status bar instead where dark icons are not supported (before API 23). */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkFontAlpha = alpha;
        return this;
    }

    public ImmersionBar statusBarColor(String color) {
        this.statusBarColor = Color.parseColor(color);
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        this.statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar titleBar(View view) {
        if (view != null) {
            titleBars.add(view);
        }
        return this;
    }

    public ImmersionBar titleBar(int viewId) {
        titleBarIds.add(viewId);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        boolean lightIcons = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (darkFont != null && lightIcons) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        Integer color = statusBarColor;
        if (darkFont != null && darkFont && !lightIcons) {
            int base = color != null ? color : window.getStatusBarColor();
            color = blendBlack(base, darkFontAlpha);
        }
        if (color != null) {
            window.setStatusBarColor(color);
        }
        if (fitsSystemWindows) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            View root = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (root != null) {
                root.setFitsSystemWindows(true);
                root.requestApplyInsets();
            }
        }
        // This only sets the window to resize for the keyboard, unlike the library, which lays the
        // content out above the keyboard itself by watching layout changes and padding the content
        // view.
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        int height = getStatusBarHeight(activity);
        for (int id : titleBarIds) {
            View view = activity.findViewById(id);
            if (view != null && !titleBars.contains(view)) {
                titleBars.add(view);
            }
        }
        for (View view : titleBars) {
            addStatusBarHeight(view, height);
        }
        titleBars.clear();
        titleBarIds.clear();
    }

    private static int blendBlack(int color, float alpha) {
        float keep = 1f - alpha;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void addStatusBarHeight(View view, int height) {
        if (view == null || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
