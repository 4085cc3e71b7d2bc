/*
 * Shows the views of a repayment screen: amount labels, the bank's icon and name, a card selector,
 * a precompute link and a confirm button. initView looks up every view and registers this activity
 * as the click listener for three of them: the card selector, the precompute text and the confirm
 * button. Each of these taps reaches the single onClick, which tells them apart by view id. The
 * amount and bank views are looked up but not filled by any code in this class.
 */
package com.garlevel.loan.bill.v.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;

@Deprecated
public class BillWithLoanActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView repayMoneyMaxText;
    private TextView principalText;
    private TextView handleFeeText;
    private TextView repayInterestText;
    private TextView repayTotalText;
    private ImageView bankIcon;
    private TextView bankNameText;
    private ImageView selectBankCardIcon;
    private TextView precomputeText;
    private Button repaySureButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void initTitleBar() {
        // The back button closes the screen without asking for confirmation.
        titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // The title is a string literal in code rather than a string resource, so it is not
        // localized.
        titleBar.setTitle("\u8fd8\u6b3e");
    }

    @Override protected void initView() {
        repayMoneyMaxText = (TextView) findViewById(R.id.bill_repay_money_max);
        principalText = (TextView) findViewById(R.id.bill_repay_principal);
        handleFeeText = (TextView) findViewById(R.id.bill_handle_fee);
        repayInterestText = (TextView) findViewById(R.id.bill_repay_interest);
        repayTotalText = (TextView) findViewById(R.id.bill_repay_total);

        bankIcon = (ImageView) findViewById(R.id.bill_repay_bank_icon);
        bankNameText = (TextView) findViewById(R.id.bill_repay_bank_name);
        selectBankCardIcon = (ImageView) findViewById(R.id.bill_select_bank_card);
        // This view, the precompute text and the confirm button all share this activity as their
        // click listener.
        selectBankCardIcon.setOnClickListener(this);

        precomputeText = (TextView) findViewById(R.id.bill_repay_precompute);
        precomputeText.setOnClickListener(this);

        repaySureButton = (Button) findViewById(R.id.bill_repay_sure);
        repaySureButton.setOnClickListener(this);
    }

    @Override protected int returnLayoutId() {
        return R.layout.bill_activity_with_loan;
    }

    @Override protected BasePresenter createPresenter() {
        return null;
    }

    @Override protected boolean needEventBus() {
        return true;
    }

    @Override protected void onHandleMessage(BaseEvent event) {

    }

    @Override public void onClick(View view) {
        // The view id is the only thing that tells the three registered views apart.
        int id = view.getId();
        if (id == R.id.bill_select_bank_card || id == R.id.bill_repay_sure || id != R.id.bill_repay_precompute) {
        }
    }

}
