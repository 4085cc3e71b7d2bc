/*
 * Shows the credit module's modal dialogs through CommonDialogFragment, each built from a layout
 * plus a view listener that fills texts and wires buttons. Each show method overwrites one static
 * dialog field, and dismissDialog closes whatever that field last held. The first two dialogs
 * report clicks through DialogListener; the quit and contact-permission dialogs hand view setup to
 * the caller and return the fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.credit.R;

public class CreditDialogs {
    /**
     * Shared by all show methods; opening a second dialog replaces the reference, so only the most
     * recently shown one can be closed through dismissDialog.
     */
    private static CommonDialogFragment dialog = null;

    /**
     * onConfirm maps to the OK button, and onCancel to the cancel button where a dialog has one.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Uses the one-button layout, so only onConfirm is ever called; the description text is made
     * visible before its text is set.
     */
    public static void showCreditCardOwnDialog(FragmentManager fm, final DialogListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_1button_one)
                .setViewListener(view -> {
                    TextView titleTv = (TextView) view.findViewById(R.id.text1);
                    titleTv.setText(R.string.credit_card_own);
                    TextView descriptionTv = (TextView) view.findViewById(R.id.text2);
                    descriptionTv.setVisibility(View.VISIBLE);
                    descriptionTv.setText(R.string.credit_card_des);
                    TextView button = (TextView) view.findViewById(R.id.button_ok);
                    button.setText(R.string.credit_known);
                    button.setOnClickListener(v -> {
                        // A null listener is allowed: the click then does nothing, and the dialog
                        // is not closed by this handler.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    });
                })
                .build();

        // Gets the builder's config, changes it and stores it back before showing, so the change
        // is applied when the dialog appears.
        DialogParams params = dialog.getConfig();
        params.cancelOnTouchOutside = false;
        dialog.setConfig(params);
        dialog.showDialog(fm);
    }

    /**
     * Two-button layout: cancel calls onCancel and confirm calls onConfirm; neither handler closes
     * the dialog itself.
     */
    public static void showRealNameDialog(FragmentManager fm, final DialogListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_2button_one)
                .setViewListener(view -> {
                    TextView titleTv = (TextView) view.findViewById(R.id.text1);
                    titleTv.setText(R.string.credit_real_name_tip);
                    TextView cancel = (TextView) view.findViewById(R.id.button_cancel);
                    cancel.setText(R.string.base_cancel);
                    TextView confirm = (TextView) view.findViewById(R.id.button_ok);
                    confirm.setText(R.string.credit_go_real_name);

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

        DialogParams params = dialog.getConfig();
        params.cancelOnTouchOutside = false;
        dialog.setConfig(params);
        dialog.showDialog(fm);
    }

    /**
     * The caller's listener fills the layout's views. Width ratio 1.0 with 37.5 dp side padding
     * sets the width, and turning off both outside-touch and cancelable means it closes only
     * through code.
     */
    public static CommonDialogFragment showQuitDialog(Context context, FragmentManager fm, DialogViewListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.credit_loan_apply_quit_dialog)
                .setViewListener(listener)
                .build();

        DialogParams params = dialog.getConfig();
        params.widthRatio = 1.0f;
        params.paddingLeft = DimenUtils.dpToPx(context, 37.5);
        params.paddingRight = DimenUtils.dpToPx(context, 37.5);
        params.cancelOnTouchOutside = false;
        params.cancelable = false;
        dialog.setConfig(params);
        dialog.showDialog(fm);

        return dialog;
    }

    /**
     * Centered and padded like the quit dialog, but the outside-touch and cancelable flags keep
     * the builder's defaults.
     */
    public static CommonDialogFragment showContactPermissionDialog(Context context,
                                                                   FragmentManager fm,
                                                                   DialogViewListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.credit_get_contact_permission_dialog)
                .setViewListener(listener)
                .build();

        DialogParams params = dialog.getConfig();
        params.gravity = Gravity.CENTER;
        params.widthRatio = 1.0f;
        params.paddingLeft = DimenUtils.dpToPx(context, 37.5);
        params.paddingRight = DimenUtils.dpToPx(context, 37.5);
        dialog.setConfig(params);
        dialog.showDialog(fm);

        return dialog;
    }


    /**
     * A null check covers calls made before any dialog was shown; the field is not cleared
     * afterwards, so a later call calls dismiss on the same fragment again.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
