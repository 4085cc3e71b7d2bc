/*
 * Shows a two-button network-error dialog and lets callers close it later through a static method.
 * The most recently shown instance is kept in a static field so that dismiss can reach it. The
 * caller supplies a DialogCallback whose onCancel or onRetry runs when the matching button is
 * pressed.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.login.R;

public class NetworkErrorDialog {

    /**
     * Holds only the latest dialog; calling show again replaces the reference without dismissing
     * the earlier one.
     */
    private static CommonDialogFragment dialog = null;

    public static void show(FragmentManager manager, final DialogCallback callback) {

        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_2button_one)
                .setViewListener(new DialogListener() {
                    @Override
                    public void onViewInflated(View view) {
                        ((TextView) view.findViewById(R.id.text1)).setText(R.string.login_text_network_exception);
                        TextView cancelButton = (TextView) view.findViewById(R.id.button_cancel);
                        // The cancel-slot button is relabelled with the "go" text but still
                        // triggers onCancel.
                        cancelButton.setText(com.garlevel.loan.base.R.string.text_go);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With a null callback the buttons do nothing, and the clicks do
                                // not close the dialog themselves.
                                if (callback != null)
                                    callback.onCancel();
                            }
                        });
                        TextView okButton = (TextView) view.findViewById(R.id.button_ok);
                        okButton.setText(com.garlevel.loan.base.R.string.text_retry);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null)
                                    callback.onRetry();
                            }
                        });
                    }
                })
                .build();

        dialog.showDialog(manager);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes further dismiss calls do nothing until show runs again.
            dialog = null;
        }
    }

    public interface DialogCallback {
        public void onRetry();

        public void onCancel();
    }
}
