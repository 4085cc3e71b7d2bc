/*
 * Shows the outcome of a repayment: either a failure screen that offers another attempt, or a
 * submitted screen that points the user to the repayment records. The result_key extra chooses
 * between them in onCreate. The button, the title bar action and the back key then either close
 * this screen or navigate to tab 1 of the main screen.
 */
package com.garlevel.loan.bill.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.common.aop.SingleClick;

import unnamed.EmptyPresenter;
import unnamed.Router;

public class BillRepayResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView resultImage;
    private TextView stateText;
    private TextView descriptionText;
    private Button confirmButton;

    /**
     * 1 selects the failure screen; any other value, including the default 0 when the extra is
     * absent, selects the submitted screen.
     */
    private int resultType = 0;
    private String loanOrderId;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views used below are looked up in initView, so this code depends on them already
        // being set once super.onCreate returns.
        Intent intent = getIntent();
        if (intent != null) {
            resultType = intent.getIntExtra("result_key", 0);
            loanOrderId = intent.getStringExtra("loan_order_id");
            if (resultType == 1) {
                resultImage.setImageResource(R.drawable.bill_repay_result_fail_icon);
                stateText.setText("还款失败");
                descriptionText.setVisibility(View.GONE);
                confirmButton.setText("重新还款");
                confirmButton.setVisibility(View.VISIBLE);
                titleBar.addRightTextWithColor("下次再说", "#888888").setOnClickListener(v->{goToMain();});
            } else {
                resultImage.setImageResource(R.drawable.bill_repay_result_commit_icon);
                stateText.setText("还款申请已提交");
                descriptionText.setText("您的还款申请已提交，预计30分钟内有还款结果，请前往还款记录中查看");
                confirmButton.setText("确定");
                confirmButton.setVisibility(View.GONE);
                titleBar.addRightTextWithColor("完成", "#ff304fba").setOnClickListener(v->{goToMain();});
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToMain();
    }

    @Override
    protected void initTitleBar() {
        titleBar.setTitle("还款结果");
    }

    @Override
    protected void initView() {
        resultImage = findViewById(R.id.bill_repay_result_img);
        stateText = findViewById(R.id.bill_repay_state);
        descriptionText = findViewById(R.id.bill_repay_des);
        confirmButton = findViewById(R.id.button_repay_result);
        confirmButton.setOnClickListener(this);
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        if (view.getId() == R.id.button_repay_result) {
            if (resultType == 1) {// 重新还款
                // Closing this screen returns to the page underneath for another attempt, while
                // the submitted screen's button goes to the main screen.
                finish();
            } else {
                goToMain();
            }
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.bill_activity_repay_result;
    }

    protected EmptyPresenter newPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        if (event.data != null) {

        }
    }

    /**
     * Opens the main screen on tab 1 through the router; this method does not finish the current
     * screen itself.
     */
    private void goToMain() {
        Bundle bundle = new Bundle();
        bundle.putInt("home_tab", 1);
        Router.getInstance().navigate("/main/MainActivity", bundle);

    }

}
