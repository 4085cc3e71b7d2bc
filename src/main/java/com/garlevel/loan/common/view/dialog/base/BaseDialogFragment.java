/*
 * Base for dialog fragments that inflate a layout chosen by the subclass and style their window
 * from a DialogParams object. onCreateView inflates the layout and hands the view to
 * onViewInflated, onViewCreated sets the cancel and back-key rules, and onStart applies padding,
 * size, dim and gravity. Once the activity exists and the fragment is visible, initProcess runs
 * once, or again when forced. Dismissing passes provideContent() to any callbacks held in the
 * config.
 */
package com.garlevel.loan.common.view.dialog.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import unnamed.DialogParams;

public abstract class BaseDialogFragment<T> extends DialogFragment {

    private String TAG = "BaseDialogFragment";
    /**
     * This object is read in onViewCreated, onStart and dismiss, so a replacement set through
     * setConfig must come before the dialog is shown to affect its window.
     */
    private DialogParams config = new DialogParams();

    protected boolean isViewInitiated;
    /**
     * Set after the first initProcess, so later hook calls skip loading unless forceUpdate is
     * true.
     */
    protected boolean isDataLoaded = false;

    public DialogParams getConfig() {
        return config;
    }

    public void setConfig(DialogParams config) {
        this.config = config;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        // A non-positive id yields a null view, so onViewInflated is skipped.
        if (returnLayoutId() > 0) {
            v = inflater.inflate(returnLayoutId(), container, false);
        } else {
            v = null;
        }
        if (v != null) {
            ViewGroup p = (ViewGroup) v.getParent();
            if (p != null) {
                p.removeView(v);
            }
            onViewInflated(v);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling on an outside touch needs both config flags to be true.
        dialog.setCanceledOnTouchOutside(config.cancelOnTouchOutside && config.canceledOnTouchOutside);
        setCancelable(config.cancelable);
        // Returning true consumes the back key, so with dismissOnBack false the press is ignored.
        // Otherwise dismiss() runs here, which fires the config callbacks, and the event is left
        // unconsumed.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            boolean consumption = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!config.dismissOnBack) {
                    //do nothing
                    consumption = true;
                } else {
                    dismiss();
                }

            }
            return consumption;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 应用 DialogParams 配置
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置padding
            window.getDecorView().setPadding(config.paddingLeft >= 0 ? config.paddingLeft : 0
                    , config.paddingTop >= 0 ? config.paddingTop : 0
                    , config.paddingRight >= 0 ? config.paddingRight : 0
                    , config.paddingBottom >= 0 ? config.paddingBottom : 0);
            WindowManager.LayoutParams params = window.getAttributes();

            // 设置宽
            int width;
            // A positive fixed width wins; otherwise a widthRatio in (0, 1] scales the screen
            // width. For example, 0.8 on a 1080-pixel display gives (int)(1080 * 0.8) = 864, while
            // a ratio of 0 or 1.5 gives WRAP_CONTENT.
            if (config.width > 0) {
                width = config.width;
            } else {
                float ratio = 0;
                if (config.widthRatio <= 0 || config.widthRatio > 1) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    ratio = config.widthRatio;
                    // 真实屏幕宽度
                    if (getContext() != null) {
                        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                        width = (int) (dm.widthPixels * ratio);
                    } else {
                        width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
            params.width = width;

            // 设置高
            int height = config.height > 0 ? config.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            // Height has no ratio option; only a positive value is used, otherwise WRAP_CONTENT.
            params.height = height;

            // 设置模糊背景不透明度
            params.dimAmount = config.dimAmount;

            // 设置位置
            switch (config.gravity) {
                // Only these single constants pass through; combinations such as TOP | LEFT, or 0,
                // become CENTER.
                case Gravity.CENTER:
                case Gravity.TOP:
                case Gravity.BOTTOM:
                case Gravity.LEFT:
                case Gravity.RIGHT:
                case Gravity.START:
                case Gravity.END:
                    params.gravity = config.gravity;
                    break;
                default:
                    params.gravity = Gravity.CENTER;
            }

            window.setAttributes(params);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        // Both this hook and setUserVisibleHint try to load; initProcess runs on whichever call
        // finds both conditions true.
        prepareRequestData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareRequestData();
    }

    public void prepareRequestData() {
        prepareRequestData(false);
    }

    public void prepareRequestData(boolean forceUpdate) {
        // For example, a call that finds the fragment visible, initiated and not yet loaded runs
        // initProcess once; the next call does nothing unless forceUpdate is true.
        if (this.getUserVisibleHint() && isViewInitiated && (!isDataLoaded || forceUpdate)) {
            initProcess();
            isDataLoaded = true;
        }
    }

    private String getDialogTag() {
        return TAG;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getDialogTag());
    }



    @Override
    public void dismiss() {
        // The callbacks run after the superclass dismiss, each with its own provideContent() call,
        // and dismissCallback fires first.
        super.dismiss();
        if (config.dismissCallback != null) {
            config.dismissCallback.onDismiss(provideContent());
        }
        if (config.progressCallback != null) {
            config.progressCallback.onDismiss(provideContent());
        }
    }

    /**
     * 用于返回 Dialog 所使用的数据供 onDismissListener 回调使用
     */
    public abstract T provideContent();

    protected abstract void initProcess();

    protected abstract void onViewInflated(View view);

    protected abstract int returnLayoutId();

    public static abstract class DialogBuilder<T extends BaseDialogFragment> {
        private DialogParams config = new DialogParams();

    }
}
