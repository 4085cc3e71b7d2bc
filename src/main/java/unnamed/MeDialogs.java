/*
 * Builds the logout confirmation and the feedback-success notice on CommonDialogFragment. Each
 * fills its texts and buttons when the view is inflated and routes button clicks to a
 * ConfirmDialogListener. Both show methods store the new dialog in one static field, which
 * dismissDialog later closes, so callers show a dialog, wait for a listener callback and then call
 * dismissDialog. Neither dialog closes on an outside touch.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.me.R;

/**
 * Static helpers that build the "me" dialogs on CommonDialogFragment and show them.
 */
public class MeDialogs {

    /**
     * Holds only the most recently shown dialog; showing a second one replaces the reference, and
     * dismissDialog then reaches only the newer one.
     */
    private static CommonDialogFragment dialog = null;

    /**
     * Callbacks for the dialog buttons; the listener decides whether and when the dialog closes.
     */
    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Two-button prompt: cancel maps to onCancel, confirm to onConfirm. The dialog stays open until
     * the listener calls dismissDialog.
     */
    public static void showLogoutDialog(FragmentManager fm, final ConfirmDialogListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_2button_one)
                .setViewListener(view -> {
                    ((TextView) view.findViewById(R.id.text1)).setText("确定要退出登录吗？");
                    // The logout prompt has a title only, so the second text line of the shared
                    // two-button layout is hidden.
                    view.findViewById(R.id.text2).setVisibility(View.GONE);
                    TextView cancel = (TextView) view.findViewById(R.id.button_cancel);
                    cancel.setText("取消");
                    TextView confirm = (TextView) view.findViewById(R.id.button_ok);
                    confirm.setText("退出登录");
                    cancel.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    });
                    confirm.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    });
                })
                .build();

        // The config is read, changed and written back before showDialog, so the setting is in
        // place when the dialog appears.
        DialogParams params = dialog.getConfig();
        params.cancelOnTouchOutside = false;
        dialog.setConfig(params);
        dialog.showDialog(fm);
    }

    /**
     * One-button notice. Its only button closes the notice, so it calls onCancel.
     */
    public static void showFeedbackSuccessDialog(Context context, FragmentManager fm, final ConfirmDialogListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_1button_one)
                .setViewListener(view -> {
                    ((TextView) view.findViewById(R.id.text1)).setText("提交成功");
                    TextView description = (TextView) view.findViewById(R.id.text2);
                    // The layout's second line is made visible here, so the notice carries a
                    // description under its title.
                    description.setVisibility(View.VISIBLE);
                    description.setText("感谢您的反馈，我们会尽快处理");
                    TextView button = (TextView) view.findViewById(R.id.button_ok);
                    button.setText("知道了");
                    button.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    });
                })
                .build();

        DialogParams params = dialog.getConfig();
        params.cancelOnTouchOutside = false;
        dialog.setConfig(params);
        dialog.showDialog(fm);
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
