/*
 * Shows one loading spinner at a time, tracked in the static dialog field. show() first dismisses
 * any current spinner, then builds a Dialog whose content is an ImageView holding a white-tinted,
 * rotating LoadingDrawable on a rounded translucent black box. It applies the DialogConfig,
 * records the dialog and shows it. Whether dismissal comes from dismiss() or from the dialog
 * itself, it stops the drawable's animation and calls the config's listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

/**
 * @Desc 居中显示的小型加载弹窗，同一时间只显示一个
 */
public class LoadingDialog {

    private static Dialog dialog = null;

    public static void show(Context context, DialogConfig config) {
        dismiss();
        final Dialog loadingDialog = config.styleRes != 0 ? new Dialog(context, config.styleRes) : new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LoadingDrawable drawable = new LoadingDrawable(config.rotationAngle);
        drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        ImageView spinner = new ImageView(context);
        spinner.setImageDrawable(drawable);
        spinner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Config sizes and padding are in dp and converted here; with the Builder's zero defaults,
        // the box takes the drawable's intrinsic size plus nothing.
        spinner.setMinimumWidth(DimenUtils.dpToPx(context, config.minWidth));
        spinner.setMinimumHeight(DimenUtils.dpToPx(context, config.minHeight));
        spinner.setPadding(DimenUtils.dpToPx(context, config.paddingLeft), DimenUtils.dpToPx(context, config.paddingTop),
                DimenUtils.dpToPx(context, config.paddingRight), DimenUtils.dpToPx(context, config.paddingBottom));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(DimenUtils.dpToPx(context, 8));
        spinner.setBackground(background);
        loadingDialog.setContentView(spinner);

        Window window = loadingDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setCancelable(config.cancelable);
        loadingDialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        // 返回键是否关闭由 cancelOnBack 决定，与 cancelable 无关
        loadingDialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Only ACTION_UP closes the dialog, so one press does not act on both down and up.
            // Every back event returns true, which keeps the Dialog's own cancel handling from
            // running.
            if (config.cancelOnBack && event.getAction() == KeyEvent.ACTION_UP) {
                d.dismiss();
            }
            return true;
        });
        final DialogConfig.DismissListener dismissListener = config.dismissListener;
        loadingDialog.setOnDismissListener(d -> {
            drawable.stop();
            // The identity check stops a late dismiss callback from an earlier dialog from
            // clearing the newer dialog that show() stored here.
            if (dialog == loadingDialog) {
                dialog = null;
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        dialog = loadingDialog;
        loadingDialog.show();
        drawable.start();
    }

    public static void dismiss() {
        if (dialog != null) {
            Dialog current = dialog;
            dialog = null;
            if (current.isShowing()) {
                current.dismiss();
            }
        }
    }
}
