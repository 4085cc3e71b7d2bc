/*
 * Compound view that inflates the apply-button layout into itself and keeps references to its
 * apply button and its promotion section.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlevel.loan.credit.R;

public class CreditLineApplyButton extends LinearLayout {

    private Button applyButton;
    private View promoteLayout;

    public CreditLineApplyButton(Context context) {
        this(context, null);
    }

    public CreditLineApplyButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditLineApplyButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children here and returns this view, so
        // the lookups below search this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.credit_activity_credit_line_apply_button, this);
        applyButton = view.findViewById(R.id.button_apply_next);

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        promoteLayout = view.findViewById(R.id.credit_promote_loan_layout);
    }

}
