package unnamed;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.login.R;

public class NetworkErrorDialog {

    private static CommonDialogFragment dialog = null;

    public static void show(FragmentManager manager, final DialogCallback callback) {

        dialog = new CommonDialogFragment.CommonDialogBuilder().setLayoutId(R.layout.base_dialog_2button_one)
                .setViewListener(new DialogListener() {
                    @Override
                    public void onViewInflated(View view) {
                        ((TextView) view.findViewById(R.id.text1)).setText(R.string.login_text_network_exception);
                        TextView textView1 = (TextView) view.findViewById(R.id.button_cancel);
                        textView1.setText(com.garlevel.loan.base.R.string.text_go);
                        textView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null)
                                    callback.onCancel();
                            }
                        });
                        TextView textView2 = (TextView) view.findViewById(R.id.button_ok);
                        textView2.setText(com.garlevel.loan.base.R.string.text_retry);
                        textView2.setOnClickListener(new View.OnClickListener() {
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
            dialog = null;
        }
    }

    public interface DialogCallback {
        public void onRetry();

        public void onCancel();
    }
}
