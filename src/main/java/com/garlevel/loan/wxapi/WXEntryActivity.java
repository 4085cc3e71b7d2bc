/*
 * Hands every intent this activity receives, both when it is created and on later launches, to the
 * LoginPresenter stored under the package name plus "LoginActivity".
 */
package com.garlevel.loan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlevel.loan.base.mvp.presenter.PresenterManager;

import unnamed.LoginPresenter;

public class WXEntryActivity extends Activity {
    public static String wxLoginKey = "wxlogin";
    public static String refreshTokenKey = "refresh_token";
    public static String unionIdKey = "unionid";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() inside dispatchIntentToPresenter return this new intent
        // rather than the one that created the activity.
        setIntent(intent);
        dispatchIntentToPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntentToPresenter();
    }

    private void dispatchIntentToPresenter() {
        String presenterKey = getPackageName() + "LoginActivity";
        LoginPresenter loginPresenter = (LoginPresenter) PresenterManager.getInstance().getPresenter(presenterKey);
        // When no presenter is registered under that key, the intent is ignored.
        if (loginPresenter != null) {
            loginPresenter.handleIntent(getIntent(), this);
        }
    }
}
