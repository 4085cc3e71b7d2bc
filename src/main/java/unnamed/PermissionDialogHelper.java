/*
 * Builds the agreement dialog on CommonDialogFragment and keeps it in a static field. show sets
 * the default title and button labels, hands the inflated view to the listener, writes the config
 * and shows the dialog. dismiss later closes whichever dialog that field holds, the most recently
 * shown one.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.main.R;

/**
 * Shows the agreement prompt of the permission screen on base_dialog_2button_one. The caller's
 * listener fills the text and wires both buttons.
 */
public class PermissionDialogHelper {

    private static CommonDialogFragment dialog = null;

    public static void show(Context context, FragmentManager fm, final DialogListener listener) {
        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_2button_one)
                .setViewListener(view -> {
                    ((TextView) view.findViewById(R.id.text1)).setText("用户协议及隐私政策");
                    view.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.button_cancel)).setText("不同意");
                    ((TextView) view.findViewById(R.id.button_ok)).setText("同意");
                    // Runs after the default texts are set, so the listener's texts win; this
                    // class sets no click handlers itself, so without a listener the buttons do
                    // nothing here.
                    if (listener != null) {
                        listener.onViewInflated(view);
                    }
                })
                .build();

        DialogParams params = dialog.getConfig();
        // Both cancel flags are cleared and written back before showDialog, so they are in effect
        // when the dialog first appears.
        params.cancelable = false;
        params.cancelOnTouchOutside = false;
        dialog.setConfig(params);
        dialog.showDialog(fm);
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
