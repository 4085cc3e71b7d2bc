/*
 * Shows the outcome of a credit line application, and its only action returns to the main screen
 * through the router. Both the button and the back key lead there. The screen reads an apply
 * status extra but has no presenter and handles no events.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.credit.R;

import unnamed.Router;

public class CreditLineApplyResultActivity extends BaseFragmentActivity {
    /**
     * Intent extra key for the application status; CreditLineApplyActivity passes 1 after a
     * successful submission.
     */
    public static final String APPLY_STATUS = "apply_status";

    private Button backToMainButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent.
            int status = intent.getIntExtra(APPLY_STATUS, 0);
            switch (status) {
                case 0:
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.setTitle("申请结果");
    }

    @Override
    protected void initView() {
        backToMainButton = findViewById(R.id.button_back_to_main);
        backToMainButton.setOnClickListener(v -> onBackToMainClicked());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, and then the main screen is opened.
        onBackToMainClicked();
    }

    private void onBackToMainClicked() {
        navigateToMain();
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_credit_line_apply_result;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter, since the screen only displays and navigates.
        return null;
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {

    }

    private void navigateToMain() {
        Router.getInstance().navigate("/main/MainActivity");
    }
}
