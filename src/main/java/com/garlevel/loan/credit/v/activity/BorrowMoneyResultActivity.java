/*
 * Shows the result of a loan disbursement. Each time the screen resumes, it asks the presenter to
 * query the schedule for the order id taken from the intent, and the outcome comes back as events
 * in onHandleMessage. A successful result fills the received amount and period labels and rebuilds
 * a progress timeline of two or three steps in the list. A null result or an error switches the
 * loading wrapper to its empty state. Leaving through back or the title bar button either finishes
 * the screen or routes to the main screen, depending on the "from" extra.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.LoanApplyShcheduleRsp;
import com.garlevel.loan.credit.net.response.MoneyApplyProgressInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;

import unnamed.SingleLayoutAdapter;
import unnamed.ItemClickViewHolder;
import unnamed.NumberFormatter;
import com.billy.android.loading.Gloading;
import unnamed.QuerySchedulePresenter;
import unnamed.Logger;
import unnamed.Router;

/**
 * 放款结果页面
 */
public class BorrowMoneyResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Read from the "from" extra, defaulting to 0. The values 1 and 2 just finish the screen; any
     * other value also routes to the main screen.
     */
    private int fromPage;

    private TextView receiveMoney;
    private TextView refundPeriod;

    private RecyclerView applyProgressList;
    private SingleLayoutAdapter progressAdapter;

    /**
     * Rebuilt on each successful query. bindItem reads its list size to hide the last divider, so
     * it must be set before the adapter gets data.
     */
    private MoneyApplyProgressInfo applyProgressInfo;

    /**
     * Stays null when the intent has no extra, and is passed to querySchedule as is.
     */
    private String loanOrderId;

    private Gloading.Holder loadingHelper;

    @Override
    protected BasePresenter createPresenter() {
        // onResume casts mPresenter to QuerySchedulePresenter, so newPresenter must keep returning
        // that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainModuleService.startUploadUserDeviceInfo("2");

        Intent intent = getIntent();
        if (intent != null) {
            loanOrderId = intent.getStringExtra("loan_order_id_key");
            // Without the extra this is 0, which makes exitPage open the main route.
            fromPage = intent.getIntExtra("from", 0);
        }
    }

    @Override
    protected void onResume() {
        // The query runs on every resume, not only on creation, so coming back to the screen
        // refreshes the data asynchronously.
        super.onResume();
        ((QuerySchedulePresenter) mPresenter).querySchedule(loanOrderId);
    }

    @Override
    protected void initTitleBar() {
        titleBar.setTitle("放款结果");
        // The button only calls exitPage; finishing or routing depends on fromPage.
        titleBar.setRightButton("完成", "#ff304fba").setOnClickListener(v -> exitPage());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // exitPage runs after the default back handling. For values 1 and 2 this calls finish
        // again; otherwise the main route is also opened.
        exitPage();
    }

    private void exitPage() {
        if (fromPage == 1) {
            finish();
        } else if (fromPage == 2) {
            finish();
        } else {
            goToMainActivity();
        }
    }

    @Override
    protected void initView() {
        receiveMoney = findViewById(R.id.receive_money);
        refundPeriod = findViewById(R.id.refund_period);
        applyProgressList = findViewById(R.id.apply_progress);
        applyProgressList.setLayoutManager(new LinearLayoutManager(this));

        // Binds one timeline row per ApplyInfo. Status 0 shows a green dot, the date and a done
        // label; 1 shows a blue dot, the tip and an in-progress label; 2 greys out the text, shows
        // the tip and hides the state label. Any other status leaves a recycled row as it was last
        // bound.
        progressAdapter = new SingleLayoutAdapter<MoneyApplyProgressInfo.ApplyInfo>(R.layout.credit_activity_borrow_result_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, MoneyApplyProgressInfo.ApplyInfo item, int position) {
                ImageView dotView = holder.itemView.findViewById(R.id.circle_dot);
                View divider = holder.itemView.findViewById(R.id.divider);
                TextView applyText = holder.itemView.findViewById(R.id.borrow_apply);
                TextView stateText = holder.itemView.findViewById(R.id.borrow_state);
                TextView dateText = holder.itemView.findViewById(R.id.borrow_date);

                applyText.setText(item.apply);
                if (item.status == 0) {
                    // 完成
                    dotView.setImageResource(R.drawable.base_drawable_green_circle);
                    applyText.setTextColor(Color.parseColor("#ff000000"));
                    dateText.setText(item.date);
                    dateText.setTextColor(Color.parseColor("#ff888888"));
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("已完成");
                    stateText.setTextColor(Color.parseColor("#ff07c1a2"));
                } else if (item.status == 1) {
                    // 进行中
                    dotView.setImageResource(R.drawable.base_drawable_blue_circle);
                    applyText.setTextColor(Color.parseColor("#ff000000"));
                    dateText.setText(item.tip);
                    dateText.setTextColor(Color.parseColor("#ff888888"));
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("进行中");
                    stateText.setTextColor(Color.parseColor("#ff304fba"));
                } else if (item.status == 2) {
                    dotView.setImageResource(R.drawable.base_drawable_grey_circle);
                    applyText.setTextColor(Color.parseColor("#ffbbbbbb"));
                    dateText.setText(item.tip);
                    dateText.setTextColor(Color.parseColor("#ffbbbbbb"));
                    stateText.setVisibility(View.GONE);
                }
                // Only the last row hides its connecting divider. For example, with three items,
                // position 2 hides it while positions 0 and 1 show it.
                if (position == applyProgressInfo.applyInfos.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        };
        applyProgressList.setAdapter(progressAdapter);

        // The wrapper is set up before any data arrives, so the loading view stays visible until
        // the first result or error event.
        loadingHelper = Gloading.getDefault().wrap(realContentView);
        loadingHelper.showLoading();
    }

    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    protected void onHandleMessage(BaseEvent baseEvent) {

        // An event with null data is ignored, so the loading state stays as it is.
        if (baseEvent.data != null) {
            switch (baseEvent.actionTag) {
                case "action_query_schedule_result": {
                    LoanApplyShcheduleRsp shcheduleRsp = (LoanApplyShcheduleRsp) baseEvent.data;
                    if (null != shcheduleRsp) {
                        loadingHelper.showLoadSuccess();
                        // Must run before replaceData, because both the list passed there and the
                        // divider check in bindItem read applyProgressInfo.
                        buildApplyProgress(shcheduleRsp);
                        receiveMoney.setText(NumberFormatter.formatNumber(shcheduleRsp.userReceivedAmount));
                        refundPeriod.setText(shcheduleRsp.borrowingPeriod + "期");
                        progressAdapter.replaceData(applyProgressInfo.applyInfos);
                    } else {
                        loadingHelper.showEmpty();
                    }
                    break;
                }
                case "action_query_schedule_error":
                    loadingHelper.showEmpty();
                    // The error event's data is cast to RxException to log its message.
                    Logger.e("BorrowMoneyResultActivity", "申请进度查询失败: " + ((RxException) baseEvent.data).getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a fixed timeline: a completed submit step with submitTime, then an in-progress
     * withdrawal review step with a fixed tip. A grey disbursement step is added only when
     * settleTime is non-empty. With settleTime null the list has two items, and the divider is
     * hidden at index 1.
     */
    private void buildApplyProgress(LoanApplyShcheduleRsp shcheduleRsp) {
        applyProgressInfo = new MoneyApplyProgressInfo();
        applyProgressInfo.applyMoney = shcheduleRsp.userReceivedAmount;
        applyProgressInfo.repayPeriod = shcheduleRsp.borrowingPeriod + "期";
        applyProgressInfo.applyInfos = new ArrayList<>();
        MoneyApplyProgressInfo.ApplyInfo info1 = new MoneyApplyProgressInfo.ApplyInfo();
        info1.apply = "提交借款";
        info1.status = 0;
        info1.date = shcheduleRsp.submitTime;
        applyProgressInfo.applyInfos.add(info1);
        MoneyApplyProgressInfo.ApplyInfo info2 = new MoneyApplyProgressInfo.ApplyInfo();
        info2.apply = "提现审核";
        info2.status = 1;
        info2.tip = "最长需要24小时，请耐心等待";
        applyProgressInfo.applyInfos.add(info2);
        if (!TextUtils.isEmpty(shcheduleRsp.settleTime)) {
            MoneyApplyProgressInfo.ApplyInfo info3 = new MoneyApplyProgressInfo.ApplyInfo();
            info3.apply = "放款";
            info3.status = 2;
            // The status-2 branch in bindItem shows tip rather than date, so this date is set but
            // not displayed.
            info3.date = shcheduleRsp.settleTime;
            info3.tip = "等待体现审核";
            applyProgressInfo.applyInfos.add(info3);
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_borrow_result;
    }

    protected QuerySchedulePresenter newPresenter() {
        return new QuerySchedulePresenter();
    }

    @Override
    protected boolean needEventBus() {
        // Opts in to the event bus; query results and errors come back as BaseEvents to
        // onHandleMessage.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    private void goToMainActivity() {
        // Navigates by route path instead of an explicit Intent.
        Router.getInstance().navigate("/main/MainActivity");
    }

}
