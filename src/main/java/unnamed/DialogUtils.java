/*
 * Builds and shows CommonDialogFragment dialogs from layout resources: each method creates a fresh
 * fragment through the builder, adjusts its DialogParams, writes them back with setConfig and
 * shows it on the given FragmentManager. Every show method overwrites the static currentDialog, so
 * dismissDialog reaches only the most recent dialog, and one shown earlier can no longer be closed
 * from here. The Context parameter is used only by the progress and update dialogs, to turn dp
 * padding into pixels. ButtonListener lets callers react to the two buttons of the confirm dialog.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.common.R;
import com.garlevel.loan.common.view.dialog.CommonDialogFragment;

/**
 * @Desc 弹窗工具类
 */

public class DialogUtils {

    /**
     * Holds a static reference to the last built dialog until the next show call replaces it.
     */
    private static CommonDialogFragment currentDialog = null;

    /**
     * tip fills text1 and confirmStr and cancelStr label the buttons; tip2 is set only when
     * non-empty, so an empty one leaves text2 as the layout defines it. No dismiss call is made on
     * click here.
     */
    public static void showConfirmDialog(@NonNull final FragmentManager fm, final String tip, final String tip2,
                                           final String confirmStr, final String cancelStr, final ButtonListener buttonListener) {
        currentDialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_2button_one).setViewListener(new DialogListener() {
            @Override
            public void onViewInflated(View v) {
                ((TextView) v.findViewById(R.id.text1)).setText(tip);
                if (!TextUtils.isEmpty(tip2)) {
                    ((TextView) v.findViewById(R.id.text2)).setText(tip2);
                }
                ((TextView) v.findViewById(R.id.button_ok)).setText(confirmStr);
                ((TextView) v.findViewById(R.id.button_cancel)).setText(cancelStr);
                v.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null buttonListener both buttons do nothing.
                        if (buttonListener != null) {
                            buttonListener.onConfirm();
                        }
                    }
                });
                v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonListener != null) {
                            buttonListener.onCancel();
                        }
                    }
                });
            }
        }).build();
        currentDialog.showDialog(fm);
    }

    /**
     * Full dim, not cancelable, placed by gravity (e.g. Gravity.BOTTOM); the config is read from
     * the built fragment, changed and passed back before showDialog.
     */
    public static void showDialogWithLayout(Context context, final FragmentManager fm, final int layoutId, final DialogListener viewListener, int gravity) {
        currentDialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(layoutId).setViewListener(viewListener).build();
        DialogParams config = currentDialog.getConfig();
        config.dimAmount = 1f;
        config.cancelable = false;
        config.gravity = gravity;
        currentDialog.setConfig(config);
        currentDialog.showDialog(fm);
    }

    /**
     * Like showDialogWithLayout, but a positive height overrides the config height while 0 or less
     * keeps the default, and callback is stored as progressCallback.
     */
    public static void showDialogWithLayoutAndSize(Context context, final FragmentManager fm, final int layoutId,
                                                   final DialogListener viewListener, DialogParams.DismissCallback callback, int gravity, int height) {
        currentDialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(layoutId).setViewListener(viewListener).build();
        DialogParams config = currentDialog.getConfig();
        if (height > 0) {
            config.height = height;
        }
        config.dimAmount = 1f;
        config.cancelable = false;
        config.gravity = gravity;
        config.progressCallback = callback;
        currentDialog.setConfig(config);
        currentDialog.showDialog(fm);
    }

    /**
     * 显示更新进度对话框
     */
    public static CommonDialogFragment showProgressDialog(Context context, FragmentManager fm, DialogListener viewListener,
                                                                DialogParams.DismissCallback callback) {
        // Neither back nor an outside tap closes this dialog; side padding is 37.5dp converted for
        // the screen density, and the fragment is returned as well as kept in currentDialog.
        currentDialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_app_update_progress_dialog).setViewListener(viewListener).build();
        DialogParams config = currentDialog.getConfig();
        config.cancelable = false;
        config.canceledOnTouchOutside = false;
        config.dimAmount = 1f;
        config.paddingLeft = DimenUtils.dpToPx(context, 37.5);
        config.paddingRight = DimenUtils.dpToPx(context, 37.5);
        config.progressCallback = callback;
        currentDialog.setConfig(config);
        currentDialog.showDialog(fm);
        return currentDialog;
    }

    /**
     * 显示更新对话框
     */
    public static CommonDialogFragment showAppUpdateDialog(Context context, FragmentManager fm, DialogListener viewListener) {
        // Same pattern as the progress dialog, with 38.5dp side padding and no dismiss callback.
        currentDialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_app_update_dialog).setViewListener(viewListener).build();
        DialogParams config = currentDialog.getConfig();
        config.dimAmount = 1f;
        config.paddingLeft = DimenUtils.dpToPx(context, 38.5);
        config.paddingRight = DimenUtils.dpToPx(context, 38.5);
        config.cancelable = false;
        config.canceledOnTouchOutside = false;
        currentDialog.setConfig(config);
        currentDialog.showDialog(fm);
        return currentDialog;
    }

    /**
     * Does nothing if no dialog has been shown; the reference is not cleared, so a second call
     * dismisses the same fragment again.
     */
    public static void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Callbacks for the confirm dialog: onConfirm for button_ok and onCancel for button_cancel.
     */
    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }
}
