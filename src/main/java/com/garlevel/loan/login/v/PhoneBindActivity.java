/*
 * Collects a phone number for binding and passes it to PhoneBindSmsCodeActivity as the
 * user_phone_key extra. A text watcher copies the field into phoneNumber on every edit. It enables
 * the next button only for a non-empty number that PhoneUtils.isPhoneValid accepts. onClick tests
 * the cached value the same way before it starts the next screen, and shows a toast otherwise. The
 * screen takes no bus events, so onHandleMessage does nothing.
 */
package com.garlevel.loan.login.v;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.common.view.ClearEditText;
import com.garlevel.loan.login.R;

import unnamed.LoginPresenter;
import unnamed.PhoneUtils;
import unnamed.ToastUtils;

/**
 * 手机号绑定界面
 * @effect 微信登录完成后，引导用户使用手机号绑定账户。
  */
public class PhoneBindActivity extends BaseFragmentActivity implements View.OnClickListener {

    // next
    private Button nextButton;
    // 电话号码
    private ClearEditText phoneInput;
    // 手机号码
    private String phoneNumber;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected LoginPresenter newPresenter() {
        return null;
    }

    @Override
    protected void initTitleBar() {
        // Back only finishes this screen.
        titleBar.getBackView().setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.edit_input_user_phone);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // onClick reads this cached value rather than the field.
                phoneNumber = phoneInput.getText().toString();
                if(TextUtils.isEmpty(phoneNumber) || !PhoneUtils.isPhoneValid(phoneNumber)){
                    nextButton.setEnabled(false);
                }else{
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {

    }

    @Override
    protected int returnLayoutId() {
        return R.layout.login_phone_bind_activity_layout;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // Until the first edit phoneNumber is null, and TextUtils.isEmpty(null) is true, so a
        // click at that point shows the input-error toast.
        if (v.getId() == R.id.button_next) {
            /**
             * 跳转到填写验证码的界面
             */
            if(TextUtils.isEmpty(phoneNumber) || !PhoneUtils.isPhoneValid(phoneNumber)){
                ToastUtils.makeToast(this, getResources().getString(R.string.base_text_toast_phone_input_error)).show();
            }else{
                Intent intent = new Intent(this, PhoneBindSmsCodeActivity.class);
                // The key must match the one PhoneBindSmsCodeActivity reads in onCreate.
                intent.putExtra("user_phone_key", phoneNumber);
                startNextActivity(intent, false ,0,0,0,false);
            }
        }

    }

}
