/*
 * Linear layout that fills itself with one view for each bill item from a LoanOrderBillAdapter,
 * centred with side margins and with a top margin on the first row only; setAdapter must come
 * before populate.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.DimenUtils;
import unnamed.LoanOrderBillAdapter;

public class CreditBillLayout extends LinearLayout {

    private LoanOrderBillAdapter adapter;

    public CreditBillLayout(Context context) {
        this(context, null);
    }

    public CreditBillLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditBillLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(LoanOrderBillAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The adapter is used without a null check, so populate needs setAdapter first; every call
     * replaces all children with freshly built views and skips nulls.
     */
    public void populate() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, this);
            if (v != null) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                // Only the first row gets an 8 dp top gap through DimenUtils.dpToPx, so the list
                // is offset from the top edge while the rows below sit flush; every row gets 8 dp
                // on both sides.
                if (i == 0) {
                    lp.topMargin = DimenUtils.dpToPx(getContext(), 8);
                } else {
                    lp.topMargin = 0;
                }
                lp.leftMargin = DimenUtils.dpToPx(getContext(), 8);
                lp.rightMargin = DimenUtils.dpToPx(getContext(), 8);
                addView(v, lp);
            }
        }
    }
}
