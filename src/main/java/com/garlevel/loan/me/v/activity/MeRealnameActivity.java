/*
 * Shows whether the logged-in user has passed real-name verification and offers one button whose
 * action depends on that. On every onResume, if the user is logged in, it asks
 * UserInfoAuthPresenter to load the auth info, so returning from the verification flow reloads it.
 * The result or error event reaches onHandleMessage, which calls updateView. updateView records
 * the verified flag, enables the button, and switches between the verified layout with masked name
 * and ID number and the unverified layout. onClick then either closes the screen or routes to the
 * credit real-name page.
 */
package com.garlevel.loan.me.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlevel.loan.base.common.model.UserInfoAuth;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.me.R;
import com.garlevel.loan.network.retrofit.exception.RxException;

import unnamed.Logger;
import unnamed.Router;
import unnamed.StringMasker;
import unnamed.UserInfoAuthPresenter;
import com.gyf.immersionbar.ImmersionBar;

public class MeRealnameActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View realnameLayout;
    private View unrealnameLayout;
    private TextView nameText;
    private TextView idCardText;
    private Button nextButton;
    /**
     * Written only by updateView and read only by onClick. It stays false until the first result
     * or error, and during that time the button is disabled.
     */
    private boolean verified = false;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (LoginUtils.isUserLogin()) {
            ((UserInfoAuthPresenter) mPresenter).loadUserInfoAuth();
        }
    }

    /**
     * Also called with false and empty strings on error, which shows the unverified layout so the
     * user can still start verification.
     */
    private void updateView(boolean verified, String name, String idCard) {
        this.verified = verified;
        // Enabled on every call, so the button first becomes usable here after the first result or
        // error.
        nextButton.setEnabled(true);
        if (verified) {
            realnameLayout.setVisibility(View.VISIBLE);
            unrealnameLayout.setVisibility(View.GONE);
            nextButton.setText("\u8fd4\u56de");
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(StringMasker.maskRange(name, 0, 0));
            } else {
                nameText.setText("");
            }
            // The range passed for the ID number is 4 to length minus 5; for example, 18
            // characters gives 4 and 13. An empty ID leaves the previous text in place, whereas an
            // empty name is cleared.
            if (!TextUtils.isEmpty(idCard)) {
                idCardText.setText(StringMasker.maskRange(idCard, 4, idCard.length() - 5));
            }
        } else {
            realnameLayout.setVisibility(View.GONE);
            unrealnameLayout.setVisibility(View.VISIBLE);
            nextButton.setText("\u9a6c\u4e0a\u53bb\u8ba4\u8bc1");
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        titleBar.getBackView().setOnClickListener(view -> finish());
        titleBar.setTitle("\u5b9e\u540d\u8ba4\u8bc1");
    }

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
        // Disabled until updateView runs, so a tap cannot act on the default false flag before the
        // auth state is known.
        nextButton.setEnabled(false);

        realnameLayout = findViewById(R.id.me_realname_layout);
        unrealnameLayout = findViewById(R.id.me_unrealname_layout);
        nameText = findViewById(R.id.me_realname_name);
        idCardText = findViewById(R.id.me_realname_idcard_number);
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        if (event.data != null) {
            switch (event.actionTag) {
                case "action_get_user_info_auth_result":
                    UserInfoAuth userInfoAuth = (UserInfoAuth) event.data;
                    // Verified only when status equals STATUS_REALNAME; any other status shows the
                    // unverified layout. A null payload changes nothing.
                    if (userInfoAuth != null) {
                        updateView(userInfoAuth.status == UserInfoAuth.STATUS_REALNAME,
                                userInfoAuth.username, userInfoAuth.userIdentityNo);
                    }
                    break;
                case "action_get_user_info_auth_error":
                    Logger.e("MeFragment", ((RxException) event.data).getMessage());
                    // On error the screen falls back to the unverified state with empty values.
                    updateView(false, "", "");
                    break;
            }
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_realname;
    }

    protected UserInfoAuthPresenter newPresenter() {
        return new UserInfoAuthPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_next) {
            // The same button finishes when verified and starts verification otherwise, following
            // the flag last set by updateView.
            if (verified) {
                finish();
            } else {
                goToRealnameAuth();
            }
        }
    }

    private void goToRealnameAuth() {
        Bundle bundle = new Bundle();
        // The routed page receives "from" with the value 2 in its bundle.
        bundle.putInt("from", 2);
        Router.getInstance().navigate("/credit/RealNameActivity", bundle);
    }

    @Override
    protected void initImmersionBar() {
        // Dark status-bar icons on the same colour that initTitleBar gives the title bar, with
        // titleBar passed to ImmersionBar and keyboard handling enabled.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor("#fff3f4f7").titleBar(titleBar).keyboardEnable(true).init();
    }

}
