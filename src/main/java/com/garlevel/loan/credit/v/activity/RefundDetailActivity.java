/*
 * Screen for a loan's refund details, marked deprecated: it binds the amount, date and plan
 * labels, and a tap on the plan label opens a full-size bottom dialog holding a vertical list. The
 * commit button's tap has no action, and both event hooks are empty. needEventBus still returns
 * true.
 */
package com.garlevel.loan.credit.v.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;

import unnamed.BottomDialog;
import unnamed.RefundDetailPresenter;

@Deprecated
public class RefundDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Looked up in initView but not written anywhere in this class.
     */
    private TextView receiveMoneyView;
    private TextView refundMoneyView;
    private TextView refundDateView;
    private TextView refundPlanView;
    private Button commitButton;

    private RelativeLayout detailParent;
    /**
     * Assigned from showAt's return value each time the plan is opened.
     */
    private BottomDialog refundPlanDialog;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        // Back simply finishes, unlike the real-name screen, which opens another screen.
        titleBar.getBackView().setOnClickListener(v -> finish());
        titleBar.setTitle("借款");
    }

    @Override
    protected void initView() {
        detailParent = findViewById(R.id.detail_parent);

        receiveMoneyView = findViewById(R.id.receive_money);
        refundMoneyView = findViewById(R.id.refund_money);
        refundDateView = findViewById(R.id.refund_date);
        refundPlanView = findViewById(R.id.refund_plan);
        refundPlanView.setOnClickListener(this);
        commitButton = findViewById(R.id.button_commit);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void initDataView(BaseEvent baseEvent) {

    }

    @Override
    protected void onHandleMessage(BaseEvent baseEvent) {

    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_borrow_detail;
    }

    protected RefundDetailPresenter newPresenter() {
        return new RefundDetailPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refund_plan) {
            showRefundPlan();
        } else if (id == R.id.button_commit) {

        }
    }

    /**
     * Each tap inflates a fresh layout and builds a new dialog rather than reusing
     * refundPlanDialog.
     */
    private void showRefundPlan() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.credit_pop_refund_plan, null);
        initRefundListView(contentView);
        refundPlanDialog = new BottomDialog.Builder(this)
                .setContentView(contentView)
                .setCancelable(true)
                .setOutsideTouchable(false)
                .setAnimation(R.style.DialogAnimFromBottom)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .build().showAt(detailParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets only a vertical LinearLayoutManager on the popup's list view.
     */
    private void initRefundListView(View dialogView) {
        RecyclerView recyclerView = dialogView.findViewById(R.id.refund_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
