/*
 * Collects a verification code and an agreement acceptance on one screen. initView looks up the
 * views and registers this activity as the code view's listener. Tapping the agreement row toggles
 * the `checked` flag and the checkbox together. onComplete stores the finished code in `code`. A
 * clickable span over part of the agreement sentence opens a bottom dialog whose web view loads
 * the agreement page.
 */
package com.garlevel.loan.bill.v.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.common.view.CommonWebView;
import com.garlevel.loan.common.view.VerificationCodeView;

import unnamed.DialogListener;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.BillRepayVerifyPresenter;

@Deprecated
public class BillRepayVerifyActivity extends BaseFragmentActivity implements VerificationCodeView.OnCodeFinishListener {

    private TextView sendSmsCodeText;
    private VerificationCodeView verificationCodeView;
    /**
     * The whole row acts as the toggle; the checkbox only mirrors `checked`.
     */
    private View protocalCheckLayout;
    private CheckBox protocalCheckBox;
    private TextView userProtocalText;

    /**
     * Attached to the agreement phrase in setupProtocolText and built once per initView.
     */
    private MyClickableSpan protocalSpan;
    /**
     * Captured by the span when it is built, so changing this field after initView does not change
     * what the dialog loads.
     */
    private String agreementUrl = "https://www.baidu.com";

    /**
     * Holds the last complete code reported by onComplete; it stays null until the code view first
     * reports one.
     */
    private String code;
    /**
     * Agreement starts out accepted; initView copies this value into the checkbox.
     */
    private boolean checked = true;

    @Override
    protected BasePresenter createPresenter() {
        // Goes through createVerifyPresenter, which a subclass may override to supply another
        // presenter.
        return createVerifyPresenter();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override protected void initTitleBar() {
        titleBar.getBackButton().setOnClickListener(view -> finish());
    }

    @Override protected void initView() {
        sendSmsCodeText = (TextView) findViewById(R.id.send_sms_verify_code_text);
        verificationCodeView = (VerificationCodeView) findViewById(R.id.verification_code_view);
        // The code view reports onTextChange and onComplete back to this activity.
        verificationCodeView.setOnCodeFinishListener(this);

        protocalCheckLayout = findViewById(R.id.protocal_check_layout);
        // The listener reads protocalCheckBox, which is assigned a few lines below; this is safe
        // because a click can only arrive after initView returns.
        protocalCheckLayout.setOnClickListener(v -> {
            checked = !checked;
            protocalCheckBox.setChecked(checked);
            if (checked && !TextUtils.isEmpty(code)) {
            }
        });
        protocalCheckBox = (CheckBox) findViewById(R.id.protocal_checkbox);
        // Puts the box in step with the initial `checked` value before any tap.
        protocalCheckBox.setChecked(checked);

        userProtocalText = (TextView) findViewById(R.id.user_protocal);
        setupProtocolText();
    }

    private void setupProtocolText() {
        String protocalText = getResources().getString(R.string.bill_agree_user_protocal_text);
        SpannableString spannableString = new SpannableString(protocalText);

        // Colors characters 2 through 7 (the end index 8 is exclusive); setSpan throws if the
        // resource string is shorter than 8 characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second argument is the agreement name, which is later formatted into the dialog
        // title.
        protocalSpan = new MyClickableSpan(agreementUrl, getResources().getString(R.string.bill_auser_protocal_text));
        // Uses the same range as the color span, so the colored text and the tappable text match
        // exactly.
        spannableString.setSpan(protocalSpan, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userProtocalText.setText(spannableString);
        // Without LinkMovementMethod, the TextView never forwards taps to the ClickableSpan.
        userProtocalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override protected void onHandleMessage(BaseEvent event) {
    }

    @Override protected int returnLayoutId() {
        return R.layout.bill_activity_repay_verify;
    }

    protected BillRepayVerifyPresenter createVerifyPresenter() {
        return new BillRepayVerifyPresenter();
    }

    @Override protected boolean needEventBus() {
        return true;
    }

    //--------------------------------verification code delegate--------------------------------
    @Override public void onTextChange(View view, String code) {

    }

    @Override public void onComplete(View view, String code) {
        // Stored even when the agreement is unchecked, so the code is still available if the row
        // is ticked later.
        this.code = code;
        if (checked && !TextUtils.isEmpty(code)) {
        }
    }

    //-------------------------------- ClickableSpan --------------------------------
    public final class MyClickableSpan extends ClickableSpan {

        /**
         * URL loaded into the dialog's web view.
         */
        String protocalUrl;
        /**
         * Text substituted into the dialog title format string.
         */
        String protocal;

        public MyClickableSpan(String protocalUrl, String protocal) {
            this.protocalUrl = protocalUrl;
            this.protocal = protocal;
        }

        @SingleClick @Override public void onClick(View view) {
            // The dialog is anchored to the bottom of the screen at 410 dp tall. After its layout
            // inflates, the close button calls DialogUtils.dismissDialog, the title is filled from
            // bill_protocal_dialog_title, and the web view loads protocalUrl.
            DialogUtils.showDialogWithLayoutAndSize(view.getContext(), getSupportFragmentManager(),
                    R.layout.bill_protocal_layout,
                    new DialogListener() {
                        @Override public void onViewInflated(View contentView) {
                            contentView.findViewById(R.id.protocal_close)
                                    .setOnClickListener(v -> DialogUtils.dismissDialog());
                            ((TextView) contentView.findViewById(R.id.protocal_title))
                                    .setText(String.format(
                                            getResources().getString(
                                                    R.string.bill_protocal_dialog_title), protocal));
                            ((CommonWebView) contentView.findViewById(R.id.common_web_view)).loadUrl(
                                    protocalUrl);
                        }
                    }, dialog -> {

                    }, Gravity.BOTTOM,
                            DimenUtils.dpToPx(view.getContext(), 410));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Skips the super call, which would apply the link color and underline, so the color
            // comes only from the separate ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }
}
