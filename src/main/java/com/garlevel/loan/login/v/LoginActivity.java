/*
 * Login screen with two modes, SMS code and password, plus a wx login icon, all backed by the
 * LoginPresenter that createPresenter returns. Taps in onClick call presenter methods. Results
 * come back as BaseEvents in onHandleMessage, keyed by actionTag strings, and these drive the
 * loading image, the 60-second SMS countdown, the agreement tip and navigation to the main route
 * or to PhoneBindActivity. Two flags are shared between the click path and the event path:
 * smsCodeCounting keeps the phone watcher from overriding the countdown's button state, and
 * loggingIn drops login taps while a request runs. updateLoginMode resets the inputs at start and
 * on every mode flip.
 */
package com.garlevel.loan.login.v;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.common.utils.net.NetWorkUtil;
import com.garlevel.loan.common.view.ClearEditText;
import com.garlevel.loan.common.view.PasswordEditText;
import com.garlevel.loan.login.R;
import com.garlevel.loan.login.m.data.BindInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;
import java.util.Objects;

import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.LoadingViews;
import unnamed.LoginPresenter;
import unnamed.Logger;
import unnamed.NetworkErrorDialog;
import unnamed.Router;
import unnamed.SpUtils;
import unnamed.ToastUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code for the wireless settings screen that the network dialog's retry action opens.
     */
    private final int settingsRequestCode = 1001;

    // 手机号码
    private ClearEditText phoneInput;
    // 密码输入
    private PasswordEditText passwordInput;
    // 短信验证码输入
    private AppCompatEditText smsCodeInput;
    // 密码登录布局
    private View passwordLoginLayout;
    // 短信登录布局
    private View smsLoginLayout;
    // 获取短信验证码
    private TextView getSmsCodeButton;
    // 短信登录
    private TextView smsLoginButton;
    // 忘记密码
    private TextView forgetPasswordButton;
    // 登录按钮
    private View loginLayout;
    // wy登录按钮
    private View wyLoginLayout;
    // 加载图标
    private ImageView loadingImage;
    // 验证码定时器
    private CountDownTimer smsCountDownTimer;
    // 是否正在获取短信验证码
    private boolean smsCodeCounting = false;
    // 正在登录
    private boolean loggingIn = false;
    // 登录模式：false 短信登录 true：密码登录
    private boolean passwordLoginMode = false;
    // 微信登录图标
    private ImageView wxLoginIcon;
    // 登录协议Tip
    private TextView protocolTipView;
    // 注册协议数据
    private List<ContractInfo> contractList;

    // 登录请求来源
    private int loginFromScene = GlobalField.LoginScene.SCENE_DEFAULT;

    /**
     * Delegates to newPresenter, which is protected, so a subclass can supply its own
     * LoginPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected LoginPresenter newPresenter() {
        return new LoginPresenter(getApplicationContext());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scene extra defaults to SCENE_DEFAULT when absent; only SCENE_LOGOUT changes what
        // exitLogin does.
        Intent intent = getIntent();
        if(intent != null){
            loginFromScene = intent.getIntExtra(GlobalField.LoginScene.LOGIN_FROM_SCENE, GlobalField.LoginScene.SCENE_DEFAULT);
        }
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        phoneInput = findViewById(R.id.edit_input_user_phone);
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While the countdown runs, the timer owns the button; without this return, typing
                // would re-enable it mid-countdown.
                if(smsCodeCounting) {
                    return;
                }
                // 根据手机号变化控制短信验证码显示
                Editable phone = phoneInput.getText();
                // There is no format check here: clearing the field hides and disables the button,
                // and typing a single digit shows and enables it.
                if(phone == null || TextUtils.isEmpty(phone.toString())) {
                    getSmsCodeButton.setVisibility(View.GONE);
                    setSmsButtonEnabled(false);
                } else {
                    getSmsCodeButton.setVisibility(View.VISIBLE);
                    setSmsButtonEnabled(true);
                }
            }
        });
        passwordLoginLayout = findViewById(R.id.rl_password_login);
        passwordInput = findViewById(R.id.edit_input_user_password);
        smsLoginLayout = findViewById(R.id.rl_sms_login);
        smsCodeInput = findViewById(R.id.edit_input_sms_code);
        getSmsCodeButton = findViewById(R.id.button_get_sms_code);
        getSmsCodeButton.setOnClickListener(this);
        smsLoginButton = findViewById(R.id.button_sms_login);
        smsLoginButton.setOnClickListener(this);
        forgetPasswordButton = findViewById(R.id.button_forget_password);
        forgetPasswordButton.setOnClickListener(this);
        loginLayout = findViewById(R.id.login_layout);
        loginLayout.setOnClickListener(this);
        wyLoginLayout = findViewById(R.id.login_wy_layout);
        wyLoginLayout.setOnClickListener(this);
        loadingImage = findViewById(R.id.login_loading_img);
        wxLoginIcon = findViewById(R.id.icon_wx_login);
        wxLoginIcon.setOnClickListener(this);

        protocolTipView = findViewById(R.id.login_protocal_tip);
        // passwordLoginMode starts false, so the screen opens in SMS mode with the phone field
        // cleared and focused.
        updateLoginMode();

        // Connectivity is checked only once, at view setup.
        if(!NetWorkUtil.isNetworkActive()){
            showNetworkDialog();
        }
    }

    /**
     * After a logout the screen leaves by opening the main route, which does not finish this
     * activity; every other scene simply finishes.
     */
    private void exitLogin(){
        if(loginFromScene == GlobalField.LoginScene.SCENE_LOGOUT){
            navigateToMain();
        }else{
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and normally finishes the activity; exitLogin may then also open the
        // main route for the logout scene.
        super.onBackPressed();
        exitLogin();
    }

    @Override
    protected void initTitleBar() {
        // The title bar back arrow takes the same exit path as the system back key.
        titleBar.getBackView().setOnClickListener(v -> {
            exitLogin();
        });
    }



    @Override
    protected int returnLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Tags not listed below fall to default and are ignored.
        switch (event.actionTag) {
            // The presenter must post this before its login request, because the onClick guard
            // reads loggingIn.
            case "action_show_loading":
                LoadingViews.startLoading(loadingImage);
                loggingIn = true;
                break;
            case "action_login_param_error":
                ToastUtils
                        .makeToast(this, (String) event.data)
                        .show();
                break;
            case "action_get_sms_code_result":
                // With null data the button stays disabled from the tap until the phone text
                // changes and the watcher re-enables it.
                if(event.data == null) {
                    return;
                }
                // data is the send outcome; on false, data2 carries the message string that is
                // toasted.
                boolean codeSent = (boolean) event.data;
                if(codeSent) {
                    // 开始验证码倒计时
                    startSmsCountDown();
                } else {
                    setSmsButtonEnabled(true);
                    ToastUtils.makeToast(this, (String) event.data2).show();
                }
                break;
            case "action_get_sms_code_error":
                Logger.e("LoginPresenter", "获取登录验证码 err: " + ((RxException) event.data).getMessage());
                setSmsButtonEnabled(true);
                break;
            // updateLoginMode also clears the code and password fields (and the phone field in SMS
            // mode), so the user types them again.
            case "action_LOGIN_ERROR":
                Logger.e("LoginPresenter", "login err: " + ((RxException) event.data).getMessage());
                LoadingViews.hideLoading(loadingImage);
                loggingIn = false;
                updateLoginMode();
                break;
            // Success opens the main route but does not finish this activity.
            case "action_LOGIN_SUCCESS":
                loggingIn = false;
                LoadingViews.hideLoading(loadingImage);
                navigateToMain();
                break;
            // bindStatus STATUS_BINDED stores the token and opens the main route. Any other status
            // stores the open id under key_wx_open_id, which PhoneBindSmsCodeActivity reads back
            // when it calls bindPhone.
            case "action_check_bind_phone_result":
                BindInfo bindInfo = (BindInfo) event.data;
                if(bindInfo.bindStatus == BindInfo.STATUS_BINDED){
                    // 已绑定手机号直接进入首页
                    SpUtils.setString("key_token_value", bindInfo.token);
                    navigateToMain();
                }else{
                    // 还没有绑定手机号，进入手机绑定页面， 引导进行手机号和验证码的验证
                    SpUtils.setString("key_wx_open_id", bindInfo.openId);
                    goToPhoneBind();
                }
                break;
            case "action_check_bind_phone_error":
                Logger.e("LoginActivity", "检查绑定结果失败：" + ((RxException) event.data).getMessage() );
                break;
            // Sets the plain tip first; showContracts then replaces it with the same text carrying
            // spans. For titles "A" and "B" the tip reads 注册/登录代表您已同意《A》《B》. An empty list leaves
            // just the prefix, because showContracts returns early.
            case "action_query_contract_result":
                if(event.data != null){
                    StringBuffer sb = new StringBuffer("注册/登录代表您已同意");
                    contractList = (List<ContractInfo>) event.data;
                    for (ContractInfo c:contractList) {
                        String title = c.getTitle();
                        sb.append("《").append(title).append("》");
                    }
                    protocolTipView.setText(sb.toString());
                    showContracts();
                }
                break;
            // The error is only logged, so the tip keeps whatever text it already had.
            case "action_query_contract_error":
                if(event.data != null){
                    Logger.e("LoginActivity", "注册协议下载失败: " + ((RxException) event.data).getMessage());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retry dismisses the dialog and opens the system wireless settings for a result. Cancel
     * dismisses it and toasts only if the network is still inactive.
     */
    private void showNetworkDialog(){
        NetworkErrorDialog.show(getSupportFragmentManager(), new NetworkErrorDialog.DialogCallback() {
            @Override
            public void onRetry() {
                NetworkErrorDialog.dismiss();

                Intent intent =new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivityForResult(intent, settingsRequestCode);
                }

            @Override
            public void onCancel() {
                NetworkErrorDialog.dismiss();
                if (!NetWorkUtil.isNetworkActive()) {
                    ToastUtils.makeToast(LoginActivity.this, getResources().getString(R.string.login_text_network_exception))
                        .show();
                }
            }
        });
    }

    /**
     * passwordLoginMode true shows the password layout, false shows the SMS code layout. Both secret
     * fields are cleared on every call, the phone field only when the SMS layout is shown.
     */
    private void updateLoginMode(){
        passwordLoginLayout.setVisibility(passwordLoginMode ? View.VISIBLE : View.GONE);
        smsLoginLayout.setVisibility(passwordLoginMode ? View.GONE : View.VISIBLE);
        // The toggle label names the other mode: in password mode it shows the SMS login text, and
        // the reverse.
        smsLoginButton.setText(passwordLoginMode ? R.string.login_text_button_sms_login: R.string.login_text_button_password_login);
        smsLoginButton.setVisibility(View.GONE);
        smsCodeInput.setText("");
        passwordInput.setText("");
        phoneInput.setHint(R.string.login_hint_input_phone);
        // Hint and phone input type are applied again on every mode change.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        if(!passwordLoginMode) {
            phoneInput.setText("");
            phoneInput.requestFocus();
        }
    }

    /**
     * The timer is built once and reused on later sends: 60000 ms in total with a 1000 ms tick.
     * smsCodeCounting is set before start so the phone watcher stops changing the button.
     */
    public void startSmsCountDown() {
        if(smsCountDownTimer == null) {
            smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    phoneInput.setClearDrawableVisible(false);
                    // Integer division turns milliseconds into whole seconds, so l = 59000 shows
                    // 59 and l = 1500 shows 1.
                    getSmsCodeButton.setText(String.format(getString(R.string.login_text_button_get_check_code_again), l / 1000));
                    setSmsButtonEnabled(false);

                }

                @Override
                public void onFinish() {
                    // 具体逻辑和afterTextChanged里一样
                    if(TextUtils.isEmpty(phoneInput.getText().toString())) {
                        getSmsCodeButton.setVisibility(View.GONE);
                        setSmsButtonEnabled(false);
                        phoneInput.setClearDrawableVisible(false);
                    } else {
                        getSmsCodeButton.setVisibility(View.VISIBLE);
                        setSmsButtonEnabled(true);
                        phoneInput.setClearDrawableVisible(true);
                    }
                    getSmsCodeButton.setText(R.string.login_text_button_get_check_code);
                    smsCodeCounting = false;
                }
            };
        }
        smsCodeCounting = true;
        smsCountDownTimer.start();
    }

    /**
     * Enabled state and text colour always change together, taken from the enable or disable
     * colour resource.
     */
    public void setSmsButtonEnabled(boolean enabled) {
        getSmsCodeButton.setEnabled(enabled);
        if(enabled) {
            getSmsCodeButton.setTextColor(getResources().getColor(R.color.login_button_get_sms_code_enable));
        } else {
            getSmsCodeButton.setTextColor(getResources().getColor(R.color.login_button_get_sms_code_disable));
        }
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        int id = v.getId();
        // The second argument is the password in password mode and the SMS code otherwise, both
        // trimmed. requireNonNull throws NullPointerException if the code field returns null text.
        if (id == R.id.login_layout) {
            if(loggingIn) {
                return;
            }

            ((LoginPresenter) mPresenter).login(phoneInput.getText().toString().trim(),
                    passwordLoginMode ? passwordInput.getText().toString().trim() : Objects.requireNonNull(smsCodeInput.getText()).toString().trim(),
                    passwordLoginMode);
        } else if (id == R.id.login_wy_layout) {
            onWyLogin();
        } else if (id == R.id.button_sms_login) {
            // Flips the mode and resets the fields through updateLoginMode.
            passwordLoginMode = !passwordLoginMode;
            updateLoginMode();
        } else if (id == R.id.button_get_sms_code) {
            if(!passwordLoginMode) {
                // Only acts in SMS code mode. The button is disabled before the request so
                // repeated taps send no second code; a false result or an error re-enables it.
                setSmsButtonEnabled(false);
                ((LoginPresenter) mPresenter).sendSmsCode(phoneInput.getText().toString().trim(), 1);
            }
        } else if (id == R.id.icon_wx_login) {
            // The wx request uses the same loggingIn guard as the login button.
            if(loggingIn){
                return;
            }

            ((LoginPresenter) mPresenter).requestWxLogin();
        }
    }

    private void onWyLogin(){}


    /**
     * home_tab 0 asks the main route to open on its first tab; this activity is left running.
     */
    public void navigateToMain() {
        Bundle bundle = new Bundle();
        // 进入首页界面
        bundle.putInt("home_tab", 0);
        Router.getInstance().navigate("/main/MainActivity", bundle);
    }

    /**
     * 进入手机绑定界面
     */
    public void goToPhoneBind(){
        Intent intent = new Intent(LoginActivity.this, PhoneBindActivity.class);
        startNextActivity(intent, false, 0 , 0 , 0, false);
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down and the timer cancelled, so onTick and onFinish no longer
        // reach this activity's views after destroy.
        super.onDestroy();

        ((LoginPresenter) mPresenter).onDestroy();
        loggingIn = false;
        if(smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
        }
    }

    /**
     * 显示注册协议
     */
    private void showContracts(){
        // A null or empty list leaves the tip as the result handler set it.
        if(contractList == null || contractList.size() == 0){
            return ;
        }
        StringBuffer sb = new StringBuffer("注册/登录代表您已同意");
        for (ContractInfo c:contractList) {
            sb.append("《").append(c.getTitle()).append("》");
        }

        String proTip = sb.toString();
        SpannableString ss = new SpannableString(proTip);
        // 设置显示的文字的颜色
        for (ContractInfo c:contractList) {
            String title = c.getTitle();
            // indexOf returns the first match. With the 11-character prefix and the single title
            // "AB", the text is 15 characters long, start is 12 and end is 14, and end < 15
            // applies the colour. A title that also appears earlier in the text gets its spans at
            // that earlier spot.
            int start = proTip.indexOf(title);// 起始位置
            int end = start + title.length();// 结束的位置
            if(end < proTip.length()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff304fba")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The click span is added whether or not the colour span was.
            ss.setSpan(new MyClickableSpan(c), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        protocolTipView.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        protocolTipView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * 实现点击跳转功能的自定义ClickableSpan类
     */

    public final class MyClickableSpan extends ClickableSpan {
        /**
         * Each contract gets its own span. webView is kept as a field so the dialog's second
         * callback can destroy the view that the first one bound.
         */
        private ContractInfo contractInfo;
        private DownloadWebView webView;
        public MyClickableSpan(ContractInfo c){
            this.contractInfo = c;
        }
        @SingleClick
        @Override
        public void onClick(View textView) {
            // Opens the agreement layout as a bottom-aligned dialog 410 dp high. isWeb == 1 loads
            // the url directly; any other value passes the title and url to downloadUrl. The
            // second callback destroys the web view only if one was bound.
            DialogUtils.showDialogWithLayoutAndSize(textView.getContext(),
                    getSupportFragmentManager(), R.layout.login_protocal_layout,
                    (contentView) -> {
                        View view = contentView.findViewById(R.id.protocal_close);
                        view.setOnClickListener(v -> {
                            DialogUtils.dismissDialog();
                        });
                        TextView titleTxtView = contentView.findViewById(R.id.protocal_title);
                        titleTxtView.setText(String.format("请仔细阅读以下协议《%s》", contractInfo.getTitle()));
                        webView = contentView.findViewById(R.id.common_web_view);
                        if(contractInfo.isWeb == 1) {
                            webView.loadUrl(contractInfo.url);
                        } else {
                            webView.downloadUrl(contractInfo.getTitle(), contractInfo.url);
                        }
                        return;
                    },
                    (v) -> {
                        if(webView != null) {
                            webView.onDestroy();
                        }
                    },
                    Gravity.BOTTOM, DimenUtils.dpToPx(textView.getContext(), 410));
        }

        //重写此方法是为了去除默认的下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
