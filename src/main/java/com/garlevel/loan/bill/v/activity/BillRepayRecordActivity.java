/*
 * Lists the repayment orders for one loan order and supports pull-to-refresh. The order id arrives
 * by intent in onCreate or onNewIntent, and each of those, plus every refresh, asks the presenter
 * for the details again. onHandleMessage takes the result or error event, ends the refresh
 * animation, and switches the status view between the list and the empty state.
 */
package com.garlevel.loan.bill.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.bill.net.response.RepaymentOrder;
import com.garlevel.loan.me.v.view.ClassicsHeader;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import unnamed.Logger;
import unnamed.RepaymentDetailPresenter;
import unnamed.StatusViewFactory;
import com.gyf.immersionbar.ImmersionBar;
import com.billy.android.loading.Gloading;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class BillRepayRecordActivity extends BaseFragmentActivity implements OnRefreshListener{

    private RecyclerView recordList;
    private SingleLayoutAdapter recordAdapter;
    private Gloading.Holder statusView;

    /**
     * The empty default is replaced by the intent extra, which becomes null when the key is
     * absent.
     */
    private String loanOrderId = "";

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null){
            // The same id is reused by every later pull-to-refresh until a new intent replaces it.
            loanOrderId = intent.getStringExtra("loan_order_id_key");
            ((RepaymentDetailPresenter)mPresenter).getRepaymentDetails(loanOrderId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity receives a new intent, the id is replaced and the list reloads for
        // that order; later refreshes then use the new id.
        if (intent != null){
            loanOrderId = intent.getStringExtra("loan_order_id_key");
            ((RepaymentDetailPresenter)mPresenter).getRepaymentDetails(loanOrderId);
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(titleBar)
                .statusBarColor("#fff3f4f7")
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void initTitleBar() {

        // The refresh layout's background is set here along with the title bar's, so both match
        // the page colour.
        smartRefreshLayout.setBackgroundColor(Color.parseColor("#fff3f4f7"));

        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        titleBar.getBackView().setOnClickListener(v->{finish();});
        titleBar.setTitle("还款记录");
    }

    @Override
    protected void initView() {
        recordList = findViewById(R.id.bill_record_list_view);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        // Margins are set in both branches because RecyclerView reuses rows. The first and last
        // rows get 8dp top and bottom margins, and a single row gets both.
        recordAdapter = new SingleLayoutAdapter<RepaymentOrder>(R.layout.bill_repay_record_card) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, RepaymentOrder data, int position) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
                if (position == 0){
                    params.topMargin = DimenUtils.dpToPx(BillRepayRecordActivity.this, 8);
                }else{
                    params.topMargin = 0;
                }
                if (position == getCount() - 1){
                    params.bottomMargin = DimenUtils.dpToPx(BillRepayRecordActivity.this, 8);
                }else{
                    params.bottomMargin = 0;
                }

                TextView date = holder.itemView.findViewById(R.id.bill_record_date);
                date.setText(data.repaymentTime);
                TextView state = holder.itemView.findViewById(R.id.bill_record_state);
                // Status is compared with ==. Success and failure each have their own text, and
                // any other status shows "还款中" in the same red as a failure.
                if (data.status == RepaymentOrder.REPAYMENT_ORDER_STATUS_SUCCESS){
                    state.setText(R.string.bill_repay_record_success_text);
                    state.setTextColor(Color.parseColor("#ff000000"));
                }else if (data.status == RepaymentOrder.REPAYMENT_ORDER_STATUS_FAIL){
                    state.setText(R.string.bill_repay_record_fail_text);
                    state.setTextColor(Color.parseColor("#ffea5959"));
                }else{
                    state.setText("还款中");
                    state.setTextColor(Color.parseColor("#ffea5959"));
                }

                TextView amount = holder.itemView.findViewById(R.id.bill_record_amount);
                // The amount is prefixed with the yuan sign and a space, so a repayAmount of
                // "300.00" shows as "¥ 300.00".
                amount.setText("¥ " + data.repayAmount);

                TextView from = holder.itemView.findViewById(R.id.bill_record_from);
                from.setText(data.productName);
            }
        };
        recordList.setAdapter(recordAdapter);
        // Only pull-down refresh is enabled here; load-more and auto load-more are switched off.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        StatusViewFactory factory = new StatusViewFactory(R.drawable.bill_no_loan_record, "暂无记录", "");
        // The status view wraps the list itself and shows loading until the first result or error
        // arrives.
        statusView = Gloading.from(factory).wrap(recordList);
        statusView.showLoading();
    }

    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        ((RepaymentDetailPresenter)mPresenter).getRepaymentDetails(loanOrderId);
    }

    /**
     * Ends both the refresh and load-more animations. It runs for every event that carries data,
     * so the header stops spinning after both results and errors.
     */
    private void finishRefresh(){
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.bill_activity_repay_record;
    }

    protected RepaymentDetailPresenter newPresenter(){
        return new RepaymentDetailPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void onHandleMessage(BaseEvent event){
        // Only events carrying data end the refresh animation and are dispatched by tag.
        if (event.data != null){
            finishRefresh();
            switch (event.actionTag){
                case "action_repayment_detail_result":
                    List<RepaymentOrder> records = (List<RepaymentOrder>)event.data;
                    // An empty result clears the adapter's earlier rows and shows the empty view.
                    if (records != null && records.size() > 0){
                        statusView.showLoadSuccess();
                        recordAdapter.setData(records);
                    }else{
                        recordAdapter.setData(records);
                        statusView.showEmpty();
                    }
                    break;
                case "action_repayment_detail_error":
                    // On error, rows already shown are kept; the empty view appears only when
                    // nothing was loaded before.
                    if (recordAdapter.getCount() == 0) {
                        statusView.showEmpty();
                    } else {
                        statusView.showLoadSuccess();
                    }
                    Logger.e("BillRepayRecordActivity", "获取还款记录失败: " + ((RxException)event.data).getMessage());
                    break;
                default:
                    break;
            }
        }
    }

}
