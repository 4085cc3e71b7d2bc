/*
 * Second bind step. It sends a type-2 SMS code to the number passed as user_phone_key as soon as
 * it is created. It then waits for VerificationCodeView to report a complete code and calls
 * bindPhone with the number, the code and the open id read under key_wx_open_id, the key
 * LoginActivity writes after a wx bind check. Presenter results arrive as BaseEvents in
 * onHandleMessage. A 60-second countdown starts only after a successful send and shows the seconds
 * left in retryText; when it runs out the screen closes. Entering a code or destroying the screen
 * cancels it, and a send or bind error also closes the screen.
 */
package com.garlevel.loan.login.v;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.view.VerificationCodeView;
import com.garlevel.loan.login.R;
import com.garlevel.loan.login.m.data.BindInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

import unnamed.Logger;
import unnamed.LoginPresenter;
import unnamed.PrefsManager;
import unnamed.Router;
import unnamed.SpUtils;

/**
 * 绑定手机界面
 * @effect 绑定手机号的获取短信验证界面
 */

public class PhoneBindSmsCodeActivity  extends BaseFragmentActivity implements View.OnClickListener, VerificationCodeView.OnCodeFinishListener {

    private TextView tipText;
    private VerificationCodeView codeView;
    private TextView retryText;
    // 验证码定时器
    private CountDownTimer countDownTimer;
    // 是否正在获取短信验证码
    private boolean counting = false;
    private String phoneNumber;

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
        Intent intent = getIntent();
        if(intent != null){
            phoneNumber = intent.getStringExtra("user_phone_key");
            // Relies on initView having assigned tipText already. The code is requested as soon as
            // the screen opens; the presenter refuses a null number if the extra is absent.
            tipText.setText("已发送短信验证码至" + phoneNumber);
            ((LoginPresenter) mPresenter).sendSmsCode(phoneNumber, 2);
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void initView() {
        tipText = findViewById(R.id.login_bind_phone_tip);

        codeView = findViewById(R.id.verification_code_view);
        codeView.setOnCodeFinishListener(this);

        retryText = findViewById(R.id.sms_code_retry_text);
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
       // Tags not listed are ignored.
       switch(event.actionTag){
           // A failed send logs the error and closes this screen.
           case "action_get_sms_code_bind_error":
               Logger.e("PhoneBindSmsCodeActivity", "获取绑定验证码失败：" + ((RxException) event.data).getMessage() );
               finish();
               break;
           case "action_get_sms_code_bind_result":
               // A null or false result starts no countdown, so the screen stays open with no
               // timeout.
               if(event.data != null){
                   boolean sendSuccess = (boolean) event.data;
                   if(sendSuccess) {
                       // 开始验证码倒计时
                       startCountDown();
                   }
               }
               break;
           case "action_bind_phone_error":
               Logger.e("PhoneBindSmsCodeActivity", "绑定手机: "+ ((RxException) event.data).getMessage());
               finish();
               break;
           // A non-empty token is stored and the main route opened. The screen finishes in both
           // cases, so an empty token just closes it.
           case "action_bind_phone_result":
               BindInfo bindInfo = (BindInfo) event.data;
               if(!TextUtils.isEmpty(bindInfo.token)){
                   SpUtils.setString("key_token_value", bindInfo.token );
                   navigateToMain();
               }
               finish();
               break;
           default:
               break;
       }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.login_phone_bind_sms_code_activity_layout;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Same timing as the login countdown: l = 45000 shows 45 in retryText. Expiry finishes the
     * activity, which ends the bind attempt.
     */
    public void startCountDown(){
        if(countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    retryText.setText(String.format(getString(R.string.login_text_button_get_check_code_again), l / 1000));
                }

                @Override
                public void onFinish() {
                    counting = false;
                    finish();
                }
            };
        }
        counting = true;
        countDownTimer.start();
    }

    /**
     * Does nothing if no successful send ever created the timer.
     */
    private void cancelCountDown(){
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onTextChange(View view, String code) {

    }

    /**
     * Called when code entry is complete (onTextChange is a no-op). Cancelling first keeps the timeout from
     * closing the screen while the bind request is pending.
     */
    @Override
    public void onComplete(View view, String code) {
        // 绑定手机号
        if(!TextUtils.isEmpty(code)){
            // 停止倒计时
            cancelCountDown();

            // Falls back to an empty string when no open id was stored.
            String wxOpenId = PrefsManager.getInstance().getValue("key_wx_open_id", "");
            ((LoginPresenter) mPresenter).bindPhone(phoneNumber, wxOpenId, code);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so retryText and finish are not called after destroy.
        cancelCountDown();
    }

    public void navigateToMain() {

        // Unlike LoginActivity, this opens the main route without a home_tab extra.
        Router.getInstance().navigate("/main/MainActivity");

    }
}
