/*
 * Builds its children from a SingleLayoutAdapter: setAdapter stores the adapter and populate
 * rebuilds every child from it. populate therefore has to run after setAdapter, and again whenever
 * the adapter's data changes.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.SingleLayoutAdapter;
import unnamed.DimenUtils;

public class CreditLoanRepayTrackLayout extends LinearLayout {

    private SingleLayoutAdapter adapter;

    public CreditLoanRepayTrackLayout(Context context) {
        this(context,null);
    }

    public CreditLoanRepayTrackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditLoanRepayTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(SingleLayoutAdapter adapter) {
        this.adapter = adapter;
    }

    public void populate(){
        // Without an adapter, populate returns early and leaves the current children in place.
        if (adapter == null){
            return;
        }
        // Clearing first keeps repeated populate calls from stacking duplicate rows.
        removeAllViews();
        int count = adapter.getCount();
        View convertView = null;
        for(int i = 0; i < count; i++ ){
            // Passing null as convertView makes the adapter build each row fresh; earlier rows are
            // not reused.
            convertView = adapter.getView(i,null,this);
            // Null views from the adapter are skipped, so the child count can end up below
            // getCount.
            if (convertView != null){
                // Each row fills the parent's width at a fixed 90 dp height, centred horizontally.
                LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(getContext(),90));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                addView(convertView,layoutParams);
            }
        }
    }

}
