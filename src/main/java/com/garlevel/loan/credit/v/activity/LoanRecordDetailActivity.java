/*
 * Shows one loan order, its repayment schedule and up to three contract links, requested by order
 * id after the base setup has bound the views. The presenter's reply arrives as an event.
 * onHandleMessage passes the order to showOrderInfo, which also fills the contract links, and
 * passes the order and its repayments to showRepayments. Each contract link keeps its contract as
 * the view tag; a click opens a bottom dialog that either loads the contract URL or downloads it.
 * The title bar's right action opens the repayment records for the same order id.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.LoanInfo;
import com.garlevel.loan.credit.v.view.CreditLoanRepayTrackLayout;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.DialogListener;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import com.billy.android.loading.Gloading;
import unnamed.LoanRecordDetailPresenter;
import unnamed.Logger;
import unnamed.Router;
import unnamed.StringMasker;
import unnamed.ToastUtils;

/**
 * 账单详情
 * Shows one loan order with its repayment schedule and up to three contracts, and links to its
 * repayment records.
 */

public class LoanRecordDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Gloading.Holder statusLayout;
    private ScrollView scrollView;
    private TextView fromText;
    private TextView moneyText;
    private TextView dateText;
    private TextView periodText;
    private TextView ownerText;
    private TextView typeText;
    private TextView identityText;
    private TextView bankText;
    private TextView protocolText1;
    private TextView protocolText2;
    private TextView protocolText3;
    private TextView trackText;

    private CreditLoanRepayTrackLayout repayTrackLayout;
    private SingleLayoutAdapter repayAdapter;

    /**
     * Taken from the "intent_loan_order_id" extra. It is also handed to the repayment record page,
     * so it can be null there when the extra was absent.
     */
    private String loanOrderId;

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_loan_record_detail;
    }

    protected LoanRecordDetailPresenter buildPresenter() {
        return new LoanRecordDetailPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The query runs only after the base onCreate, so the views its result event fills are
        // already bound.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            loanOrderId = intent.getStringExtra("intent_loan_order_id");
            // With an empty id only a toast appears. No query is sent, so the loading view stays.
            if (TextUtils.isEmpty(loanOrderId)) {
                ToastUtils.makeText(this, "借款单号不能为空").show();
            } else {
                ((LoanRecordDetailPresenter) mPresenter).queryLoanDetail(loanOrderId, "1");
            }
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.getLeftView().setOnClickListener(v -> finish());
        titleBar.setTitle("借款详情");
        titleBar.setRightText("还款记录").setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The repayment record page gets the order id under "loan_order_id_key" in a bundle.
            bundle.putString("loan_order_id_key",loanOrderId);
            Router.getInstance().navigate("/bill/BillRepayRecordActivity",bundle);
        });
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.loan_scroll);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        fromText = findViewById(R.id.loan_from);
        moneyText = findViewById(R.id.loan_money);
        dateText = findViewById(R.id.loan_date);
        periodText = findViewById(R.id.loan_period);
        typeText = findViewById(R.id.loan_type);
        ownerText = findViewById(R.id.loan_owner);
        identityText = findViewById(R.id.loan_identity_card);
        bankText = findViewById(R.id.loan_receive_bank);
        protocolText1 = findViewById(R.id.loan_protocal1);
        // All three contract links start hidden; showContracts reveals only the slots it fills.
        protocolText1.setVisibility(View.GONE);
        protocolText1.setOnClickListener(this);
        protocolText2 = findViewById(R.id.loan_protocal2);
        protocolText2.setVisibility(View.GONE);
        protocolText2.setOnClickListener(this);
        protocolText3 = findViewById(R.id.loan_protocal3);
        protocolText3.setVisibility(View.GONE);
        protocolText3.setOnClickListener(this);
        trackText = findViewById(R.id.loan_track);
        
        repayTrackLayout = findViewById(R.id.loan_recycler);
        // Binds one schedule row per repayment: period label, colored status with a matching dot,
        // due date, amount, and a divider on every row but the last.
        repayAdapter = new SingleLayoutAdapter<LoanInfo.RepaymentInfo>(R.layout.credit_activity_loan_record_detail_list_item) {
            @Override protected void bindItem(ItemClickViewHolder holder, LoanInfo.RepaymentInfo item, int position) {
                ImageView dot = holder.itemView.findViewById(R.id.circle_dot);
                TextView period = holder.itemView.findViewById(R.id.repay_period);
                period.setText("第"+item.repaymentPeriod+"期");
                TextView status = holder.itemView.findViewById(R.id.repay_status);
                //前端状态码  2-待还款 3-已还款 4-已逾期,1-未到期
                if (item.status == 4) {
                    status.setText(R.string.credit_loan_record_detail_status_overdue);
                    status.setTextColor(Color.parseColor("#ffea5959"));
                    dot.setBackgroundResource(R.drawable.base_drawable_red_circle);
                } else if (item.status == 1) {
                    status.setText(R.string.credit_loan_record_detail_status_undue);
                    status.setTextColor(Color.parseColor("#ff000000"));
                    dot.setBackgroundResource(R.drawable.base_drawable_grey_circle);
                }else if(item.status ==3){
                    if(item.earlyClearedUp){
                        status.setText(R.string.credit_loan_record_detail_status_earlyCleared);
                    }else{
                        status.setText(R.string.credit_loan_record_detail_status_repayed);
                    }
                    status.setTextColor(Color.parseColor("#ff07c1a2"));
                    dot.setBackgroundResource(R.drawable.base_drawable_green_circle);
                }else if(item.status ==2){
                    status.setText(R.string.credit_loan_record_detail_status_due);
                    status.setTextColor(Color.parseColor("#ff304fba"));
                    dot.setBackgroundResource(R.drawable.base_drawable_blue_circle);
                }
                TextView date = holder.itemView.findViewById(R.id.repay_date);
                date.setText(item.dueTime);
                
                TextView amount = holder.itemView.findViewById(R.id.repay_amount);
                // Appending "" turns the amount into a string for setText.
                amount.setText(item.repaymentAmount+"");
                
                View divider = holder.itemView.findViewById(R.id.divider);
                // With 3 rows, only position 2 hides its divider.
                if(position == repayAdapter.getCount()-1){
                    divider.setVisibility(View.GONE);
                }else{
                    divider.setVisibility(View.VISIBLE);
                }
            }
        };
        repayTrackLayout.setAdapter(repayAdapter);

        // Uses the default Gloading adapter, not a custom empty view like the record list.
        statusLayout = Gloading.getDefault().wrap(realContentView);
        statusLayout.showLoading();
    }

    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // A result or error without data leaves nothing to show, so the empty view replaces the
        // loading view.
        if (event.data == null) {
            statusLayout.showEmpty();
            return;
        }
        switch (event.actionTag) {
            case "action_get_loan_detail_result":
                LoanInfo detailInfo = (LoanInfo) event.data;
                if (detailInfo == null) {
                    statusLayout.showEmpty();
                    break;
                }
                statusLayout.showLoadSuccess();
                // Both calls receive loanOrder, which may be null. showOrderInfo catches the
                // failure and showRepayments checks for it.
                showOrderInfo(detailInfo.loanOrder);
                showRepayments(detailInfo.loanOrder, detailInfo.repayments);
                break;
            case "action_get_loan_detail_error":
                Logger.e("LoanRecordDetailActivity", "获取账单详情失败: " + ((RxException) event.data).getMessage());
                statusLayout.showEmpty();
                break;
        }
    }

    private void showOrderInfo(LoanInfo.DetailLoanOrder order){
        // Any exception, such as a null order or a null idNo, clears all eight fields and is
        // logged. If it is thrown before showContracts, the contract links stay hidden.
        try{
            fromText.setText(order.productName);
            moneyText.setText("¥"+order.amount);
            dateText.setText(order.loanTime);
            periodText.setText(order.period+"个月");
            // Code 1 shows 等额本金; every other value shows 等额本息.
            typeText.setText(order.instalmentType ==1?"等额本金":"等额本息");
            ownerText.setText(StringMasker.maskRange(order.userName,0,0));
            // The range depends on the id length: for 18 characters the arguments are 4 and 13.
            identityText.setText(StringMasker.maskRange(order.idNo,4,order.idNo.length()-5));
            bankText.setText(order.bankCard);
            showContracts(order.orderContract);
        }catch(Throwable e){
            fromText.setText("");
            moneyText.setText("");
            dateText.setText("");
            periodText.setText("");
            typeText.setText("");
            ownerText.setText("");
            identityText.setText("");
            bankText.setText("");
            Logger.e("LoanRecordDetailActivity","refreshOrderView err: "+e.getMessage());
        }
    }

    private void showRepayments(LoanInfo.DetailLoanOrder order,List<LoanInfo.RepaymentInfo> list) {
        // Without repayments both the track title and the schedule are hidden.
        if(list == null || list.size() == 0){
            trackText.setVisibility(View.GONE);
            repayTrackLayout.setVisibility(View.GONE);
        }else{
            trackText.setVisibility(View.VISIBLE);
            repayTrackLayout.setVisibility(View.VISIBLE);
            repayAdapter.setData(list);
            // populate runs after setData, so the layout builds its rows from the new list.
            repayTrackLayout.populate();
            
            // Without the order there is no count for the track title; the schedule stands alone.
            if (order == null) {
                return;
            }
            // The repaid count is kept as a string because it is both a format argument and the
            // text to color.
            String repayed = String.valueOf(order.repayPeriod);
            String fullText = String.format(getResources().getString(R.string.credit_loan_record_detail_repay_track),repayed,order.period);
            SpannableString spannable = new SpannableString(fullText);
            // The span covers the first place the count's digits appear in the formatted text.
            // With repayPeriod 2, it covers the one character where "2" first occurs.
            int start = fullText.indexOf(repayed);
            int length = repayed.length();
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            trackText.setText(spannable);
        }
    }

    private void showContracts(List<LoanInfo.OrderContract> list){
        // With no contracts, all links stay hidden.
        if(list==null || list.size() == 0){
            return;
        }
        // Exactly three fixed slots are filled. A list shorter than three throws at get; the throw
        // is caught and logged, and the slots filled before it stay visible. With two contracts,
        // for example, links 1 and 2 show. Items past the third are never shown.
        try{
            LoanInfo.OrderContract contract = list.get(0);
            if(contract != null){
                protocolText1.setVisibility(View.VISIBLE);
                protocolText1.setTag(contract);
                protocolText1.setText(contract.getTitle());
            }else{
                protocolText1.setVisibility(View.GONE);
            }

            contract = list.get(1);
            if(contract != null){
                protocolText2.setVisibility(View.VISIBLE);
                protocolText2.setTag(contract);
                protocolText2.setText(contract.getTitle());
            }else{
                protocolText2.setVisibility(View.GONE);
            }

            contract = list.get(2);
            if(contract != null){
                protocolText3.setVisibility(View.VISIBLE);
                protocolText3.setTag(contract);
                protocolText3.setText(contract.getTitle());
            }else{
                protocolText3.setVisibility(View.GONE);
            }
        }catch(Throwable e){
            Logger.e("LoanRecordDetailActivity",e.getMessage());
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The three links share one handler and read their contract from the tag set in
        // showContracts. The close id belongs to the dialog's button, which is registered with
        // this activity in onViewInflated.
        int id = view.getId();
        if(id == R.id.loan_protocal1){
            showContractDialog((LoanInfo.OrderContract) view.getTag());
        }else if(id == R.id.loan_protocal2){
            showContractDialog((LoanInfo.OrderContract) view.getTag());
        }else if(id == R.id.loan_protocal3){
            showContractDialog((LoanInfo.OrderContract) view.getTag());
        }else if (id == R.id.protocal_close) {
            DialogUtils.dismissDialog();
        }
    }

    private void showContractDialog(LoanInfo.OrderContract contract) {
        // Opens a bottom dialog, passing 410 dp converted to pixels as its size.
        DialogUtils.showDialogWithLayoutAndSize(getApplicationContext(),
                getSupportFragmentManager(),
                R.layout.credit_protocal_layout,
                new DialogListener() {
                    @Override
                    public void onViewInflated(View view) {
                        view.findViewById(R.id.protocal_close).setOnClickListener(LoanRecordDetailActivity.this);
                        TextView protocolTitle = view.findViewById(R.id.protocal_title);
                        // The dialog title comes from a string resource formatted with the
                        // contract's title.
                        protocolTitle.setText(String.format(getResources().getString(R.string.credit_protocal_dialog_title), contract.getTitle()));

                        TextView forceTextView = view.findViewById(R.id.force_read_text);
                        // The forced-read notice is hidden, since these contracts are only being
                        // viewed.
                        forceTextView.setVisibility(View.GONE);
                        DownloadWebView webView = view.findViewById(R.id.common_web_view);
                        // isWeb equal to 1 loads the URL in the web view; any other value
                        // downloads it under the contract's title.
                        if (contract.isWeb == 1) {
                            webView.loadUrl(contract.orderContractUrl);
                        } else {
                            webView.downloadUrl(contract.getTitle(), contract.orderContractUrl);
                        }
                    }
                },
                dialogFragment -> {
                },
                Gravity.BOTTOM,
                DimenUtils.dpToPx(getApplicationContext(), 410));
    }
}
