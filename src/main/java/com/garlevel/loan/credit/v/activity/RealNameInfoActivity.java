/*
 * Runs the real-name check step of a credit application: it shows the user's identity details,
 * presents the contract agreement line and sends an apply check before moving on. Presenter
 * results arrive as events in onHandleMessage, which fills in the user fields, builds the contract
 * text and enables the confirm button. At most one contract with isForce 1 is held in
 * protocalSpan; its dialog marks it read once the page fits on screen or is scrolled to the
 * bottom. The confirm tap needs that read flag first and then a ticked checkbox before the check
 * request goes out, and a pass result opens the basic profile screen.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.ApplyCheckRsp;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.ApplyCheckPresenter;
import unnamed.DialogListener;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.Logger;
import unnamed.ToastUtils;

/**
 * 实名信息验证
 */

public class RealNameInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View protocalLayout;
    private CheckBox protocalCheckbox;
    private TextView protocalText;
    private Button confirmButton;
    private TextView studentView;
    private TextView ageView;
    private TextView sexView;
    private TextView idCardView;
    private TextView nameView;

    /**
     * Flipped by taps on the checkbox row and copied onto the checkbox, but the confirm tap reads
     * the checkbox itself.
     */
    private boolean protocalChecked;
    /**
     * Stays null until action_query_contract_result arrives, so buildProtocalText does nothing
     * before then.
     */
    private List<ContractInfo> contracts;
    /**
     * Span of the contract that must be read; null when no contract has isForce 1, and if several
     * do, the last one in the list is kept.
     */
    private ProtocalClickableSpan protocalSpan;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        // The back arrow leads to the credit line apply screen rather than just closing this one,
        // the same as onBackPressed.
        titleBar.getBackView().setOnClickListener(v -> gotoCreditLineApply());

        titleBar.setTitle("实名信息");
    }

    @Override
    protected void initView() {
        nameView = findViewById(R.id.real_name_info_name);
        idCardView = findViewById(R.id.real_name_info_idcard);
        ageView = findViewById(R.id.real_name_info_age);
        studentView = findViewById(R.id.real_name_info_student);
        sexView = findViewById(R.id.real_name_info_sex);

        protocalLayout = findViewById(R.id.protocal_checkbox_layout);
        protocalLayout.setOnClickListener(this);
        protocalCheckbox = findViewById(R.id.protocal_checkbox);
        protocalText = findViewById(R.id.protocal_text);
        confirmButton = findViewById(R.id.real_name_info_button);
        confirmButton.setOnClickListener(this);
        // Taps count only once the contract list has come, so a forced contract can't be skipped.
        confirmButton.setClickable(false);
    }

    /**
     * Builds "我已阅读并同意" followed by each optional title in 《》, then makes each title that appears
     * tappable so it opens that contract.
     */
    private void buildProtocalText() {
        if (contracts == null || contracts.size() == 0) {
            return;
        }

        // 构建文案
        StringBuffer buffer = new StringBuffer("我已阅读并同意");
        // Forced contracts are left out of the sentence and get only a span object, because they
        // are shown through the confirm button instead.
        for (ContractInfo contract : contracts) {
            if (contract.isForce == 1) {
                this.protocalSpan = new ProtocalClickableSpan(contract);
            } else {
                buffer.append("《").append(contract.getTitle()).append("》");
            }
        }

        String protocalText = buffer.toString();

        // 设置部分文字点击事件
        SpannableString ss = new SpannableString(protocalText);
        for (ContractInfo contract : contracts) {
            String title = contract.getTitle();
            // indexOf finds the first match, so a forced title gets a link only if its text also
            // occurs inside the sentence.
            int start = protocalText.indexOf(title);
            // 强制阅读的协议不在文案中
            if (start < 0) {
                continue;
            }
            int end = start + title.length();
            // Example: with one optional contract "A" the text is "我已阅读并同意《A》", A starts at 8 and
            // ends at 9, which is below the length 10 because the closing 》 follows, so the colour
            // span is added.
            if (end < protocalText.length()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A new span per title, separate from protocalSpan, so these spans never take part in
            // the forced-read rule.
            ss.setSpan(new ProtocalClickableSpan(contract), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.protocalText.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would never receive taps in this TextView.
        this.protocalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void fillUserInfo(UserInfoAuth userInfoAuth) {
        if (userInfoAuth != null) {
            nameView.setText(userInfoAuth.username);
            idCardView.setText(userInfoAuth.userIdentityNo);
            ageView.setText(String.valueOf(userInfoAuth.age));
            sexView.setText(userInfoAuth.getSex());
            // Ages up to and including 22 show the student line: 22 shows it, 23 hides it.
            if (userInfoAuth.age <= 22) {
                studentView.setVisibility(View.VISIBLE);
            } else {
                studentView.setVisibility(View.GONE);
            }
        }
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.protocal_checkbox_layout) {
            // The checked state lives in this field and is pushed to the checkbox, so the row tap
            // and the box always agree.
            protocalChecked = !protocalChecked;
            protocalCheckbox.setChecked(protocalChecked);
        } else if (id == R.id.real_name_info_button) {
            // The forced-read rule is checked before the checkbox: an unread forced contract opens
            // its dialog even when the box is ticked.
            if (((protocalSpan != null) && (!protocalSpan.readed))) {
                showProtocalDialog();
            } else {
                if (protocalCheckbox.isChecked()) {
                    // The global flag is set before the request is sent, whatever the check later
                    // returns.
                    BaseApplication.isRealNameInfoChecked = true;
                    ((ApplyCheckPresenter) mPresenter).checkApply(MemoryData.getInstance().getUserIdentityNo());
                } else {
                    ToastUtils.makeToast(this, "请仔细阅读并同意相关协议").show();
                }
            }
        } else if (id == R.id.protocal_close) {
            // Both contract dialogs route their close button here.
            DialogUtils.dismissDialog();
        }
    }

    @Override
    protected void onHandleMessage(BaseEvent baseEvent) {
        // Any event without data is dropped here, including error events, so their log lines never
        // run.
        if (baseEvent.data == null) {
            return;
        }

        switch (baseEvent.actionTag) {


            case "action_query_contract_result":// 协议下载
                StringBuffer buffer = new StringBuffer("请仔细阅读并同意以下协议");
                // Unchecked cast; the event for this tag is expected to carry a List of
                // ContractInfo.
                contracts = (List<ContractInfo>) baseEvent.data;
                for (ContractInfo contract : contracts) {
                    buffer.append("《").append(contract.getTitle()).append("》");
                }
                // Fallback text: when the list is empty, buildProtocalText returns early and this
                // text stays.
                protocalText.setText(buffer.toString());
                buildProtocalText();
                // Confirm is enabled here even for an empty list, after which only the checkbox is
                // needed.
                confirmButton.setClickable(true);
                break;
            case "action_query_contract_error":
                Logger.error("RealNameInfoActivity", "协议下载失败: " + ((RxException) baseEvent.data).getMessage());
                break;
            case "action_get_credit_info_auth_result": // 获取授信信息成功
                UserInfoAuth userInfoAuth = (UserInfoAuth) baseEvent.data;
                // Cached in MemoryData before the views are filled.
                MemoryData.getInstance().addUserInfoAuth(userInfoAuth);
                fillUserInfo(userInfoAuth);
                break;
            case "action_get_credit_info_auth_error":
                Logger.error("RealNameInfoActivity", "授信信息获取失败: " + ((RxException) baseEvent.data).getMessage());
                break;

            case "action_apply_check_result": // 授信检查应答
                ApplyCheckRsp applyCheckRsp = (ApplyCheckRsp) baseEvent.data;
                // A result of "pass" in any letter case moves on; any other value, null included,
                // shows the retry warning.
                if ("pass".equalsIgnoreCase(applyCheckRsp.applyCheckResult)) {
                    gotoDynamicBasicProfile();
                } else {
                    ToastUtils.makeWarnToast(this, "授信检查未通过, 请重试").show();
                }
                break;
            case "action_apply_check_error":
                Logger.error("RealNameInfoActivity", "授信检查未通过: " + ((RxException) baseEvent.data).getMessage());
                break;
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_real_name_info;
    }

    protected ApplyCheckPresenter newPresenter() {
        return new ApplyCheckPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    /**
     * Tappable span for one contract; for the forced contract it also holds the read flag and the
     * dialog's web view.
     */
    public final class ProtocalClickableSpan extends ClickableSpan {
        ContractInfo contractInfo;
        DownloadWebView webView;
        /**
         * Set to true only by showProtocalDialog's listeners; tapping this span alone never marks
         * a contract read.
         */
        private boolean readed;

        // 此实例所在的Activity
        private RealNameInfoActivity outerActivity() {
            return RealNameInfoActivity.this;
        }

        public ProtocalClickableSpan(ContractInfo contractInfo) {
            this.contractInfo = contractInfo;
        }

        @SingleClick
        @Override
        public void onClick(View widget) {
            // Opens a bottom dialog 410 dp tall showing the contract; dismissing it destroys the
            // web view through releaseWebView.
            DialogUtils.showDialogWithLayoutAndSize(widget.getContext(), outerActivity().getSupportFragmentManager(),
                    R.layout.credit_protocal_layout,
                    new DialogListener() {
                        @Override
                        public void onViewInflated(View view) {
                            view.findViewById(R.id.protocal_close).setOnClickListener(outerActivity());
                            TextView title = view.findViewById(R.id.protocal_title);
                            title.setText(String.format(outerActivity().getResources().getString(R.string.credit_protocal_dialog_title), contractInfo.getTitle()));
                            // The forced-read tip is hidden because this view has no read
                            // requirement.
                            view.findViewById(R.id.force_read_text).setVisibility(View.GONE);
                            webView = view.findViewById(R.id.common_web_view);
                            // isWeb 1 loads the url as a page; any other value downloads it under
                            // the contract title.
                            if (contractInfo.isWeb == 1) {
                                webView.loadUrl(contractInfo.url);
                            } else {
                                webView.downloadUrl(contractInfo.getTitle(), contractInfo.url);
                            }
                        }
                    },
                    dialog -> releaseWebView(dialog),
                    Gravity.BOTTOM, DimenUtils.dpToPx(widget.getContext(), 410));
        }

        /**
         * webView stays null if the dialog was dismissed before onViewInflated ran.
         */
        private void releaseWebView(Object dialog) {
            if (webView != null) {
                webView.onDestroy();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the span sets no link colour; colour comes only from the
            // ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }

    private void showProtocalDialog() {
        // Called only from onClick after a null check, so protocalSpan is not null here.
        final ContractInfo contract = protocalSpan.contractInfo;
        DialogUtils.showDialogWithLayoutAndSize(this, getSupportFragmentManager(), R.layout.credit_protocal_layout, new DialogListener() {
            @Override
            public void onViewInflated(View view) {
                final TextView force_read_text = view.findViewById(R.id.force_read_text);
                force_read_text.setOnClickListener(v -> {
                    // Tapping the tip only warns while unread; once read it does nothing.
                    if (!protocalSpan.readed) {
                        ToastUtils.makeWarnToast(RealNameInfoActivity.this,
                                RealNameInfoActivity.this.getResources().getString(R.string.credit_real_name_info_read_and_agree_protocal_to_continue_text)).show();
                    }
                });
                // On reopening, an already-read contract shows the agreed tip straight away.
                if (protocalSpan.readed) {
                    force_read_text.setText(R.string.credit_real_name_info_force_protocal_agree_tip);
                    force_read_text.setTextColor(Color.parseColor("#ff304fba"));
                } else {
                    force_read_text.setText(R.string.credit_real_name_info_force_protocal_tip);
                    force_read_text.setTextColor(Color.parseColor("#ffbbbbbb"));
                }
                view.findViewById(R.id.protocal_close).setOnClickListener(RealNameInfoActivity.this);
                TextView title = view.findViewById(R.id.protocal_title);
                // The title is hidden, so the text set below is not seen.
                title.setVisibility(View.GONE);
                title.setText(String.format(getResources().getString(R.string.credit_protocal_dialog_title), contract.getTitle()));
                // Kept on the span, which releases it when the dialog closes.
                DownloadWebView webView = protocalSpan.webView = view.findViewById(R.id.common_web_view);
                // Measured once the page has loaded: a page that fits counts as read at once, a longer
                // one only when scrolled to its bottom.
                webView.setPageFinishedListener(() -> {
                    if (canScrollDown(webView)) {
                        webView.setScrollListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
                            // 滚动到底部后视为已阅读
                            if (!protocalSpan.readed && !canScrollDown(webView)) {
                                protocalSpan.readed = true;
                                force_read_text.setText(R.string.credit_real_name_info_force_protocal_agree_tip);
                                force_read_text.setTextColor(Color.parseColor("#ff304fba"));
                            }
                        });
                    } else {
                        protocalSpan.readed = true;
                        force_read_text.setText(R.string.credit_real_name_info_force_protocal_agree_tip);
                        force_read_text.setTextColor(Color.parseColor("#ff304fba"));
                    }
                });

                // Loading starts after the page-finished listener is set, so the listener does not
                // miss the first load.
                if (contract.isWeb == 1) {
                    webView.loadUrl(contract.url);
                } else {
                    webView.downloadUrl(contract.getTitle(), contract.url);
                }
            }
        }, dialog -> protocalSpan.releaseWebView(dialog), Gravity.BOTTOM, DimenUtils.dpToPx(this, 410));
    }

    // 判断是否还能向下滚动(未到底部)
    private boolean canScrollDown(DownloadWebView webView) {
        // Content height is in CSS pixels, so it is scaled to screen pixels. Example: 1000 × 2.0 =
        // 2000; a view height of 1500 at scrollY 490 leaves 10 > 5, so it can still scroll; at
        // scrollY 496 it leaves 4, so the bottom counts as reached.
        int contentHeightPx = (int) (webView.getWebView().getContentHeight() * webView.getWebViewScale());
        int offset = contentHeightPx - (webView.getWebView().getHeight() + webView.getWebView().getScrollY()); // 内容高度 - (webview高度 + 已滚动高度)
        return offset > 5;
    }

    // 授信基本信息填写
    public void gotoDynamicBasicProfile() {
        startNextActivity(new Intent(this, DynamicBasicProfileActivity.class), false, 0, 0, 0, true);
    }

    // 返回授信申请页面
    private void gotoCreditLineApply() {
        startNextActivity(new Intent(this, CreditLineApplyActivity.class), false, 0, 0, 0, true);
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the apply screen is opened, the same as the title bar back arrow.
        super.onBackPressed();
        gotoCreditLineApply();
    }
}
