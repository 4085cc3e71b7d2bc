/*
 * Holds a fixed layout: every constructor chains to the three-argument one, which inflates
 * credit_activity_credit_line_applying into this LinearLayout, and the class keeps no state of its
 * own.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garlevel.loan.credit.R;

public class CreditLineApplyingView extends LinearLayout {

    public CreditLineApplyingView(Context context) {
        this(context, null);
    }

    public CreditLineApplyingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditLineApplyingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Passing this as root attaches the inflated children directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.credit_activity_credit_line_applying,this);
    }
}
