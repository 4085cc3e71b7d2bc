/*
 * Builds its children from an adapter on demand. The caller sets the adapter, then calls
 * refreshPeriodViews whenever the data changes.
 */
package com.garlevel.loan.bill.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.SingleLayoutAdapter;

/**
 * Vertical list that builds its rows from a SingleLayoutAdapter. Rows are never recycled.
 */
public class BillRepayPeriodLayout extends LinearLayout {

    private SingleLayoutAdapter adapter;

    public BillRepayPeriodLayout(Context context) {
        this(context, null);
    }

    public BillRepayPeriodLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillRepayPeriodLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forces a vertical orientation regardless of any XML attribute.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(SingleLayoutAdapter adapter) {
        // Does not rebuild the rows; call refreshPeriodViews afterwards.
        this.adapter = adapter;
    }

    public void refreshPeriodViews() {
        if (adapter != null) {
            // Clears the old rows so that repeated refreshes do not stack duplicates. With a null
            // adapter, the existing rows are left in place.
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passes a null convertView, so the adapter must create a fresh row each time.
                final View view = adapter.getView(i, null, this);
                // Skips null rows, so a child's index can differ from its adapter position.
                if (view != null) {
                    addView(view);
                }
            }
        }
    }
}
