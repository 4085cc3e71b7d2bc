/*
 * Vertical LinearLayout filled from a SingleLayoutAdapter, with no scrolling or recycling.
 * setAdapter only stores the adapter; rows appear only after refreshItems is called.
 */
package com.garlevel.loan.me.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.SingleLayoutAdapter;

public class MeViewListLayout extends LinearLayout {

    private SingleLayoutAdapter adapter;

    public MeViewListLayout(Context context) {
        this(context, null);
    }

    public MeViewListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeViewListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setAdapter(SingleLayoutAdapter adapter) {
        this.adapter = adapter;
    }

    public void refreshItems() {
        // Without an adapter this is a no-op and existing children stay in place.
        if (adapter != null) {
            removeAllViews();
            for (int index = 0; index < adapter.getCount(); index++) {
                // Each refresh removes all rows and asks for fresh views with no convertView, so
                // nothing is reused. Null views are skipped; each non-null row fills the width.
                View view = adapter.getView(index, null, this);
                if (view != null) {
                    addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        }

    }
}
