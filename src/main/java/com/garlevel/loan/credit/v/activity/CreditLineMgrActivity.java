/*
 * Shows the credit-line management screen, picking one of three panels plus the label, enabled
 * state and top margin of a single action button from the status in the CreditInfo held by
 * MemoryData. initView collects the views and the button's LayoutParams, then calls
 * updateViewByStatus. onClick reads the same MemoryData record again, so both the display and the
 * click action follow whatever status is stored at that moment. Navigation uses explicit intents
 * to activities in this package, or Router for the main screen.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.v.view.CreditLineApplyStateView;
import com.garlevel.loan.credit.v.view.CreditLineApplyingView;
import com.garlevel.loan.credit.v.view.CreditLineNotApplyView;

import unnamed.EmptyPresenter;
import unnamed.DimenUtils;
import unnamed.Router;
import unnamed.ToastUtils;

public class CreditLineMgrActivity extends BaseFragmentActivity implements View.OnClickListener{

    private CreditLineApplyStateView applyStateView;
    private CreditLineApplyingView applyingView;
    private CreditLineNotApplyView notApplyView;
    private Button applyNextButton;
    /**
     * Held so updateViewByStatus can change topMargin on the button's own LayoutParams object
     * instead of building new params on each call.
     */
    private LinearLayout.LayoutParams applyButtonParams;
    private View habitText;

    @Override
    protected BasePresenter createPresenter() {
        return createMgrPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the device-info upload through the base class's mainModuleService each time this
        // activity is created, with the fixed argument "1".
        mainModuleService.startUploadUserDeviceInfo("1");
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(v -> finish());
        titleBar.setTitle("额度管理");
    }

    @Override
    protected void initView() {
        applyNextButton = findViewById(R.id.button_apply_next);
        // Starts disabled and stays disabled unless updateViewByStatus finds status 0 to 3.
        applyNextButton.setEnabled(false);
        applyNextButton.setOnClickListener(this);
        applyStateView = findViewById(R.id.credit_line_apply_state_view);
        applyingView = findViewById(R.id.credit_line_applying_view);
        notApplyView = findViewById(R.id.credit_line_not_apply_view);
        habitText = findViewById(R.id.habit_text);
        applyButtonParams = (LinearLayout.LayoutParams) applyNextButton.getLayoutParams();

        updateViewByStatus();
    }

    public void updateViewByStatus() {
        CreditInfo creditInfo = MemoryData.getInstance().getCreditInfo();
        // When no record is stored, a fresh CreditInfo is used so the switch runs on that object's
        // default status instead of failing on null.
        if (creditInfo == null) {
            creditInfo = new CreditInfo();
        }

        // Statuses 0 to 2 share the state panel, 3 shows the not-applied panel with a back-home
        // label, and 4 shows the in-progress panel with the button disabled. Any other value
        // matches no case and leaves the previous visibility, text and margin as they were.
        switch (creditInfo.status) {
            case 0:
            case 1:
            case 2:
                applyStateView.setVisibility(View.VISIBLE);
                applyingView.setVisibility(View.GONE);
                notApplyView.setVisibility(View.GONE);
                applyStateView.setCreditInfo(creditInfo);
                applyNextButton.setEnabled(true);
                // Within the shared branch only status 1 gets the go-borrow label; 0 and 2 get the
                // apply label.
                if (creditInfo.status == 1) {
                    applyNextButton.setText(R.string.credit_apply_mgr_button_go_borrow);
                } else {
                    applyNextButton.setText(R.string.credit_apply_mgr_button_apply);
                }
                // Each branch sets its own top margin (45, 59 or 79 dp, converted to pixels), so
                // the gap between the button and the visible panel changes with the status.
                applyButtonParams.topMargin = DimenUtils.dpToPx(this, 45);
                break;
            case 3:
                applyStateView.setVisibility(View.GONE);
                applyingView.setVisibility(View.GONE);
                notApplyView.setVisibility(View.VISIBLE);
                applyNextButton.setText(R.string.credit_apply_mgr_button_back_home);
                applyNextButton.setEnabled(true);
                applyButtonParams.topMargin = DimenUtils.dpToPx(this, 59);
                break;
            case 4:
                applyStateView.setVisibility(View.GONE);
                applyingView.setVisibility(View.VISIBLE);
                notApplyView.setVisibility(View.GONE);
                applyNextButton.setText(R.string.credit_apply_mgr_button_applying);
                applyNextButton.setEnabled(false);
                applyButtonParams.topMargin = DimenUtils.dpToPx(this, 79);
                break;
        }
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        if (v.getId() == R.id.button_apply_next) {
                CreditInfo creditInfo = MemoryData.getInstance().getCreditInfo();
                // A missing record makes the click do nothing, unlike updateViewByStatus, which
                // substitutes an empty CreditInfo.
                if (creditInfo != null) {
                    if (creditInfo.status == 3) {
                        goToMainHome();
                    } else {
                        // Status 1 checks in order: pending orders with loanNumFlag 0, then the
                        // overdue count, then a loaning order id. For example, orderNum 2 with
                        // loanNumFlag 0 shows the in-debate toast formatted with 2 even if
                        // overDueNum is also positive, because the overdue check sits in the else
                        // branch.
                        if (creditInfo.status == 1) {
                            if (creditInfo.orderNum > 0 && 0 == creditInfo.loanNumFlag) {
                                ToastUtils.makeText(this, String.format(getResources().getString(R.string.credit_state_in_debate), creditInfo.orderNum)).show();
                            } else if (creditInfo.overDueNum > 0) {
                                ToastUtils.makeText(this, String.format(getResources().getString(R.string.credit_state_in_overdue), creditInfo.overDueNum)).show();
                            } else {
                                String loanOrder = MemoryData.getInstance().getLoaningOrder();
                                // A non-empty loaning order id opens that order's result page; an
                                // empty or null id opens the borrow page.
                                if (!TextUtils.isEmpty(loanOrder)) {
                                    goToBorrowMoneyResult(loanOrder);
                                } else {
                                    goToBorrowMoney();
                                }
                            }
                        } else {
                            // Every status other than 1 and 3 lands here, including 4, although
                            // updateViewByStatus disables the button for 4.
                            goToCreditLineApply();
                        }
                    }
                }
        }
    }

    public void goToBorrowMoneyResult(String loanOrderId) {
        Intent intent = new Intent(this, BorrowMoneyResultActivity.class);
        intent.putExtra("loan_order_id_key", loanOrderId);
        intent.putExtra("from", 1); // 从额度管理页面过来的
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {

    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_credit_line;
    }

    protected EmptyPresenter createMgrPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    private void goToMainHome() {
        Bundle bundle = new Bundle();
        // The tab index 1 is passed in the bundle to the main screen that Router opens by path.
        bundle.putInt("home_tab", 1);
        Router.getInstance().navigate("/main/MainActivity", bundle);
    }

    private void goToBorrowMoney() {
        Intent intent = new Intent(this, BorrowMoneyActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void goToCreditLineApply() {
        Intent intent = new Intent(this, CreditLineApplyActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

}
