/*
 * Status panel for a loan record list: setStatus hides the whole view on a successful load and,
 * for empty data, shows the empty image and the common empty text, while any other status code
 * changes nothing.
 */
package com.garlevel.loan.credit.v.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.android.loading.Gloading;
import com.garlevel.loan.common.R;

public class CreditLoanRecordLoadingView extends LinearLayout implements View.OnClickListener {

    private ImageView emptyImage;
    private TextView emptyText;
    private Runnable retryAction;

    public void setStatus(int statusCode) {
        switch (statusCode){
            case Gloading.STATUS_LOAD_SUCCESS:
                setVisibility(View.GONE);
                break;
            case Gloading.STATUS_EMPTY_DATA:
                // empty state
                emptyImage.setVisibility(VISIBLE);
                emptyText.setText(R.string.base_gload_empty_text);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // With no retryAction set, a click does nothing.
        if (retryAction != null){
            retryAction.run();
        }
    }

    protected CreditLoanRecordLoadingView() {
        super(null);
    }
}
