/*
 * Gloading adapter that supplies the status view. It reuses the view Gloading passes back when
 * that view is a GloadingStatusView, and otherwise builds one from the holder's context and retry
 * task. It then applies the icon, content and tip fixed at construction, followed by the requested
 * status.
 */
package unnamed;

import android.view.View;

import com.billy.android.loading.Gloading;
import com.garlevel.loan.common.view.gloading.GloadingStatusView;

public class StatusViewFactory implements Gloading.Adapter {

    private int iconRes;
    private String content;
    private String tip;

    /**
     * Leaves iconRes at 0 and content and tip null; these values are still passed to setErrorInfo.
     */
    public StatusViewFactory() {
        super();
    }

    public StatusViewFactory(int iconRes, String content, String tip) {
        super();
        this.iconRes = iconRes;
        this.content = content;
        this.tip = tip;
    }

    @Override
    public View getView(Gloading.Holder holder, View contextView, int status) {
        GloadingStatusView statusView = null;
        if (contextView != null && contextView instanceof GloadingStatusView) {
            statusView = (GloadingStatusView) contextView;
        }
        if (statusView == null) {
            statusView = new GloadingStatusView(holder.getContext(), holder.getRetryTask());

        }
        // set data
        statusView.setErrorInfo(iconRes, content, tip);
        statusView.setStatus(status);
        return statusView;
    }
}
