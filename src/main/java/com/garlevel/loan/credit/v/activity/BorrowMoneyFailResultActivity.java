/*
 * Shows the failure outcome of a borrow request. initView fills the result layout with the fail
 * icon, a fixed status text and a return-home button, and hides the habit text. onCreate then
 * writes the message passed under "borrow_msg". Both the button and the back key route to the main
 * screen through Router.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.credit.R;

import unnamed.Router;

public class BorrowMoneyFailResultActivity extends BaseFragmentActivity {

    private TextView resultStatusView;
    private TextView resultMsgView;
    private TextView habitTextView;

    private Button backHomeButton;
    private ImageView resultIcon;

    @Override
    protected void onCreate(@Nullable Bundle instance) {
        super.onCreate(instance);
        Intent intent = getIntent();
        if (intent != null) {
            // resultMsgView is assigned in initView, so this line relies on super.onCreate having
            // built the views. A missing extra is concatenated as the text "null".
            String errorMsg = intent.getStringExtra("borrow_msg");
            resultMsgView.setText("" + errorMsg);
        }
    }



    @Override
    protected void initTitleBar() {
        titleBar.setTitle("申请结果");
        titleBar.setLeftText("");
    }

    @Override
    protected void initView() {
        resultIcon = findViewById(R.id.result_icon);
        resultIcon.setImageResource(R.drawable.credit_borrow_result_fail_icon);

        resultStatusView = findViewById(R.id.result_status);
        resultStatusView.setText("申请失败");

        resultMsgView = findViewById(R.id.result_msg);

        habitTextView = findViewById(R.id.habit_text_view);
        habitTextView.setVisibility(View.GONE);

        backHomeButton = findViewById(R.id.button_back_to_main);
        backHomeButton.setText("回到首页");
        backHomeButton.setOnClickListener(v -> {
            goHome();
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, then the router opens the main screen, so
        // back ends up where the button does.
        super.onBackPressed();
        goHome();
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_credit_line_apply_result;
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter and no event bus, so onHandleMessage has nothing to handle.
        return null;
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {

    }

    /**
     * Shared by the return-home button and the back key.
     */
    private void goHome() {
        // Opens the main screen through the router.
        Router.getInstance().navigate("/main/MainActivity");
    }
}
