/*
 * Vertical linear layout that shows one child view for each item of a SingleLayoutAdapter;
 * setAdapter stores the adapter and populate rebuilds the children from it.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.SingleLayoutAdapter;

public class CreditBankCardLayout extends LinearLayout {

    private SingleLayoutAdapter adapter;

    public CreditBankCardLayout(Context context) {
        this(context, null);
    }

    public CreditBankCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditBankCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(SingleLayoutAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Without an adapter the existing children stay; otherwise all of them are replaced, each one
     * built fresh with no view to recycle, and null views are skipped.
     */
    public void populate() {
        if (adapter == null) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, this);
            if (v != null) {
                addView(v);
            }
        }
    }
}
