/*
 * Adds a bank card in two stages. The user types a card number, and once it is long enough a
 * commit button queries the card bin; the answer reveals a panel with the phone, verification code
 * and agreement fields. Requesting a code sends the card, name and phone through applyBankCard;
 * the returned apply number is kept and a 60-second countdown starts. "Next" sends that apply
 * number and the typed code to bindBankCard, and a true result shows a toast and closes the
 * screen. Presenter answers and contract lists reach onHandleMessage as events, and countingDown
 * gates the phone and code listeners.
 */
package com.garlevel.loan.credit.v.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.garlevel.loan.common.view.DelayShowEditText;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.BankCardApplyInfo;
import com.garlevel.loan.credit.net.response.BankCardInfo;
import com.garlevel.loan.credit.v.view.BankCardNumEditText;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.ActivityUtils;
import unnamed.AnimationFactory;
import unnamed.BankCardPresenter;
import unnamed.CreditDialogs;
import unnamed.DialogListener;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.Logger;
import unnamed.PhoneUtils;
import unnamed.StringMasker;
import unnamed.ToastUtils;

/**
 * @desc 添加银行卡
 */
public class AddBankCardActivity extends BaseFragmentActivity implements View.OnClickListener, BankCardNumEditText.OnBankCardNumListener {

    /**
     * Tapping this layout opens the card-owner dialog through showCancelDialog.
     */
    private View cardOwnerTipLayout;
    private DelayShowEditText ownerNameEdit;

    private BankCardNumEditText bankCardNumEdit;
    /**
     * Holds the last card number whose trimmed length reached 9, and is what the commit button
     * sends to queryCardBin. It is not cleared when the number gets shorter, but the commit button
     * is disabled then.
     */
    private String bankCardId;
    private View bankCardLayout;

    private DelayShowEditText phoneEdit;
    private TextView verifyCodeButton;
    private DelayShowEditText verifyCodeEdit;

    private Button nextButton;

    private LinearLayout protocolLayout;

    /**
     * Stays null until an action_query_contract_result event arrives, so until then
     * buildContractText returns at once.
     */
    private List<ContractInfo> contracts;

    /**
     * Kept equal to the checkbox by its change listener, so it also follows the checkbox when
     * setBankCardPanelVisible unchecks it from code.
     */
    private boolean protocolChecked = false;
    private CheckBox protocolCheckBox;
    private TextView protocolText;

    /**
     * True from startCountDown until the timer's onFinish or resetVerifyState. While true, the
     * phone and code listeners do nothing, so typing cannot re-enable the code button during a
     * countdown.
     */
    private boolean countingDown = false;
    /**
     * Created on the first countdown and reused after that; calling start again restarts the same
     * timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * Filled from the apply result and sent with the code by verifyAndBind, which links the apply
     * step to the bind step.
     */
    private String applyNo = "";

    private ImageView bankIconView;
    private TextView bankCardTypeText;
    private View bankCardOtherLayout;
    /**
     * Shown only while the bank panel is hidden, and enabled only while the card number is long
     * enough.
     */
    private View bankCardCommitButton;


    @Override
    protected BasePresenter createPresenter() {
        // Several methods cast mPresenter to BankCardPresenter, so whatever newPresenter returns
        // must be one.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(view -> finish());
        titleBar.setTitle("添加银行卡");
    }

    @Override
    protected void initView() {
        cardOwnerTipLayout = findViewById(R.id.card_owner_tip_layout);
        cardOwnerTipLayout.setOnClickListener(this);
        ownerNameEdit = findViewById(R.id.card_owner_name);
        // The field is locked a few lines below, so its text stays whatever StringMasker returns
        // for the stored user name.
        ownerNameEdit.setText(StringMasker.maskRange(MemoryData.getInstance().getUserName(), 0, 0));
        // Fades the hint in the first time the content is non-empty. The GONE check keeps the
        // animation from running again on later edits.
        ownerNameEdit.setContentShowListener(content -> {
            if (!TextUtils.isEmpty(content)) {
                TextView cardOwnerTip = findViewById(R.id.card_owner_tip);
                if (cardOwnerTip != null && cardOwnerTip.getVisibility() == View.GONE) {
                    cardOwnerTip.setAnimation(AnimationFactory.createFadeInAnimation());
                    cardOwnerTip.setVisibility(View.VISIBLE);
                }
            }
        });
        ownerNameEdit.setEnabled(false);

        bankCardNumEdit = findViewById(R.id.card_number);
        bankCardNumEdit.setBankCardListener(this);

        phoneEdit = findViewById(R.id.card_phone_number);
        // This lambda reads verifyCodeButton only when it fires, so assigning the field a few
        // lines below is enough. Outside a countdown, non-empty content enables the code button
        // and empty content disables it.
        phoneEdit.setContentShowListener(content -> {
            if (!countingDown) {
                if (!TextUtils.isEmpty(content)) {
                    TextView phoneTip = findViewById(R.id.card_phone_tip);
                    if (phoneTip != null && phoneTip.getVisibility() == View.GONE) {
                        phoneTip.setAnimation(AnimationFactory.createFadeInAnimation());
                        phoneTip.setVisibility(View.VISIBLE);
                    }
                    verifyCodeButton.setEnabled(true);
                } else {
                    verifyCodeButton.setEnabled(false);
                }
            }
        });

        verifyCodeButton = findViewById(R.id.get_verify_code);
        verifyCodeButton.setOnClickListener(this);
        // Stays disabled until the phone listener sees content.
        verifyCodeButton.setEnabled(false);

        verifyCodeEdit = findViewById(R.id.card_verify_code);
        verifyCodeEdit.setContentShowListener(content -> {
            if (!countingDown) {
                if (!TextUtils.isEmpty(content)) {
                    TextView verifyCodeTip = findViewById(R.id.card_verify_code_tip);
                    if (verifyCodeTip != null && verifyCodeTip.getVisibility() == View.GONE) {
                        verifyCodeTip.setAnimation(AnimationFactory.createFadeInAnimation());
                        verifyCodeTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        protocolLayout = findViewById(R.id.protocal_layout);
        protocolLayout.setOnClickListener(this);

        protocolText = findViewById(R.id.protocal_text);

        protocolCheckBox = findViewById(R.id.protocal_checkbox);
        // Also fires when setChecked is called from code, so the flag and the box never drift
        // apart.
        protocolCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> this.protocolChecked = checked);

        bankCardLayout = findViewById(R.id.card_bank_layout);
        bankCardLayout.setVisibility(View.GONE);

        bankIconView = findViewById(R.id.card_bank_icon);
        bankCardTypeText = findViewById(R.id.card_bank_type);
        bankCardOtherLayout = findViewById(R.id.card_bank_other_layout);
        bankCardCommitButton = findViewById(R.id.button_bank_card_commit);
        bankCardCommitButton.setOnClickListener(this);
        bankCardCommitButton.setEnabled(false);
        // Starts with the panel collapsed. This also unchecks the agreement and clears the phone
        // and code fields.
        setBankCardPanelVisible(false);
    }

    /**
     * Builds "同意" followed by each title in 《》, then colours each title and makes it clickable.
     * For titles "A" and "B" the text is "同意《A》《B》" (length 8): "A" spans 3 to 4, then the search
     * resumes at 4 and finds "《B》" at 5, so "B" spans 6 to 7.
     */
    private void buildContractText() {
        if (contracts == null || contracts.size() == 0) {
            return;
        }
        StringBuffer builder = new StringBuffer();
        builder.append("同意");
        for (ContractInfo contractInfo : contracts) {
            builder.append("《").append(contractInfo.getTitle()).append("》");
        }
        String str = builder.toString();
        SpannableString spanableInfo = new SpannableString(str);
        // Search offset for the next title. Each title advances it to its own end.
        int from = 0;
        for (ContractInfo contractInfo : contracts) {
            String title = contractInfo.getTitle();
            // The title is looked up in its own 《》 after the previous one, so a title contained in
            // an earlier title or in the leading text is still styled at its own place.
            int start = str.indexOf("《" + title + "》", from) + 1;
            int end = start + title.length();
            from = end;
            // end points at the title's closing 》, so it is below the length. For "同意《A》",
            // length 5, "A" gives start 3 and end 4.
            if (end < str.length()) {
                spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The click span is set even when the colour span is skipped.
            spanableInfo.setSpan(new MyClickableSpan(contractInfo), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolText.setText(spanableInfo);
        // A ClickableSpan gets taps only when the TextView uses a link movement method.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A non-null card fills the label and icon and opens the panel. A null card shows an error
     * toast and collapses the panel, which also clears the phone and code and unchecks the
     * agreement.
     */
    private void showBankCardInfo(BankCardInfo cardInfo) {
        if (cardInfo != null) {
            bankCardLayout.setVisibility(View.VISIBLE);
            // cardType 1 gives "<bankName> 信用卡"; any other value, such as 0 or 2, gives
            // "<bankName> 储蓄卡".
            if (cardInfo.cardType == 1) {
                bankCardTypeText.setText(cardInfo.bankName + " 信用卡");
            } else {
                bankCardTypeText.setText(cardInfo.bankName + " 储蓄卡");
            }
            // Loads through the application context, so the request follows the application's
            // lifecycle rather than this screen's. The bitmap is placed into the icon view when it
            // is ready.
            Glide.with(BaseApplication.getInstance()).load(cardInfo.icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(
                    new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                            bankIconView.setImageBitmap(resource);
                        }

                    }
            );
            setBankCardPanelVisible(true);
        } else {
            ToastUtils.makeErrorToast(this, "银行卡信息不存在").show();
            bankCardLayout.setVisibility(View.GONE);
            setBankCardPanelVisible(false);
        }
    }

    /**
     * Showing the panel reveals the bank and other sections and hides the commit button. Hiding
     * does the reverse and also resets the agreement, phone and code.
     */
    private void setBankCardPanelVisible(boolean visible) {
        if (visible) {
            bankCardLayout.setVisibility(View.VISIBLE);
            bankCardOtherLayout.setVisibility(View.VISIBLE);
            bankCardCommitButton.setVisibility(View.GONE);
        } else {
            bankCardLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the section's space in the layout.
            bankCardOtherLayout.setVisibility(View.INVISIBLE);
            bankCardCommitButton.setVisibility(View.VISIBLE);
            protocolCheckBox.setChecked(false);
            phoneEdit.setText("");
            verifyCodeEdit.setText("");
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. Most branches clear focus first, which hides the
        // keyboard.
        int id = view.getId();
        if (id == R.id.card_owner_tip_layout) {
            clearFocus();
            showCancelDialog();
        } else if (id == R.id.button_next) {
            clearFocus();
            verifyAndBind();
        } else if (id == R.id.protocal_close) {
            DialogUtils.dismissDialog();
        } else if (id == R.id.get_verify_code) {
            clearFocus();
            String number = phoneEdit.getContent();
            // An empty or valid phone goes on to sendVerifyCode. Disabling first blocks a second
            // tap while a request is pending, and every early return in sendVerifyCode enables the
            // button again.
            if (TextUtils.isEmpty(number) || PhoneUtils.isValidPhone(number)) {
                verifyCodeButton.setEnabled(false);
                sendVerifyCode();
            } else {
                String phone_error_msg = getResources().getString(R.string.base_text_toast_phone_input_error);
                ToastUtils.makeToast(this, phone_error_msg).show();
            }
        } else if (id == R.id.protocal_layout) {
            // Flips the flag and pushes it to the box. The box's listener then writes the same
            // value back.
            protocolChecked = !protocolChecked;
            protocolCheckBox.setChecked(protocolChecked);
            clearFocus();
        } else if (id == R.id.button_bank_card_commit) {
            ((BankCardPresenter) mPresenter).queryCardBin(bankCardId);
            clearFocus();
        }
    }

    /**
     * Checks in order: phone format, agreement, owner name, card number. The first failure
     * re-enables the button, shows a toast and stops. An empty phone passes the format check and
     * is sent as it is.
     */
    private void sendVerifyCode() {
        String number = phoneEdit.getContent();
        if (!TextUtils.isEmpty(number) && !PhoneUtils.isValidPhone(number)) {
            verifyCodeButton.setEnabled(true);
            String phone_error_msg = getResources().getString(R.string.base_text_toast_phone_input_error);
            ToastUtils.makeToast(this, phone_error_msg).show();
            return;
        }
        if (!protocolCheckBox.isChecked()) {
            verifyCodeButton.setEnabled(true);
            ToastUtils.makeToast(this, "请先同意相关协议").show();
            return;
        }
        String owner = ownerNameEdit.getContent();
        if (TextUtils.isEmpty(owner)) {
            verifyCodeButton.setEnabled(true);
            ToastUtils.makeToast(this, "请输入姓名").show();
            return;
        }
        String accountNo = bankCardNumEdit.getBankCardID();
        if (TextUtils.isEmpty(accountNo)) {
            verifyCodeButton.setEnabled(true);
            ToastUtils.makeToast(this, "请输入银行卡号").show();
            return;
        }
        ((BankCardPresenter) mPresenter).applyBankCard(accountNo, owner, number);
    }

    /**
     * Checks the agreement, name, card number, phone format and code in that order, and toasts the
     * first failure. Only when all pass does it bind with the stored apply number and the trimmed
     * code.
     */
    private void verifyAndBind() {
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.makeToast(this, "请先同意相关协议").show();
            return;
        }
        if (TextUtils.isEmpty(ownerNameEdit.getContent())) {
            ToastUtils.makeToast(this, "请输入姓名").show();
            return;
        }
        if (TextUtils.isEmpty(bankCardNumEdit.getBankCardID())) {
            ToastUtils.makeToast(this, "请输入银行卡号").show();
            return;
        }
        String number = phoneEdit.getContent();
        if (!TextUtils.isEmpty(number) && !PhoneUtils.isValidPhone(number)) {
            String phone_error_msg = getResources().getString(R.string.base_text_toast_phone_input_error);
            ToastUtils.makeToast(this, phone_error_msg).show();
            return;
        }
        Editable text = verifyCodeEdit.getText();
        if (text != null && !TextUtils.isEmpty(text.toString())) {
            String verifyCode = text.toString().trim();
            ((BankCardPresenter) mPresenter).bindBankCard(applyNo, verifyCode);
        } else {
            ToastUtils.makeToast(this, "请输入验证码").show();
        }
    }

    /**
     * Public so it can be called from onHandleMessage once an apply number arrives. countingDown
     * is set before start so the listeners stop at once.
     */
    public void startCountDown() {
        if (countDownTimer == null) {
            // Runs 60,000 ms and ticks every 1,000 ms.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, rounded down: 45,300 ms remaining shows 45.
                    verifyCodeButton.setText(String.format(getString(R.string.base_text_button_get_check_code_again), millisUntilFinished / 1000));
                    verifyCodeButton.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // At the end the button is enabled only if the phone field has text, matching
                    // what the phone listener does outside a countdown.
                    Editable txt = phoneEdit.getText();
                    if (txt != null && !TextUtils.isEmpty(txt.toString())) {
                        verifyCodeButton.setEnabled(true);
                    } else {
                        verifyCodeButton.setEnabled(false);
                    }
                    verifyCodeButton.setText(R.string.base_text_button_get_check_code);
                    countingDown = false;
                }
            };
        }
        countingDown = true;
        countDownTimer.start();
    }

    /**
     * Confirming dismisses the dialog; cancelling does nothing.
     */
    private void showCancelDialog() {
        CreditDialogs.showCreditCardOwnDialog(getSupportFragmentManager(),
                new CreditDialogs.DialogListener() {
                    @Override
                    public void onConfirm() {
                        CreditDialogs.dismissDialog();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_add_bank_card;
    }

    protected BankCardPresenter newPresenter() {
        return new BankCardPresenter();
    }

    @Override
    protected boolean needEventBus() {
        // Returning true makes this screen receive events through onHandleMessage.
        return true;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events with null data are dropped before the tag is read, so an error event with no data
        // changes nothing.
        if (event.data == null) {
            return;
        }
        switch (event.actionTag) {
            case "action_check_bank_card_result":
                showBankCardInfo((BankCardInfo) event.data);
                break;
            // The error data is not read; passing null collapses the panel and shows the "not
            // found" toast.
            case "action_check_bank_card_error":
                showBankCardInfo(null);
                break;
            case "action_bank_card_apply_result":
                BankCardApplyInfo applyInfo = (BankCardApplyInfo) event.data;
                if (applyInfo != null) {
                    // Stored before the countdown starts, so a bind tapped during the countdown
                    // carries this number.
                    applyNo = applyInfo.applyNo;
                    startCountDown();
                } else {
                    Logger.error(AddBankCardActivity.class.getSimpleName(), "接口回包为空");
                    ToastUtils.makeErrorToast(this, "短信验证码获取失败").show();
                    resetVerifyState();
                }
                break;
            // The data is cast to RxException. The phone field is cleared along with the verify
            // state.
            case "action_bank_card_apply_error":
                resetVerifyState();
                phoneEdit.clear();
                Logger.error(AddBankCardActivity.class.getSimpleName(), ((RxException) event.data).getMessage());
                break;
            case "action_bind_bank_card_result":
                // A false result is ignored and the screen stays open.
                boolean bindSuccess = (boolean) event.data;
                if (bindSuccess) {
                    showBindSuccessToast();
                    finish();
                }
                break;
            case "action_bind_bank_card_error":
                Logger.error(AddBankCardActivity.class.getSimpleName(), ((RxException) event.data).getMessage());
                // Clears the code and enables the button again, even in the middle of a countdown.
                resetVerifyState();
                break;
            case "action_query_contract_result":
                if (event.data != null) {
                    StringBuffer builder = new StringBuffer();
                    builder.append("同意");
                    // Unchecked cast of the event data. The plain text set below is replaced at
                    // once by the styled text from buildContractText.
                    contracts = (List<ContractInfo>) event.data;
                    for (ContractInfo contractInfo : contracts) {
                        builder.append("《").append(contractInfo.getTitle()).append("》");
                    }
                    protocolText.setText(builder.toString());
                    buildContractText();
                }
                break;
            case "action_query_contract_error":
                if (event.data != null) {
                    Logger.error(AddBankCardActivity.class.getSimpleName(), "协议下载失败: " + ((RxException) event.data).getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops any countdown, clears the code, restores the button's label and re-enables it whatever
     * the phone field holds. Also runs from onDestroy.
     */
    private void resetVerifyState() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        verifyCodeEdit.setText("");
        countingDown = false;
        verifyCodeButton.setText(R.string.base_text_button_get_check_code);
        verifyCodeButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops onTick from updating the button after the screen is
        // gone.
        resetVerifyState();
    }

    /**
     * Called by the card-number field with the current number. Fewer than 9 characters after
     * trimming the ends, e.g. "6222 02" (6), disables commit and collapses the panel. "622202100"
     * (9) enables commit and is stored.
     */
    @Override
    public void onBankCardIdChanged(String cardId) {
        if (!TextUtils.isEmpty(cardId)) {
            TextView cardNumberTip = findViewById(R.id.card_number_tip);
            if (cardNumberTip != null && cardNumberTip.getVisibility() == View.GONE) {
                cardNumberTip.setAnimation(AnimationFactory.createFadeInAnimation());
                cardNumberTip.setVisibility(View.VISIBLE);
            }
        }
        // A short number only collapses the panel. The panel opens again only after commit and a
        // successful bin result.
        if (TextUtils.isEmpty(cardId) || cardId.trim().length() < 9) {
            bankCardCommitButton.setEnabled(false);
            setBankCardPanelVisible(false);
        } else {
            bankCardCommitButton.setEnabled(true);
            bankCardId = cardId;
        }
    }

    /**
     * Checks each of the four fields; only the one that has focus loses it and has its keyboard
     * hidden.
     */
    private void clearFocus() {
        if (ownerNameEdit.isFocused()) {
            ownerNameEdit.clearFocus();
            ActivityUtils.hideKeyboard(this, ownerNameEdit);
        }
        if (phoneEdit.isFocused()) {
            phoneEdit.clearFocus();
            ActivityUtils.hideKeyboard(this, phoneEdit);
        }
        if (verifyCodeEdit.isFocused()) {
            verifyCodeEdit.clearFocus();
            ActivityUtils.hideKeyboard(this, verifyCodeEdit);
        }
        if (bankCardNumEdit.isFocused()) {
            bankCardNumEdit.clearFocus();
            ActivityUtils.hideKeyboard(this, bankCardNumEdit);
        }
    }

    /**
     * A custom-view toast, centred and shown for the long duration. It is queued with the system,
     * so it stays visible after finish closes the screen.
     */
    private void showBindSuccessToast() {
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(this).inflate(R.layout.credit_add_bank_card_success, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * One span per contract. A tap checks the name, phone format and card number, then opens a 410
     * dp bottom dialog showing the contract.
     */
    public final class MyClickableSpan extends ClickableSpan {

        ContractInfo contractInfo;
        /**
         * Set each time the dialog view inflates, and destroyed when that dialog closes.
         */
        DownloadWebView webView;

        public MyClickableSpan(ContractInfo contractInfo) {
            this.contractInfo = contractInfo;
        }

        @SingleClick
        @Override
        public void onClick(View textView) {
            // Read at tap time, so the dialog uses the values present when the title was tapped.
            String ownerName = ownerNameEdit.getContent();
            String phone = phoneEdit.getContent();
            String idNo = bankCardNumEdit.getBankCardID();
            if (TextUtils.isEmpty(ownerName)) {
                ToastUtils.makeToast(AddBankCardActivity.this, "请输入姓名").show();
                return;
            }
            // An empty phone passes; only a non-empty invalid one stops here.
            if (!TextUtils.isEmpty(phone) && !PhoneUtils.isValidPhone(phone)) {
                String phone_error_msg = getResources().getString(R.string.base_text_toast_phone_input_error);
                ToastUtils.makeToast(AddBankCardActivity.this, phone_error_msg).show();
                return;
            }
            if (TextUtils.isEmpty(idNo)) {
                ToastUtils.makeToast(AddBankCardActivity.this, "请输入银行卡号").show();
                return;
            }
            DialogUtils.showDialogWithLayoutAndSize(textView.getContext(),
                    AddBankCardActivity.this.getSupportFragmentManager(),
                    R.layout.credit_protocal_layout, new DialogListener() {
                        @Override
                        public void onViewInflated(View view) {
                            // Routes the close button to the activity's onClick, whose
                            // protocal_close branch dismisses the dialog.
                            view.findViewById(R.id.protocal_close).setOnClickListener(AddBankCardActivity.this);
                            TextView protocalTitle = view.findViewById(R.id.protocal_title);
                            protocalTitle.setText(String.format(getResources().getString(R.string.credit_protocal_dialog_title), contractInfo.getTitle()));
                            TextView tv = view.findViewById(R.id.force_read_text);
                            tv.setVisibility(View.GONE);
                            webView = view.findViewById(R.id.common_web_view);
                            // isWeb 1 loads the URL directly. Any other value downloads the
                            // contract and fills it with the owner name, identity number, phone
                            // and card number.
                            if (contractInfo.isWeb == 1) {
                                webView.loadUrl(contractInfo.url);
                            } else {
                                String userId = MemoryData.getInstance().getUserIdentityNo();
                                webView.downloadUrlAndReplace(contractInfo.getTitle(), contractInfo.url, ownerName, userId, phone, idNo);
                            }
                        }
                    }, dialog -> {
                        // Null if the dialog closed before its view inflated.
                        if (webView != null) {
                            webView.onDestroy();
                        }
                    }, Gravity.BOTTOM, DimenUtils.dpToPx(textView.getContext(), 410));
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling super also drops ClickableSpan's default link colour, so
            // the colour comes from the ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }
}
