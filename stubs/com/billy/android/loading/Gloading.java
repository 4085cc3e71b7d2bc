// Stand-in for the Gloading library (com.billy.android:gloading), which no registry serves.
// Written from the app's calls: only the members the app uses.
package com.billy.android.loading;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a content view in a frame and lays a status view over it (loading, failed, empty). The
 * status views come from an {@link Adapter}.
 */
public class Gloading {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;
    public static final int STATUS_LOAD_FAILED = 3;
    public static final int STATUS_EMPTY_DATA = 4;

    private static volatile Gloading defaultGloading;
    private static boolean debug;

    private final Adapter adapter;

    /** Gives the status view for a status; convertView is the status view shown so far, or null. */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    private Gloading(Adapter adapter) {
        this.adapter = adapter;
    }

    public static Gloading from(Adapter adapter) {
        return new Gloading(adapter);
    }

    public static Gloading getDefault() {
        if (defaultGloading == null) {
            synchronized (Gloading.class) {
                if (defaultGloading == null) {
                    defaultGloading = new Gloading(null);
                }
            }
        }
        return defaultGloading;
    }

    public static void initDefault(Adapter adapter) {
        defaultGloading = new Gloading(adapter);
    }

    public static void debug(boolean debug) {
        Gloading.debug = debug;
    }

    /** Puts a frame in place of view (same parent, index and layout params) and view into it. */
    public Holder wrap(View view) {
        FrameLayout wrapper = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            if (lp != null) {
                parent.addView(wrapper, index, lp);
            } else {
                parent.addView(wrapper, index);
            }
        }
        wrapper.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(adapter, view.getContext(), wrapper);
    }

    public static class Holder {
        private final Adapter adapter;
        private final Context context;
        private final ViewGroup wrapper;
        private View statusView;

        private Holder(Adapter adapter, Context context, ViewGroup wrapper) {
            this.adapter = adapter;
            this.context = context;
            this.wrapper = wrapper;
        }

        public void showLoading() {
            showStatus(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            showStatus(STATUS_LOAD_SUCCESS);
        }

        public void showLoadFailed() {
            showStatus(STATUS_LOAD_FAILED);
        }

        public void showEmpty() {
            showStatus(STATUS_EMPTY_DATA);
        }

        public Context getContext() {
            return context;
        }

        /** The app sets no retry task, so this is null. */
        public Runnable getRetryTask() {
            return null;
        }

        private void showStatus(int status) {
            if (adapter == null) {
                if (debug) {
                    Log.e("Gloading", "no adapter for status " + status);
                }
                return;
            }
            View view = adapter.getView(this, statusView, status);
            if (view == null) {
                if (debug) {
                    Log.e("Gloading", "adapter gave no view for status " + status);
                }
                return;
            }
            if (view != statusView || wrapper.indexOfChild(view) < 0) {
                if (statusView != null) {
                    wrapper.removeView(statusView);
                }
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                wrapper.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            statusView = view;
        }
    }
}
