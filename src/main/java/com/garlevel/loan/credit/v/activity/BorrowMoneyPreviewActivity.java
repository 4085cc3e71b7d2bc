/*
 * Confirmation screen for a loan request, built from the amount, purpose, period and bank card in
 * the launching Intent. It asks the presenter for the contracts to sign and for a repayment plan,
 * and the results come back as events handled in onHandleMessage by their actionTag. A contracts
 * result enables the next button and turns each contract title into a link that opens the contract
 * in a bottom dialog. Pressing next with the box ticked asks for the last face time; a set flag
 * sends the user to face recognition and raises faceRecognizePending, otherwise the loan is
 * submitted. A later intent carrying borrow_go_on lets continueBorrowIfNeeded submit without
 * another press, and the outcome opens either the result page or the failure page.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.BankCardSelectInfo;
import com.garlevel.loan.credit.net.response.LastFaceTimeRsp;
import com.garlevel.loan.credit.net.response.LoanOutApplyRsp;
import com.garlevel.loan.credit.net.response.PeriodSelectInfo;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.RepaymentPlan;
import com.garlevel.loan.credit.net.response.UseSelectInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import unnamed.LoanApplyPresenter;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.ToastUtils;

/**
 * 确认借款
 */

public class BorrowMoneyPreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected BasePresenter createPresenter() {
        // Subclasses may override this, but every presenter call in the class casts mPresenter to
        // LoanApplyPresenter, so any replacement must still be one.
        return this.newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData writes into the views and calls the presenter, so both must already be set up
        // by the time it runs.
        initData();
        // faceRecognizePending starts false, so on a freshly created instance this call submits
        // nothing.
        continueBorrowIfNeeded();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The extra is read again from the new intent; if it is absent the value is false and
            // the automatic submit below does not fire.
            borrowGoOn = intent.getBooleanExtra("borrow_go_on", false);
            continueBorrowIfNeeded();
        }
    }

    private void continueBorrowIfNeeded() {
        // All four conditions must hold: the user was sent to face recognition, the new intent
        // asks to go on, the box is ticked and contracts are loaded.
        if (borrowGoOn && faceRecognizePending && protocolCheckBox.isChecked()
                && contracts != null && contracts.size() > 0) {
            // The flag is cleared before submitting, so a second matching intent does not send the
            // same request again.
            faceRecognizePending = false;
            submitBorrowRequest();
        }
    }

    @Override
    protected void onResume() {
        // Contracts are queried every time the screen comes to the front, including on return from
        // face recognition. The bank card, period and purpose read from the Intent are
        // dereferenced here without a null check, so they must be present.
        super.onResume();
        ((LoanApplyPresenter) mPresenter).queryContracts("3", bankCardInfo.bankName, bankCardInfo.bankCardNum, borrowMoney, periodInfo.period, useInfo.key);
    }

    @Override
    protected void initTitleBar() {
        // The back arrow only finishes this screen.
        titleBar.getBackView().setOnClickListener(v -> {
            finish();
        });
        titleBar.setTitle("借款");
    }

    @Override
    protected void initView() {
        borrowMoneyText = findViewById(R.id.borrow_money);
        borrowPeriodText = findViewById(R.id.borrow_period);
        borrowUseText = findViewById(R.id.borrow_use);
        firstRepayText = findViewById(R.id.first_repay_text);
        // Placeholder text stays until a repayment plan result arrives.
        firstRepayText.setText(R.string.credit_computing);
        repayDetailText = findViewById(R.id.check_repay_detail);

        repayDetailText.setText(R.string.credit_computing);
        repayDetailText.setOnClickListener(this);
        // The detail link stays disabled until a non-empty plan is received, so the plan dialog
        // cannot open before there is data.
        repayDetailText.setEnabled(false);

        bankIcon = findViewById(R.id.bank_icon);
        bankCardText = findViewById(R.id.borrow_bank_card);

        checkboxLayout = findViewById(R.id.preview_checkbox_layout);
        checkboxLayout.setOnClickListener(this);
        protocolCheckBox = findViewById(R.id.protocal_checkbox);
        protocolText = findViewById(R.id.protocal_text);

        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this must come after it; the button
        // becomes clickable only once contracts arrive.
        nextButton.setClickable(false);
    }

    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events without data are dropped for every tag, error tags included.
        if (event.data == null) {
            return;
        }
        switch (event.actionTag) {
            case "action_query_contract_result": //签署信息
                if (event.data == null) {
                    return;
                }
                // Builds plain text such as 同意《A》《B》 for titles A and B; buildContractLinks
                // replaces it right after when the list is not empty.
                StringBuffer sb = new StringBuffer("同意");
                // The list is kept because submission and continueBorrowIfNeeded both need it.
                contracts = (List<ContractInfo>) event.data;
                for (ContractInfo contractInfo : contracts) {
                    sb.append("《").append(contractInfo.getTitle()).append("》");
                }
                nextButton.setClickable(true);
                protocolText.setText(sb.toString());
                buildContractLinks();
                break;
            case "action_query_contract_error": //签署信息
                if (event.data != null) {
                    Logger.e("BorrowMoneyPreviewActivity", "协议查询失败: " + ((RxException) event.data).getMessage());
                }
                break;
            case "action_calc_repayment_plan_result":
                repaymentPlans = (List<RepaymentPlan>) event.data;
                // The first entry is treated as the first installment and shown as ¥, the
                // formatted amount, then the due time in brackets.
                if (repaymentPlans != null && repaymentPlans.size() > 0) {
                    RepaymentPlan plan = repaymentPlans.get(0);
                    firstRepayText.setText("¥" + NumberFormatter.formatNumber(String.valueOf(plan.repaymentAmount)) + "(" + plan.dueTime + ")");
                    repayDetailText.setText(R.string.credit_check_repay_detail_text);
                    repayDetailText.setEnabled(true);
                }
                break;
            case "action_calc_repayment_plan_error":
                // 还款计划获取失败，不影响主流程
                Logger.e("BorrowMoneyPreviewActivity", ((RxException) event.data).getMessage());
                break;
            case "action_loan_out_apply_result":
                LoanOutApplyRsp rsp = (LoanOutApplyRsp) event.data;
                // A null or empty order id counts as a failure and opens the failure page instead.
                if (!TextUtils.isEmpty(rsp.loanOrderId)) {
                    openResultPage(rsp.loanOrderId);
                } else {
                    Logger.e("BorrowMoneyPreviewActivity", "借款接口返回loanOrderId为空");
                    openFailPage("借款单号为空");
                }
                break;
            case "action_loan_out_apply_error":
                RxException ex = (RxException) event.data;
                Logger.e("BorrowMoneyPreviewActivity", ex.getMessage());
                openFailPage(ex.getMessage());
                break;
            case "action_last_face_time_result":
                LastFaceTimeRsp faceTimeRsp = (LastFaceTimeRsp) event.data;
                // A set flag means face recognition is needed first; the flow then picks up again
                // through onNewIntent.
                if (faceTimeRsp.flag) {
                    ToastUtils.makeWarning(this, "请先进行认脸检测").show();
                    openFaceRecognize();
                } else {
                    submitBorrowRequest();
                }
                break;
            case "action_last_face_time_error":
                Logger.e("BorrowMoneyPreviewActivity", ((RxException) event.data).getMessage());
                break;
        }

    }


    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_borrow_money_preview;
    }

    protected LoanApplyPresenter newPresenter() {
        return new LoanApplyPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    private TextView borrowMoneyText;
    private TextView borrowPeriodText;
    private TextView borrowUseText;
    private TextView bankCardText;
    private ImageView bankIcon;
    private TextView firstRepayText;
    private TextView repayDetailText;
    private View checkboxLayout;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    private Button nextButton;

    private PeriodSelectInfo periodInfo;
    private BankCardSelectInfo bankCardInfo;
    private UseSelectInfo useInfo;
    private List<ContractInfo> contracts;
    private List<RepaymentPlan> repaymentPlans;
    /**
     * Mirrors the checkbox; only the layout click toggles it and pushes the new value into the
     * view.
     */
    private boolean checkboxChecked = false;
    /**
     * Overwritten in initData with the Intent extra, which is null if the extra is missing.
     */
    private String borrowMoney = "0";
    private boolean borrowGoOn = false;
    /**
     * Raised just before face recognition opens and cleared when the automatic submit fires.
     */
    private boolean faceRecognizePending = false;

    @Override
    @SingleClick
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview_checkbox_layout) {
            checkboxChecked = !checkboxChecked;
            protocolCheckBox.setChecked(checkboxChecked);
        } else if (id == R.id.check_repay_detail) {
            showRepayPlanDialog();
        } else if (id == R.id.button_next) {
            // Submission needs the box ticked and at least one contract loaded; either check
            // failing shows a warning and stops there.
            if (!protocolCheckBox.isChecked()) {
                ToastUtils.makeWarning(this, "请先阅读并同意相关协议").show();
                return;
            }
            // Only when both checks pass is the presenter asked for the last face time; that
            // result decides between face recognition and submission.
            if (contracts == null || contracts.size() == 0) {
                ToastUtils.makeWarning(this, "请先获取并同意借款相关协议").show();
                return;
            }
            ((LoanApplyPresenter) mPresenter).getLastFaceTime();
        } else if (id == R.id.protocal_close) {
            // The close button inside the contract dialog is wired to this listener in
            // MyClickableSpan.
            DialogUtils.dismissDialog();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            borrowGoOn = intent.getBooleanExtra("borrow_go_on", false);
            borrowMoney = intent.getStringExtra("borrow_money");
            useInfo = intent.getParcelableExtra("borrow_use");
            periodInfo = intent.getParcelableExtra("borrow_period");
            bankCardInfo = intent.getParcelableExtra("borrow_bank_info");

            borrowMoneyText.setText("¥" + borrowMoney);
            if (useInfo != null) {
                borrowUseText.setText(useInfo.use);
            }
            if (periodInfo != null) {
                borrowPeriodText.setText(periodInfo.showPeriod());
            }
            if (bankCardInfo != null) {
                bankCardText.setText(bankCardInfo.bankName);
                // Glide is given the application context, so the load is not bound to this
                // activity's lifecycle; the callback puts the decoded bitmap into the bank icon.
                Glide.with(BaseApplication.getInstance()).load(bankCardInfo.icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        bankIcon.setImageBitmap(resource);
                    }
                });
            }

            // 获取还款计划
            try {
                // The try block covers a non-numeric period string or a missing period, both of
                // which fail at parseInt; any failure is only logged, leaving the computing text
                // and the disabled detail link.
                ProductDetail detail = MemoryData.getInstance().getProductDetail();
                if (detail != null) {
                    ((LoanApplyPresenter) mPresenter).calcRepaymentPlan(borrowMoney, Integer.parseInt(periodInfo.period), detail.repayMethod);
                }
            } catch (Throwable e) {
                Logger.e("BorrowMoneyPreviewActivity", e.getMessage());
            }
        }
    }

    /**
     * 构造带链接的协议，并添加协议点击事件
     */
    private void buildContractLinks() {
        // With no contracts the plain text set earlier is left as it is.
        if (contracts == null || contracts.size() == 0) {
            return;
        }
        StringBuffer sb = new StringBuffer("点击提交表示同意");
        for (ContractInfo contractInfo : contracts) {
            sb.append("《").append(contractInfo.getTitle()).append("》");
        }
        String text = sb.toString();
        SpannableString spannableString = new SpannableString(text);
        for (ContractInfo contractInfo : contracts) {
            String href = contractInfo.getTitle();
            // indexOf returns the first match, so two contracts with the same title both mark the
            // first copy.
            int linkStart = text.indexOf(href);
            int linkEnd = linkStart + href.length();
            // Example: for 点击提交表示同意《AB》 the eight-character prefix puts 《 at 8, so AB spans 9 to
            // 11 and the closing 》 sits at 11 in a text of length 12; 11 is less than 12, so the
            // color is applied.
            if (linkEnd < text.length()) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only the title between the brackets is clickable.
            spannableString.setSpan(new MyClickableSpan(contractInfo), linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        protocolText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each instance holds one contract, and the dialog it opens shows that contract.
     */
    public final class MyClickableSpan extends ClickableSpan {
        private ContractInfo contractInfo;
        /**
         * Kept in a field so the dismiss callback can destroy the same web view the show callback
         * filled.
         */
        private DownloadWebView webView;

        public MyClickableSpan(ContractInfo contractInfo) {
            this.contractInfo = contractInfo;
        }

        @SingleClick
        @Override
        public void onClick(View widget) {
            DialogUtils.showDialogWithLayoutAndSize(
                    widget.getContext(),
                    getSupportFragmentManager(),
                    R.layout.credit_protocal_layout,
                    protocolDialogView -> {
                        // Close goes to the activity's onClick, which dismisses the dialog.
                        protocolDialogView.findViewById(R.id.protocal_close).setOnClickListener(BorrowMoneyPreviewActivity.this);
                        TextView titleText = protocolDialogView.findViewById(R.id.protocal_title);
                        titleText.setText(String.format(getResources().getString(R.string.credit_protocal_dialog_title), contractInfo.getTitle()));
                        TextView forceReadText = protocolDialogView.findViewById(R.id.force_read_text);
                        forceReadText.setVisibility(View.GONE);

                        webView = protocolDialogView.findViewById(R.id.common_web_view);
                        // isWeb equal to 1 loads the url as a page; any other value goes through
                        // downloadUrl together with the title.
                        if (contractInfo.isWeb == 1) {
                            webView.loadUrl(contractInfo.url);
                        } else {
                            webView.downloadUrl(contractInfo.getTitle(), contractInfo.url);
                        }
                    },
                    dialogView -> {
                        // Destroyed on dismiss; the null check covers a dismiss that happens
                        // before the show callback has run.
                        if (webView != null) {
                            webView.onDestroy();
                        }
                    },
                    Gravity.BOTTOM,
                    DimenUtils.dpToPx(widget.getContext(), 410)
            );
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super skips ClickableSpan's default link color and underline, so the
            // link color comes only from the ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }

    private void submitBorrowRequest() {
        // Bank card, period, purpose and contracts must all be present; both callers check
        // beforehand that contracts is not empty.
        String signNo = bankCardInfo.signNo;
        String borrowAmount = borrowMoney;
        String period = periodInfo.period;
        String repayType = MemoryData.getInstance().getRepayMethod();
        String borrowUse = useInfo.key;
        StringBuffer sb = new StringBuffer();
        for (ContractInfo contract : contracts) {
            sb.append(contract.getTitle()).append(",");
        }
        // Titles are joined with commas and the last comma removed, e.g. A and B give A,B; an
        // empty list would make lastIndexOf return -1 and deleteCharAt throw.
        String productAgreementIds = sb.deleteCharAt(sb.lastIndexOf(",")).toString();
        ((LoanApplyPresenter) mPresenter).loanOutApply(signNo, borrowAmount, period, repayType, borrowUse, productAgreementIds);
    }

    /**
     * 提交后跳订单状态页
     */
    private void openResultPage(String loanOrderId) {
        Intent nextIntent = new Intent(BorrowMoneyPreviewActivity.this, BorrowMoneyResultActivity.class);
        // The order id is handed on under this key for the result screen.
        nextIntent.putExtra("loan_order_id_key", loanOrderId);
        nextIntent.putExtra("from", 0);
        BorrowMoneyPreviewActivity.this.startNextActivity(nextIntent, false, 0, 0, 0, false);
    }

    private void openFailPage(String msg) {
        Intent nextIntent = new Intent(BorrowMoneyPreviewActivity.this, BorrowMoneyFailResultActivity.class);
        // The message shown on the failure screen is either the exception text or the fixed
        // empty-id text.
        nextIntent.putExtra("borrow_msg", msg);
        BorrowMoneyPreviewActivity.this.startNextActivity(nextIntent, false, 0, 0, 0, false);
    }

    private void openFaceRecognize() {
        // Set before leaving so that onNewIntent, with borrow_go_on, can submit automatically once
        // face recognition returns.
        faceRecognizePending = true;
        Intent nextIntent = new Intent(BorrowMoneyPreviewActivity.this, FaceRecognizeActivity.class);
        nextIntent.putExtra("from", 2);
        // Name and identity number come from MemoryData, not from this screen's Intent.
        nextIntent.putExtra("name_param", MemoryData.getInstance().getUserName());
        nextIntent.putExtra("idcard_number_param", MemoryData.getInstance().getUserIdentityNo());
        BorrowMoneyPreviewActivity.this.startNextActivity(nextIntent, false, 0, 0, 0, false);
    }

    private void showRepayPlanDialog() {
        DialogUtils.showDialogWithLayoutAndSize(
                this,
                this.getSupportFragmentManager(),
                R.layout.base_dialog_list_1button_one,
                dialogView -> {
                    // The dialog content is filled every time the dialog is shown, from the
                    // current repaymentPlans.
                    fillRepayPlanDialog(dialogView);
                },
                dialogView -> {

                },
                Gravity.BOTTOM,
                DimenUtils.dpToPx(this, 378)
        );
    }

    private void fillRepayPlanDialog(View dialogView) {
        // With no plan data the toast shows and the dialog stays unfilled.
        if (repaymentPlans == null || repaymentPlans.size() == 0) {
            ToastUtils.makeNotice(this, "没有获取到款计划信息").show();
            return;
        }
        // title
        TextView mainTitle = dialogView.findViewById(R.id.list_main_title);
        mainTitle.setText(R.string.credit_repay_plan_dialog_main_title);
        TextView subTitle = dialogView.findViewById(R.id.list_sub_title);
        // 确定按钮
        dialogView.findViewById(R.id.list_button_layout).setOnClickListener(v -> {
            // The confirm area only closes the dialog.
            DialogUtils.dismissDialog();
        });
        RecyclerView recyclerView = dialogView.findViewById(R.id.list_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Each row shows due date, period number and formatted amount for one installment.
        SingleLayoutAdapter<RepaymentPlan> adapter = new SingleLayoutAdapter<RepaymentPlan>(R.layout.credit_activity_borrow_money_preview_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, RepaymentPlan plan, int position) {
                TextView repayDate = holder.itemView.findViewById(R.id.repay_date);
                repayDate.setText(plan.dueTime);

                TextView repayPeriod = holder.itemView.findViewById(R.id.repay_period);
                repayPeriod.setText(String.format(getResources().getString(R.string.credit_repay_plan_dialog_repay_period), plan.repaymentPeriod));
                TextView repayMoney = holder.itemView.findViewById(R.id.repay_money);
                repayMoney.setText("¥" + NumberFormatter.formatNumber(String.valueOf(plan.repaymentAmount)));
                View dividerview = holder.itemView.findViewById(R.id.repay_divider);
                // The divider is hidden on the last row only, e.g. with three plans the row at
                // position 2 has none.
                if (position == repaymentPlans.size() - 1) {
                    dividerview.setVisibility(View.GONE);
                } else {
                    dividerview.setVisibility(View.VISIBLE);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Data is set after the adapter is attached, so the list fills right away.
        adapter.setData(repaymentPlans);
    }


}
