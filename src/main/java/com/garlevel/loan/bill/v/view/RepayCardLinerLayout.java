/*
 * Gives every instance a shadowed card background built from color and dimension resources. Each
 * of the three constructors calls initBackground, so the look is the same whether the view is
 * inflated from XML or created in code.
 */
package com.garlevel.loan.bill.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garlevel.loan.bill.R;

import unnamed.LoadingViews;

public class RepayCardLinerLayout extends LinearLayout {

    public RepayCardLinerLayout(Context context) {
        super(context);
        initBackground();
    }

    public RepayCardLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public RepayCardLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        // Runs after the super constructor has applied the XML attributes, so it replaces any
        // android:background set in the layout.
        setBackground(LoadingViews.createShadowDrawable(this, R.color.base_color_white,
                R.dimen.bill_repay_card_corner, R.color.bill_card_shadow,
                R.dimen.bill_repay_card_elevation, Gravity.BOTTOM));
    }
}
