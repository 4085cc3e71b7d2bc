/*
 * Shows the repayment periods now due on one loan order, totals their amounts, and sends the user
 * to the confirm screen either to pay that total or to settle the whole loan. Each onResume asks
 * the presenter for the current periods and for the settle flag. onHandleMessage takes the tagged
 * results and fills the list, the total field and the tip and bottom panels. It also stores the
 * flag that the title bar's settle action checks. The loan order id read in onCreate is shared by
 * both requests and both navigation paths.
 */
package com.garlevel.loan.bill.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.bill.net.response.CurPeriod;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import unnamed.Logger;
import unnamed.RepaymentCurPresenter;
import unnamed.StatusViewFactory;
import unnamed.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.billy.android.loading.Gloading;

public class BillRepayPeriodsActivity extends BaseFragmentActivity  implements View.OnClickListener{

    private View confirmButton;
    private EditText totalAmountInput;
    private RecyclerView periodList;
    private View periodParent;
    private View tipLayout;
    private View bottomLayout;

    private SingleLayoutAdapter periodAdapter;
    private String loanOrderId;
    private Gloading.Holder statusView;
    /**
     * Total shown in the input field and passed to the confirm screen; it stays null until a
     * non-empty current-period result has been handled.
     */
    private String repayAmount;

    /**
     * Holds the clear value from the settle response; it keeps its initial empty value until that
     * response is handled, including when the settle request fails.
     */
    private String clearFlag = "";

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null){
            // getStringExtra yields null when the key is absent, and that null is then passed to
            // both presenter requests and both confirm intents.
            loanOrderId = intent.getStringExtra("loan_order_id_key");
        }

    }

    @Override
    protected void onResume() {
        // Both requests run on every resume, not only at creation, so coming back from the confirm
        // screen reloads the periods and the settle flag.
        super.onResume();
        ((RepaymentCurPresenter)mPresenter).getCurrentRepayment(loanOrderId);
        ((RepaymentCurPresenter)mPresenter).settleRepayment(loanOrderId);
    }

    @Override
    protected void initTitleBar() {
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));

        titleBar.getBackView().setOnClickListener(v->{finish();});
        titleBar.setTitle("确认还款金额");
        // Full settlement opens the same confirm screen as the normal path, but with repay type 2
        // and no amount extra.
        titleBar.addRightText("全部结清").setOnClickListener(v->{
            // The comparison is case-insensitive and uses whatever clearFlag holds at tap time, so
            // a tap before the settle response arrives sees the initial value.
            if(RepaymentSettleRsp.LAST_PERIOD_NOT_CLEAR.equalsIgnoreCase(clearFlag)){
                ToastUtils.makeToast(this, "最后一期不可提前结清").show();
                return;
            }
            Intent intent = new Intent(this, BillRepayConfirmActivity.class);
            intent.putExtra("intent_repay_type", 2);
            intent.putExtra("loan_order_id", loanOrderId);
            startNextActivity(intent, false, 0, 0, 0, false);
        });

        // The right action stays hidden until onHandleMessage receives any event with data, which
        // calls showRightView.
        titleBar.hideRightView();
    }

    @Override
    protected void initView() {
        periodParent = findViewById(R.id.repay_period_parent);
        tipLayout = findViewById(R.id.repay_tip_layout);
        // The tip and bottom panels start hidden; only a non-empty current-period result reveals
        // them.
        tipLayout.setVisibility(View.GONE);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        totalAmountInput = findViewById(R.id.repay_confirm_total);
        confirmButton = findViewById(R.id.bill_repay_confirm);
        confirmButton.setOnClickListener(this);

        periodList = findViewById(R.id.repay_period_list);
        periodList.setLayoutManager(new LinearLayoutManager(this));
        // Binds one CurPeriod per row. RecyclerView reuses rows, so every text colour, visibility
        // and margin below is set in both branches, and a row never keeps state from an earlier
        // item.
        periodAdapter = new SingleLayoutAdapter<CurPeriod>(R.layout.bill_repay_periods_item1) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, CurPeriod data, int position) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
                TextView period = holder.itemView.findViewById(R.id.repay_period);
                period.setText(String.format(getResources().getString(R.string.bill_repay_period), data.repaymentPeriod));

                TextView state = holder.itemView.findViewById(R.id.repay_status);
                TextView amount = holder.itemView.findViewById(R.id.repay_amount);
                amount.setText(data.repaymentAmount);
                TextView date = holder.itemView.findViewById(R.id.repay_date);
                date.setText(data.dueTime);
                TextView penalty = holder.itemView.findViewById(R.id.repay_penalty);
                penalty.setText("罚息" + data.penaltyAmount);

                View divider = holder.itemView.findViewById(R.id.repay_period_divider);
                View second = holder.itemView.findViewById(R.id.repay_second_part);
                // Any status other than the three named values, including null, falls into the
                // last branch.
                if ("OVERDUE".equalsIgnoreCase(data.repaymentPlanStatus)){// 已逾期
                    state.setText(R.string.bill_repay_select_status_overdue);
                    state.setTextColor(Color.parseColor("#ffea5959"));
                }else if("EXPIRED".equalsIgnoreCase(data.repaymentPlanStatus)){//待还款
                    state.setText(R.string.bill_repay_select_status_repaying);
                    state.setTextColor(Color.parseColor("#ff304fba"));
                }else if("NOT_EXPIRED".equalsIgnoreCase(data.repaymentPlanStatus)){// 未到期
                    state.setText(R.string.bill_repay_select_status_undue);
                    state.setTextColor(Color.parseColor("#ff888888"));
                }else{// 已结清
                    state.setText(R.string.bill_repay_select_status_repaid);
                    state.setTextColor(Color.parseColor("#ff888888"));
                }

                if ("OVERDUE".equalsIgnoreCase(data.repaymentPlanStatus)) {// 已逾期
                    penalty.setVisibility(View.VISIBLE);
                } else {
                    penalty.setVisibility(View.GONE);
                }

                // This branch overwrites the period label that was formatted above with the period
                // number.
                if("0".equalsIgnoreCase(data.repaymentPeriod)){// 0期表示当前应还
                    divider.setVisibility(View.GONE);
                    second.setVisibility(View.GONE);
                    state.setVisibility(View.GONE);
                    period.setText("当前应还");
                }else{
                    divider.setVisibility(View.VISIBLE);
                    second.setVisibility(View.VISIBLE);
                    state.setVisibility(View.VISIBLE);
                }

                // The first row gets an 8dp top margin and the last row a 64dp bottom margin; with
                // a single item, both apply to the same row.
                if (position == 0){
                    params.topMargin = DimenUtils.dpToPx(BillRepayPeriodsActivity.this, 8);
                }else{
                    params.topMargin = 0;
                }
                if (position == periodAdapter.getCount() - 1){
                    params.bottomMargin = DimenUtils.dpToPx(BillRepayPeriodsActivity.this, 64);
                }else{
                    params.bottomMargin = 0;
                }
            }
        };
        periodList.setAdapter(periodAdapter);

        smartRefreshLayout.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        StatusViewFactory factory = new StatusViewFactory(R.drawable.bill_no_period,
                "暂无应还账单", "请在还款日前7天进行还款");
        // Wraps periodParent so the loading, empty and success states replace the period area;
        // loading stays visible until the first result arrives.
        statusView = Gloading.from(factory).wrap(periodParent);
        statusView.showLoading();
    }


    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    @SingleClick
    public void onClick(View view){
        if (view.getId() == R.id.bill_repay_confirm){
            goToRepayConfirm();
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.bill_activity_repay_periods;
    }

    protected RepaymentCurPresenter newPresenter(){
        return new RepaymentCurPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void onHandleMessage(BaseEvent event){

        // Events with null data are ignored altogether. Any other event, including the error tags,
        // reveals the title bar's settle action.
        if (event.data != null){
            titleBar.showRightView();

            switch (event.actionTag){
                case "action_repayment_cur_result":
                    List<CurPeriod> periods = (List<CurPeriod>)event.data;
                    // A null or empty list hides the bottom panel and shows the empty view, but
                    // the adapter keeps whatever rows it already had.
                    if (periods != null && periods.size() > 0){
                        statusView.showLoadSuccess();
                        periodAdapter.setData(periods);
                        repayAmount = sumRepayAmount(periods);
                        totalAmountInput.setText(repayAmount);

                        // The tip appears only when the whole list is the single period-"0" row;
                        // if other rows come with it, the tip stays hidden.
                        if (periods.size() == 1 && "0".equalsIgnoreCase(periods.get(0).repaymentPeriod)){ // 0期是当前应还
                            tipLayout.setVisibility(View.VISIBLE);
                        }else{
                            tipLayout.setVisibility(View.GONE);
                        }
                        bottomLayout.setVisibility(View.VISIBLE);

                    }else{
                        bottomLayout.setVisibility(View.GONE);
                        statusView.showEmpty();
                    }
                    break;
                // An error shows the empty view but leaves the bottom panel and the total field as
                // they were.
                case "action_repayment_cur_error":
                    statusView.showEmpty();
                    break;
                case "action_repayment_settle_result":
                    // Only stores the flag; the settle action reads it on its next tap.
                    clearFlag = ((RepaymentSettleRsp)event.data).clear;
                    break;
                case "action_epayment_settle_error":
                    Logger.e("BillDetailActivity", ((RxException)event.data).getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Normal path: repay type 1, carrying the total from the last non-empty current-period result.
     */
    private void goToRepayConfirm(){
        Intent intent = new Intent(this, BillRepayConfirmActivity.class);
        intent.putExtra("intent_repay_type", 1);
        intent.putExtra("repay_amount_key", repayAmount);
        intent.putExtra("loan_order_id", loanOrderId);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    /**
     * A single period's amount is returned as received, with no parsing or rounding. Two or more
     * are summed with BigDecimal and rounded to two places half-up. For example, "100.5" +
     * "20.255" = 120.755, which becomes "120.76". In the multi-period case, a null or non-numeric
     * amount makes the BigDecimal constructor throw.
     */
    private String sumRepayAmount(List<CurPeriod> datas){
        if (datas.size() == 1){
            return datas.get(0).repaymentAmount;
        }
        BigDecimal total = new BigDecimal(0);
        for (CurPeriod data : datas){
            total = total.add(new BigDecimal(data.repaymentAmount));
        }

        return total.setScale(2, RoundingMode.HALF_UP).toString();
    }

    @Override
    protected void initImmersionBar() {
        // Gives the status bar the page background colour with dark icons, aligns it with the base
        // title bar, and enables the library's soft-keyboard handling for the amount input.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#fff3f4f7")
                .titleBar(com.garlevel.loan.base.R.id.title_bar)
                .keyboardEnable(true)
                .init();
    }

}
