/*
 * Shows one loan order, chosen by the order id passed in the launching intent. Each time the
 * screen resumes, the presenter is asked for the loan detail and for the settlement status. The
 * answers come back as BaseEvent messages through onHandleMessage, since the event bus is turned
 * on. These messages fill the header, the per-period repayment list and the bottom bar, and store
 * clearStatus. The loading controller covers the detail area until a detail result or error
 * arrives. The bottom buttons open the per-period repayment screen or the full-settlement confirm
 * screen; the second is refused when the settle status says the last period cannot be cleared
 * early.
 */
package com.garlevel.loan.bill.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.bill.net.response.LoanInfo;
import com.garlevel.loan.bill.net.response.LoanOrder;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.bill.v.view.BillRepayPeriodLayout;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.ItemClickViewHolder;
import com.billy.android.loading.Gloading;
import unnamed.LoanDetailPresenter;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.StatusViewFactory;
import unnamed.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

public class BillDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View detailParent;
    private TextView loanFromText;
    private TextView loanStatusText;
    private TextView loanAmountText;

    private TextView dueDateText;
    private TextView periodText;

    private View repayParent;
    private BillRepayPeriodLayout repayPeriodLayout;
    private SingleLayoutAdapter repayAdapter;

    private View bottomLayout;
    private TextView repaySingleText;
    private TextView repayTotalText;

    private Gloading.Holder loadingController;

    /**
     * Starts empty; onCreate replaces it with the intent extra, which is null when the extra is
     * missing.
     */
    private String loanOrderId = "";

    /**
     * Stays null until a detail result arrives; openRepayPeriods checks it before opening the
     * period screen.
     */
    private LoanInfo loanInfo;
    /**
     * Holds the clear flag from the latest settle result and is read only when the total-repay
     * button is pressed.
     */
    private String clearStatus = "";

    @Override
    protected BasePresenter createPresenter() {
        return createBillPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            loanOrderId = intent.getStringExtra("loan_order_id_key");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((LoanDetailPresenter) mPresenter).getLoanDetail(loanOrderId);
        ((LoanDetailPresenter) mPresenter).settleRepayment(loanOrderId);
    }

    @Override
    protected void initTitleBar() {
        // Uses the same background color as the refresh layout and the status bar set in
        // initImmersionBar.
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        titleBar.getBackView().setOnClickListener(v -> finish());
        titleBar.setTitle("账单详情");

        // The record screen gets the same order id under the same key used by the period screen.
        titleBar.addRightText("还款记录").setOnClickListener(v -> {
            Intent intent = new Intent(BillDetailActivity.this, BillRepayRecordActivity.class);
            intent.putExtra("loan_order_id_key", loanOrderId);
            startNextActivity(intent, false, 0, 0, 0, false);
        });
    }

    @Override
    protected void initView() {
        detailParent = findViewById(R.id.bill_detail_parent);

        loanFromText = (TextView) findViewById(R.id.bill_loan_from);

        loanStatusText = (TextView) findViewById(R.id.bill_loan_status);
        // The status label starts hidden, and onHandleMessage sets its text and background but
        // also keeps it GONE.
        loanStatusText.setVisibility(View.GONE);

        loanAmountText = (TextView) findViewById(R.id.bill_loan_amount);

        dueDateText = (TextView) findViewById(R.id.bill_loan_due_date);

        periodText = (TextView) findViewById(R.id.bill_loan_period);

        repayParent = findViewById(R.id.bill_repay_parent);
        // The repayment section and the bottom action bar stay hidden until a detail result
        // decides whether to show them.
        repayParent.setVisibility(View.GONE);

        repaySingleText = (TextView) findViewById(R.id.bill_detail_repay_single);
        repaySingleText.setOnClickListener(this);

        repayTotalText = (TextView) findViewById(R.id.bill_detail_repay_total);
        repayTotalText.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bill_detail_bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        repayPeriodLayout = (BillRepayPeriodLayout) findViewById(R.id.bill_detail_list_view);
        // Binds one row per RepaymentInfo: a status dot, a divider, the period number, due date,
        // amount and status label.
        repayAdapter = new SingleLayoutAdapter<LoanInfo.RepaymentInfo>(R.layout.bill_detail_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, LoanInfo.RepaymentInfo obj, int pos) {
                ImageView circleImage = (ImageView) holder.itemView.findViewById(R.id.bill_circle_dot);

                View divider = holder.itemView.findViewById(R.id.bill_detail_item_divider);

                // Only the last row hides its divider, so the list ends without a trailing line;
                // with 3 items, only pos 2 hides it.
                if (pos == repayAdapter.getCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                TextView repayPeriod = (TextView) holder.itemView.findViewById(R.id.bill_repay_period);
                TextView repayDate = (TextView) holder.itemView.findViewById(R.id.bill_repay_date);
                TextView repayMoney= (TextView) holder.itemView.findViewById(R.id.bill_repay_money);
                TextView repayStatus= (TextView) holder.itemView.findViewById(R.id.bill_repay_status);

                // Maps the four known states to a dot color and a label; any other status value
                // leaves the dot and label as they were before.
                if (obj.status == LoanInfo.RepaymentInfo.REPAYMENT_STATE_REPAYED) {
                    circleImage.setImageResource(R.drawable.base_drawable_green_circle);
                    // A repaid period is labeled as cleared early when earlyClearedUp is set,
                    // otherwise as repaid normally.
                    if (obj.earlyClearedUp) {
                        repayStatus.setText("已提前结清");
                    } else {
                        repayStatus.setText("已还款");
                    }

                    repayStatus.setTextColor(Color.parseColor("#ff07c1a2"));
                } else if (obj.status == LoanInfo.RepaymentInfo.REPAYMENT_STATE_NOT_OVERDUE) {
                    circleImage.setImageResource(R.drawable.base_drawable_grey_circle);
                    repayStatus.setText("未到期");
                    repayStatus.setTextColor(Color.parseColor("#ffcecece"));
                } else if (obj.status == LoanInfo.RepaymentInfo.REPAYMENT_STATE_OVERDUE) {
                    circleImage.setImageResource(R.drawable.base_drawable_red_circle);
                    repayStatus.setText("已逾期");
                    repayStatus.setTextColor(Color.parseColor("#ffea5959"));
                } else if (obj.status == LoanInfo.RepaymentInfo.REPAYMENT_STATE_DUE) {
                    circleImage.setImageResource(R.drawable.base_drawable_blue_circle);
                    repayStatus.setText("待还款");
                    repayStatus.setTextColor(Color.parseColor("#304FBA"));
                }

                // The period number is formatted into the bill_repay_period resource string.
                repayPeriod.setText(String.format(BillDetailActivity.this.getResources().getString(R.string.bill_repay_period), obj.repaymentPeriod));
                repayDate.setText(obj.dueTime);
                // Concatenating with "" turns the amount into its default string form, with no
                // number formatting unlike the header amount.
                repayMoney.setText(obj.repaymentAmount+"");
            }
        };
        repayPeriodLayout.setAdapter(repayAdapter);
        smartRefreshLayout.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        // Wraps detailParent so it can switch between loading, success and failed views; the
        // loading view stays until onHandleMessage reacts.
        loadingController = Gloading.from(new StatusViewFactory()).wrap(detailParent);
        loadingController.showLoading();
    }

    @Override
    protected void initDataView(BaseEvent baseEvent) {

    }

    @Override
    protected int returnLayoutId() {
        return R.layout.bill_activity_loan_detail;
    }

    protected LoanDetailPresenter createBillPresenter() {
        return new LoanDetailPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void onHandleMessage(BaseEvent baseEvent) {
        // Events whose data is null are dropped for every tag, so the screen keeps showing its
        // current state.
        if (baseEvent.data != null) {
            switch (baseEvent.actionTag) {
                case "action_get_loan_detail_result":
                    loanInfo = (LoanInfo) baseEvent.data;
                    if (loanInfo != null) {
                        loadingController.showLoadSuccess();
                        // The list is shown only when there is at least one repayment;
                        // refreshPeriodViews runs after setData so the layout rebuilds from the
                        // new data.
                        List<LoanInfo.RepaymentInfo> repayments = loanInfo.repayments;
                        if (repayments != null && repayments.size() > 0) {
                            repayParent.setVisibility(View.VISIBLE);
                            repayAdapter.setData(repayments);
                            repayPeriodLayout.refreshPeriodViews();
                        } else {
                            repayParent.setVisibility(View.GONE);
                        }

                        LoanInfo.DetailLoanOrder loanOrder = loanInfo.loanOrder;
                        if (loanOrder != null) {
                            loanFromText.setText(loanOrder.productName);
                            // Whatever the order status, the label is kept hidden; the branches
                            // below only prepare its text and background.
                            loanStatusText.setVisibility(View.GONE);
                            // Only the overdue and repaying states show the bottom repay bar;
                            // applying and repaid hide it, and an unknown status leaves the bar as
                            // it was.
                            if (loanOrder.status == LoanOrder.LOAN_STATE_APPLYING) {
                                loanStatusText.setText(R.string.bill_loan_order_status_onloan);
                                loanStatusText.setBackgroundResource(R.drawable.bill_loan_record_applying_icon);
                                bottomLayout.setVisibility(View.GONE);
                            } else if (loanOrder.status == LoanOrder.LOAN_STATE_REPAYED) {
                                loanStatusText.setText(R.string.bill_loan_order_status_settled);
                                loanStatusText.setBackgroundResource(R.drawable.bill_loan_record_repayed_icon);
                                bottomLayout.setVisibility(View.GONE);
                            } else if (loanOrder.status == LoanOrder.LOAN_STATE_OVERDUE) {
                                loanStatusText.setText(R.string.bill_loan_order_status_overdue);
                                loanStatusText.setBackgroundResource(R.drawable.bill_loan_record_overdue_icon);
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else if (loanOrder.status == LoanOrder.LOAN_STATE_REPAYING) {
                                loanStatusText.setText(R.string.bill_loan_order_status_repaying);
                                loanStatusText.setBackgroundResource(R.drawable.bill_loan_record_repaying_icon);
                                bottomLayout.setVisibility(View.VISIBLE);
                            }

                            // Unlike the row amounts, the header amount goes through
                            // NumberFormatter.
                            loanAmountText.setText(NumberFormatter.formatNumber(loanOrder.amount));

                            dueDateText.setText(loanOrder.repayTime);

                            periodText.setText(String.format(getResources().getString(R.string.bill_detail_repay_period), loanOrder.period));
                        }
                    } else {
                        loadingController.showLoadFailed();
                        ToastUtils.makeText(BillDetailActivity.this, "未获取到账单详情").show();
                    }
                    break;

                case "action_get_loan_detail_error":
                    loadingController.showLoadFailed();
                    // The error data is cast to RxException and its message is only logged; the
                    // failed view replaces the loading view.
                    Logger.e("BillDetailActivity", ((RxException) baseEvent.data).getMessage());
                    break;

                case "action_repayment_settle_result":
                    RepaymentSettleRsp rsp = (RepaymentSettleRsp) baseEvent.data;
                    // Only the flag is stored; nothing changes on screen until the total-repay
                    // button checks it.
                    clearStatus = rsp.clear;
                    break;

                case "action_epayment_settle_error":
                    // A settle error only logs, so clearStatus keeps its earlier value and the
                    // total button behaves as before.
                    Logger.e("BillDetailActivity", ((RxException) baseEvent.data).getMessage());
                    break;
            }
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bill_detail_repay_single) {
            openRepayPeriods();
        } else if (id == R.id.bill_detail_repay_total) {
            // Calling equalsIgnoreCase on the constant keeps a null clearStatus from throwing:
            // null or any other value opens the confirm screen, and only a case-insensitive match
            // shows the toast.
            if (RepaymentSettleRsp.LAST_PERIOD_NOT_CLEAR.equalsIgnoreCase(clearStatus)) {
                ToastUtils.makeText(BillDetailActivity.this, "最后一期不可提前结清").show();
            } else {
                openRepayConfirm();
            }
        }
    }

    private void openRepayPeriods() {
        // Before the first detail result arrives, the period screen is not opened and a toast is
        // shown instead.
        if (loanInfo == null) {
            ToastUtils.makeText(BillDetailActivity.this, "未获取到账单详情").show();
            return;
        }
        Intent intent = new Intent(this, BillRepayPeriodsActivity.class);
        intent.putExtra("loan_order_id_key", loanOrderId);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void openRepayConfirm() {
        Intent intent = new Intent(this, BillRepayConfirmActivity.class);
        // The confirm screen gets repay type 2, and the order id under "loan_order_id", not the
        // "loan_order_id_key" used for the other screens.
        intent.putExtra("intent_repay_type", 2);
        intent.putExtra("loan_order_id", loanOrderId);
        startNextActivity(intent, false, 0, 0, 0,false);
    }

    @Override
    protected void initImmersionBar() {
        // Uses dark status-bar icons on the shared light background, pads the title bar under the
        // status bar, and turns on keyboard handling.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#fff3f4f7")
                .titleBar(com.garlevel.loan.base.R.id.title_bar)
                .keyboardEnable(true)
                .init();
    }

}
