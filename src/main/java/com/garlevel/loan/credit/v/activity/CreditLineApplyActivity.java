/*
 * Shows a two-step credit line application screen. Step one covers real-name and basic profile
 * authentication, and step two covers binding a bank card. Each onResume asks the presenter for
 * credit info and user auth info. The results come back as events in onHandleMessage, which stores
 * them in the MemoryData singleton and calls refreshStatus to redraw the steps and the maximum
 * amount from that shared cache. Once all three flags are set, the next button requests the last
 * face check time, and the reply either opens face recognition or submits the loan, whose success
 * opens the result screen. An intent carrying go_apply_key submits the loan directly.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.flyco.tablayout.widget.MsgView;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.ApplyCheckRsp;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.LastFaceTimeRsp;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.ProductGroup;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import unnamed.CreditDialogs;
import unnamed.CreditInfoPresenter;
import unnamed.DimenUtils;
import unnamed.Logger;
import unnamed.NotchProperty;
import unnamed.NumberFormatter;
import unnamed.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;

public class CreditLineApplyActivity extends BaseFragmentActivity
        implements View.OnClickListener, CustomAdapt {
    private static final String LOG_TAG = "CreditLineApplyActivity";
    /**
     * Fallback maximum amount, used only when the credit info, the cached product detail and the
     * first cached product group all lack one.
     */
    private static final String DEFAULT_AMOUNT = "50000";

    /**
     * Top block whose top margin onCreate raises on notch screens.
     */
    private View topLayout;

    private TextView moneyText;
    private TextView addProfileButton;
    private TextView addBankCardButton;
    private Button nextButton;
    private MsgView firstStepIcon;
    private MsgView secondStepIcon;
    private View stepLine;

    /**
     * Set from the go_apply_key extra of the latest handled intent and read right after, in
     * handleIntent.
     */
    private boolean goApply = false;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to createApplyPresenter, whose CreditInfoPresenter return type is what lets
        // the casts of mPresenter throughout this class hold.
        return createApplyPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same blue as the title bar in initTitleBar and the status bar in
        // initImmersionBar.
        smartRefreshLayout.setBackgroundColor(Color.parseColor("#ff304fba"));

        NotchProperty notchProperty = mainModuleService.getNotchProperty();
        // On notch screens, as reported by the main module service, the top block gets a 46dp top
        // margin, converted to pixels for this display.
        if (notchProperty != null && notchProperty.isNotchScreen()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
            params.topMargin = DimenUtils.dpToPx(this, 46);
        }

        // A screen re-created from saved state has handled its launching intent already.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Runs for both the launching intent (not again when the screen is re-created) and later
     * onNewIntent deliveries, so a reused instance still honours go_apply_key.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as false, so an ordinary launch only loads status and never
            // submits.
            goApply = intent.getBooleanExtra("go_apply_key", false);

            // This path bypasses the flag checks in onClick and the face time lookup; the outcome
            // still arrives as the loan out submit events.
            if (goApply) {
                ((CreditInfoPresenter) mPresenter).submitLoanOut();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((CreditInfoPresenter) mPresenter).loadCreditInfo();
        ((CreditInfoPresenter) mPresenter).loadUserInfoAuth();
    }

    @Override
    protected void initTitleBar() {
        titleBar.setLeftBackImage(R.drawable.credit_back_left);
        // The back arrow opens the same quit confirmation as the hardware back key in onKeyDown
        // instead of closing at once.
        titleBar.getLeftBackView().setOnClickListener(v -> showQuitDialog());
        titleBar.setTitle(getResources().getString(R.string.credit_line_apply_activity_title));
        titleBar.setTitleColor(Color.parseColor("#ffffffff"));
        titleBar.setBackgroundColor(Color.parseColor("#ff304fba"));
    }

    private void showQuitDialog() {
        // The callback receives the dialog's content view and wires its two buttons: continue only
        // dismisses the dialog, while quit finishes this activity.
        CreditDialogs.showQuitDialog(this, getSupportFragmentManager(),
                                     v -> {
                                         v.findViewById(R.id.button_apply_continue).setOnClickListener(cv -> CreditDialogs.dismissDialog());
                                         v.findViewById(R.id.button_apply_quit).setOnClickListener(cv -> finish());
                                     });
    }

    @Override
    protected void initView() {
        topLayout = findViewById(R.id.top_layout);

        addProfileButton = findViewById(R.id.add_personal_profile);
        // onClick ignores these two buttons. refreshStatus always gives the profile button its own
        // listener, and gives the bank card button one only while that step is pending.
        addProfileButton.setOnClickListener(this);
        // Both step buttons start hidden until refreshStatus decides what to show.
        addProfileButton.setVisibility(View.GONE);

        moneyText = findViewById(R.id.money_text_tip);

        addBankCardButton = findViewById(R.id.add_bank_card);
        addBankCardButton.setOnClickListener(this);
        addBankCardButton.setVisibility(View.GONE);

        nextButton = findViewById(R.id.button_apply_next);
        nextButton.setOnClickListener(this);

        firstStepIcon = findViewById(R.id.first_step_icon);
        secondStepIcon = findViewById(R.id.second_step_icon);
        stepLine = findViewById(R.id.step_line);
    }

    /**
     * Takes the first non-empty amount in priority order: the given credit info's maxAmount, then
     * the cached product detail's maxLoanAmount, then the first cached product group's, then
     * DEFAULT_AMOUNT. For example, with null credit info, no product detail and a first group with
     * an empty amount, it formats 50000.
     */
    private String resolveMaxAmount(CreditInfo creditInfo)
    {
        String maxAmount;

        if (creditInfo != null && !TextUtils.isEmpty(creditInfo.maxAmount)) {
            maxAmount = creditInfo.maxAmount;
        } else {
            ProductDetail productDetail = MemoryData.getInstance().getProductDetail();
            if (productDetail != null && !TextUtils.isEmpty(productDetail.maxLoanAmount)) {
                maxAmount = productDetail.maxLoanAmount;
            } else {
                List<ProductGroup> productGroups = MemoryData.getInstance().getProductGroups();
                if (productGroups != null && 0 < productGroups.size()) {
                    // Only the first group is consulted; later groups are not searched when it has
                    // no amount.
                    ProductGroup productGroup = productGroups.get(0);
                    if (!TextUtils.isEmpty(productGroup.maxLoanAmount)) {
                        maxAmount = productGroup.maxLoanAmount;
                    } else {
                        maxAmount = DEFAULT_AMOUNT;
                    }
                } else {
                    maxAmount = DEFAULT_AMOUNT;
                }
            }
        }

        return NumberFormatter.formatNumber(maxAmount);
    }

    /**
     * Redraws the screen entirely from MemoryData, so it can run after any event that updates the
     * cache. The bank card step appears only once real name and basic auth are both set. The next
     * button looks enabled only when all three flags hold, but it stays clickable either way,
     * because onClick re-checks the flags and shows a hint.
     */
    private void refreshStatus() {
        CreditInfo creditInfo = MemoryData.getInstance().getCreditInfo();
        moneyText.setText(resolveMaxAmount(creditInfo));

        boolean isRealName = MemoryData.getInstance().isRealName();
        boolean isBasicAuth = MemoryData.getInstance().isBasicAuth();
        boolean isBindBankCard = MemoryData.getInstance().isBindBankCard();

        if (isRealName && isBasicAuth) {
            showProfileAdded();

            if (isBindBankCard) {
                showBankCardAdded();
            } else { // 未绑卡
                showBankCardPending();
            }
        } else { // 未实名或未完成基本认证
            showProfilePending(isRealName, isBasicAuth);
            hideBankCardStep();
        }

        if (isRealName && isBasicAuth && isBindBankCard) {
            nextButton.setBackgroundResource(R.drawable.base_bg_button_next_shape_normal);
        } else {
            nextButton.setBackgroundResource(R.drawable.base_bg_button_next_shape_disable);
        }
    }

    /**
     * Marks step two done: the step icon shows the finish drawable instead of a number, and the
     * button stays visible but grey and not clickable.
     */
    private void showBankCardAdded() {
        secondStepIcon.setText("");
        secondStepIcon.useDrawableBackground(true, getResources().getDrawable(R.drawable.credit_apply_finish_icon, null));

        addBankCardButton.setVisibility(View.VISIBLE);
        addBankCardButton.setClickable(false);
        addBankCardButton.setText(R.string.credit_bank_card_added);
        addBankCardButton.setTextColor(Color.parseColor("#BBBBBB"));
        addBankCardButton.setBackgroundColor(getResources().getColor(R.color.base_color_white));
    }

    /**
     * Marks step two as waiting, with a translucent numbered icon and a clickable button that
     * opens the bank card screen. Each refresh sets a fresh listener, replacing the previous one.
     */
    private void showBankCardPending() {
        secondStepIcon.setText("2");
        secondStepIcon.useDrawableBackground(false, null);
        secondStepIcon.setBackgroundColor(Color.parseColor("#4D304fba"));

        addBankCardButton.setVisibility(View.VISIBLE);
        addBankCardButton.setClickable(true);
        addBankCardButton.setText(R.string.credit_bank_card_add);
        addBankCardButton.setTextColor(getResources().getColor(R.color.base_color_white));
        addBankCardButton.setBackground(getDrawable(R.drawable.credit_apply_button_background));
        addBankCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                startAddBankCardActivity();
            }
        });
    }

    /**
     * Resets the step two icon to its numbered look and hides the button, used while step one is
     * incomplete.
     */
    private void hideBankCardStep() {
        secondStepIcon.setText("2");
        secondStepIcon.useDrawableBackground(false, null);
        secondStepIcon.setBackgroundColor(Color.parseColor("#4D304fba"));
        addBankCardButton.setVisibility(View.GONE);
    }

    /**
     * Step one is done, but the button stays clickable and reopens the basic profile screen in
     * editor mode 1. The first entry after a passed credit check uses mode 0.
     */
    private void showProfileAdded() {
        firstStepIcon.setText("");
        firstStepIcon.useDrawableBackground(true, getResources().getDrawable(R.drawable.credit_apply_finish_icon, null));

        addProfileButton.setVisibility(View.VISIBLE);
        addProfileButton.setClickable(true);
        addProfileButton.setText(R.string.credit_profile_added);
        addProfileButton.setTextColor(Color.parseColor("#ff304FBA"));
        addProfileButton.setBackgroundColor(getResources().getColor(R.color.base_color_white));
        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                startDynamicBasicProfile(1);
            }
        });
    }

    /**
     * The listener captures isRealName, so its branch reflects the flags from the last refresh
     * rather than at click time.
     */
    private void showProfilePending(final boolean isRealName, boolean isBasicAuth) {
        firstStepIcon.setText("1");
        firstStepIcon.useDrawableBackground(false, null);
        firstStepIcon.setBackgroundColor(Color.parseColor("#ff304fba"));

        addProfileButton.setVisibility(View.VISIBLE);
        addProfileButton.setClickable(true);
        addProfileButton.setText(R.string.credit_profile_add);
        addProfileButton.setTextColor(getResources().getColor(R.color.base_color_white));
        addProfileButton.setBackground(getDrawable(R.drawable.credit_apply_button_background));
        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                // Without real name the user goes to real-name verification first. Otherwise a
                // credit apply check runs on the cached identity number, and its result in
                // onHandleMessage decides the next screen.
                if (!isRealName) {
                    startRealNameActivity();
                } else {
                    ((CreditInfoPresenter) mPresenter).checkCreditApply(MemoryData.getInstance().getUserIdentityNo());
                }
            }
        });
    }

    /**
     * Handles presenter results keyed by actionTag. Each tag fixes the payload type cast below,
     * and a null payload returns before any cast.
     */
    @Override
    protected void onHandleMessage(BaseEvent event) {
        if (event.data == null) {
            return;
        }

        switch (event.actionTag) {
            case "action_get_credit_info_auth_result": {
                CreditInfo creditInfo = (CreditInfo) event.data;
                // Caches first and then redraws, since refreshStatus reads only from MemoryData.
                MemoryData.getInstance().addCreditInfo(creditInfo);
                refreshStatus();
                break;
            }

            case "action_get_credit_info_auth_error": {
                RxException exception = (RxException) event.data;
                // Error events are only logged; the screen keeps its current state and shows no
                // message.
                Logger.e(LOG_TAG, "CREDIT_INFO_AUTH_ERROR: " + exception.getMessage());
                break;
            }

            case "action_loan_out_submit_result": {
                String url = (String) event.data;
                // A successful submission opens the result screen with status 1.
                startApplyResultActivity(1);
                break;
            }

            case "action_loan_out_submit_error": {
                RxException exception = (RxException) event.data;
                Logger.e(LOG_TAG, "领取失败:" + exception.getMessage());
                break;
            }

            case "action_get_user_info_auth_error": {
                RxException exception = (RxException) event.data;
                Logger.e(LOG_TAG, "授信信息获取失败:" + exception.getMessage());
                break;
            }

            case "action_get_user_info_auth_result": {
                if (event.data != null) {
                    UserInfoAuth userInfoAuth = (UserInfoAuth) event.data;
                    MemoryData.getInstance().addUserInfoAuth(userInfoAuth);
                } else {
                    Logger.e(LOG_TAG, "授信信息为空");
                }

                refreshStatus();
                break;
            }

            case "action_last_face_time_result": {
                LastFaceTimeRsp lastFaceTimeRsp = (LastFaceTimeRsp) event.data;
                // A true flag means the last face check has expired, so face recognition must run
                // again. Otherwise the loan is submitted right away.
                boolean isExpired = lastFaceTimeRsp.flag;
                if (isExpired) {
                    startFaceRecognizeActivity();
                } else { // 人脸识别未过期
                    ((CreditInfoPresenter) mPresenter).submitLoanOut();
                }
                break;
            }

            case "action_last_face_time_error": {
                RxException exception = (RxException) event.data;
                Logger.e(LOG_TAG, "获取上次人脸检测时间失败：" + exception.getMessage());
                break;
            }

            case "action_credit_apply_check_result": {
                ApplyCheckRsp applyCheckRsp = (ApplyCheckRsp) event.data;
                // The comparison ignores case, so PASS also passes. Any other value, including
                // null, shows a retry toast.
                if ("pass".equalsIgnoreCase(applyCheckRsp.applyCheckResult)) {
                    // After a passed check, the basic profile opens in mode 0 if the global
                    // real-name info flag is set; otherwise the real-name info screen comes first.
                    if (BaseApplication.isRealNameInfoChecked) {
                        startDynamicBasicProfile(0);
                    } else {
                        startRealNameInfoActivity();
                    }
                } else {
                    ToastUtils.makeToast(this, "授信检查未通过，请稍后重试").show();
                }
                break;
            }

            case "action_credit_apply_check_error": {
                RxException exception = (RxException) event.data;
                Logger.e(LOG_TAG, "授信检查未通过: " + exception.getMessage());
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_credit_line_apply1;
    }

    /**
     * Protected so a subclass can supply a different CreditInfoPresenter.
     */
    protected CreditInfoPresenter createApplyPresenter() {
        return new CreditInfoPresenter();
    }

    @Override
    protected boolean needEventBus() {
        // Turns on event delivery for this screen, which onHandleMessage relies on.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed to show the quit dialog, and other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        if (v.getId() == R.id.button_apply_next) {
            // Checks run in step order so the hint names the first missing step. Only when all
            // pass is the face time loaded, and the flow continues in onHandleMessage.
            if (!MemoryData.getInstance().isRealName() || !MemoryData.getInstance().isBasicAuth()) { // 未完成实名或基本认证
                ToastUtils.makeToast(this, getResources().getString(R.string.credit_line_apply_add_profile_tip)).show();
            } else if (!MemoryData.getInstance().isBindBankCard()) { // 未绑定银行卡
                ToastUtils.makeToast(this, getResources().getString(R.string.credit_line_apply_bind_bank_card_tip)).show();
            } else {
                ((CreditInfoPresenter) mPresenter).loadLastFaceTime();
            }
        }
    }

    final void startRealNameActivity() {
        Intent intent = new Intent(this, RealNameActivity.class);
        // Real-name verification is opened with from 0, while the face screen below uses from 1.
        intent.putExtra("from", 0);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void startRealNameInfoActivity() {
        Intent intent = new Intent(this, RealNameInfoActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    final void startDynamicBasicProfile(int editorMode) {
        Intent intent = new Intent(this, DynamicBasicProfileActivity.class);
        intent.putExtra("editor_mode_key", editorMode);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    final void startAddBankCardActivity() {
        Intent intent = new Intent(this, AddBankCardActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void startApplyResultActivity(int status) {
        Intent intent = new Intent(this, CreditLineApplyResultActivity.class);
        intent.putExtra(CreditLineApplyResultActivity.APPLY_STATUS, status);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void startFaceRecognizeActivity() {
        Intent intent = new Intent(this, FaceRecognizeActivity.class);
        intent.putExtra("from", 1);
        // The name and identity number are read from the cache at call time.
        intent.putExtra("name_param", MemoryData.getInstance().getUserName());
        intent.putExtra("idcard_number_param", MemoryData.getInstance().getUserIdentityNo());
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#ff304fba")
                .titleBar(titleBar)
                .init();
    }

    @Override
    public boolean isBaseOnWidth() {
        // AndroidAutoSize scales this screen by height rather than width.
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Design height in dp that the layout is scaled against.
        return 667;
    }
}
