/*
 * Settings screen that shows the user's real-name status and masked phone, and offers entries for
 * real-name verification, feedback, help center, about and logout. Clicks go through onClick to
 * small open/confirm helpers. Results come back as event-bus BaseEvents that onHandleMessage sorts
 * by actionTag. Logout runs as click, login check, confirm dialog, then AccountPresenter.logout();
 * the "action_logout_result" event then triggers performLogout to clear state and route to login.
 * An auth-result event fills userInfoAuth, which then takes precedence over creditModuleService
 * values when the real-name screen is opened.
 */
package com.garlevel.loan.me.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.common.model.UserInfoAuth;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.activity.BrowserActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.me.R;
import com.garlevel.loan.me.m.model.MeListItemModel;
import com.garlevel.loan.network.retrofit.exception.RxException;

import unnamed.AccountPresenter;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.Logger;
import unnamed.MeDialogs;
import unnamed.PrefsManager;
import unnamed.Router;
import unnamed.StringMasker;
import unnamed.ToastUtils;

/**
 * 设置
 */
public class MeSettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Bound in initView; realname, feedback, help, about and logout rows all route clicks to
     * onClick.
     */
    private View realnameView, feedbackView, aboutView, helperCenterView, logoutView;
    private View helperCenterDividerView;
    private TextView realnameStatusText;
    /**
     * Stays null until an "action_get_user_info_auth_result" event arrives; openRealnameActivity
     * falls back to creditModuleService while it is null.
     */
    private UserInfoAuth userInfoAuth;
    private TextView phoneText;
    /**
     * Default help address, replaced in initView only when creditModuleService returns a non-empty
     * help URL.
     */
    private String helpUrl = "https://www.help-center.example/loan/help";

    @Override
    protected BasePresenter createPresenter() {

        // doLogout casts mPresenter to AccountPresenter, so whatever newPresenter returns must be
        // an AccountPresenter or a subclass of it.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean refreshOnResume() {
        return true;
    }

    @Override
    protected void initTitleBar() {
        // Same colour as the status bar in initImmersionBar and the refresh layout background, so
        // the top of the screen reads as one surface.
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        titleBar.getBackView().setOnClickListener((v) -> finish());
        titleBar.setTitle("设置");

    }

    @Override
    protected void initView() {
        realnameView = findViewById(R.id.me_setting_realname);
        realnameView.setOnClickListener(this);
        realnameStatusText = findViewById(R.id.me_setting_realname_status);
        // Initial status from the service; onHandleMessage overwrites this text when a newer auth
        // result arrives.
        if (creditModuleService.isRealName()) {
            realnameStatusText.setText("已认证");
        } else {
            realnameStatusText.setText("未认证");
        }
        phoneText = findViewById(R.id.me_setting_phone);
        String phone = creditModuleService.getPhone();
        // A null or empty phone hides the row's text view instead of showing a blank value.
        if (!TextUtils.isEmpty(phone)) {
            phone = StringMasker.maskRange(phone, 3, 5);
            phoneText.setText(phone);
        } else {
            phoneText.setVisibility(View.GONE);
        }
        feedbackView = findViewById(R.id.me_feedback);
        feedbackView.setOnClickListener(this);
        helperCenterView = findViewById(R.id.me_helper_center);
        helperCenterView.setOnClickListener(this);
        helperCenterDividerView = findViewById(R.id.me_helper_center_divider);
        // This local shadows the field; the default URL is kept when the service returns null or
        // "".
        String helpUrl=creditModuleService.getHelpUrl();
        if(!TextUtils.isEmpty(helpUrl)){
            this.helpUrl=helpUrl;
        }
        // The help center row and its divider are shown whatever the URL source is.
        helperCenterView.setVisibility(View.VISIBLE);
        helperCenterDividerView.setVisibility(View.VISIBLE);
        aboutView = findViewById(R.id.me_about);
        aboutView.setOnClickListener(this);
        logoutView = findViewById(R.id.me_safe_logout);
        logoutView.setOnClickListener(this);

        smartRefreshLayout.setBackgroundColor(Color.parseColor("#fff3f4f7"));

    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events with null data are ignored entirely, so a logout result must carry non-null data
        // for performLogout to run.
        if (event.data != null) {
            switch (event.actionTag) {
                case "action_logout_result":
                    performLogout();
                    break;
                case "action_logout_error":
                    // Error events are expected to carry an RxException; any other data type would
                    // fail this cast.
                    Logger.e("MeSettingActivity", "退出失败： " + ((RxException) event.data).getMessage());
                    break;
                case "action_get_user_info_auth_result":
                    userInfoAuth = (UserInfoAuth) event.data;
                    if (userInfoAuth == null) {
                        return;
                    }
                    // Any status other than STATUS_REALNAME, including unknown values, shows as
                    // unverified.
                    if (userInfoAuth.status == UserInfoAuth.STATUS_REALNAME) {
                        realnameStatusText.setText("已认证");
                    } else {
                        realnameStatusText.setText("未认证");
                    }
                    break;
                case "action_get_user_info_auth_error":
                    Logger.e("MeFragment", ((RxException) event.data).getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_settting;
    }

    protected AccountPresenter newPresenter() {
        return new AccountPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // Real-name and logout require a logged-in user and otherwise only show a toast; feedback,
        // help and about open regardless of login.
        int id = v.getId();
        if (id == R.id.me_setting_realname) { //实名认证
            if (LoginUtils.isUserLogin()) {
                openRealnameActivity();
            } else {
                ToastUtils.makeToast(this, "您还未登录，请先登录")
                .show();
            }
        } else if (id == R.id.me_safe_logout) { //安全退出
            if (LoginUtils.isUserLogin()) {
                confirmLogout();
            } else {
                ToastUtils.makeToast(this, "您还未登录，请先登录")
                .show();
            }
        } else if (id == R.id.me_feedback) { //问题反馈
            openFeedbackActivity();
        } else if (id == R.id.me_helper_center) { //帮助中心
            openHelpCenter();
        } else if (id == R.id.me_about) { //关于我们
            openAboutActivity();
        }
    }

    /**
     * Copies the model's title, type and URL into the extras BrowserActivity reads.
     */
    private void openWebPage(MeListItemModel model) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.TITLE_KEY, model.text);
        intent.putExtra(BrowserActivity.TYPE_KEY, model.type);
        intent.putExtra(BrowserActivity.URL_KEY, model.url);
        startActivity(intent);
    }

    /**
     * 打开个人认证界面
     */
    private void openRealnameActivity() {
        Intent intent = new Intent(this, MeRealnameActivity.class);
        // Each extra prefers the server auth result when present, e.g. once userInfoAuth is set
        // its username is sent even if the service holds another name.
        intent.putExtra("status", userInfoAuth != null ? userInfoAuth.status == UserInfoAuth.STATUS_REALNAME : creditModuleService.isRealName());
        intent.putExtra("name", userInfoAuth != null ? userInfoAuth.username : creditModuleService.getUserName());
        intent.putExtra("idNo", userInfoAuth != null ? userInfoAuth.userIdentityNo : creditModuleService.getUserIdentityNo());
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    /**
     * 打开问题反馈界面
     */
    private void openFeedbackActivity() {
        startNextActivity(new Intent(this, MeFeedbackActivity.class), false, 0, 0, 0, false);
    }

    /**
     * 打开帮助中心
     */
    private void openHelpCenter() {
        // The help page is opened as a web page titled "帮助中心" with type 1 and the resolved
        // helpUrl.
        MeListItemModel model =new MeListItemModel();
        model.text="帮助中心";
        model.url=helpUrl;
        model.type=1;
        openWebPage(model);
    }

    /**
     * 打开关于我们
     */
    private void openAboutActivity() {
        startNextActivity(new Intent(this, MeAboutActivity.class), false, 0, 0, 0, false);
    }

    /**
     * 确认退出
     */
    private void confirmLogout() {
        // Cancel only dismisses; confirm dismisses first and then sends the logout request, whose
        // result comes back as an event.
        MeDialogs.showLogoutDialog(getSupportFragmentManager(), new MeDialogs.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                MeDialogs.dismissDialog();
            }

            @Override
            public void onConfirm() {
                MeDialogs.dismissDialog();
                doLogout();
            }
        });
    }

    /**
     * 退出
     */
    private void doLogout() {
        ((AccountPresenter) mPresenter).logout();
    }

    /**
     * 退出登录
     */
    private void performLogout() {
        // finish() only schedules closing, so this activity is still usable as the toast context
        // below. Login prefs and module state are cleared before navigating, so the login screen
        // starts without the old session.
        finish();
        PrefsManager.getInstance().clearLoginInfo();
        creditModuleService.clear();
        mainModuleService.doLogout();
        BaseApplication.getInstance().killAllActivityExcept("MainActivity");
        Bundle bundle = new Bundle();
        // Tells the login screen it was opened because of a logout.
        bundle.putInt(GlobalField.LoginScene.LOGIN_FROM_SCENE, GlobalField.LoginScene.SCENE_LOGOUT);
        Router.getInstance().navigate("/login/LoginActivity", bundle);
        ToastUtils.makeToast(this, "退出成功")
        .show();
    }

    @Override
    protected void initImmersionBar() {
        // Dark status-bar text on the light grey background, with the title bar padded below the
        // status bar and keyboard handling enabled.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#fff3f4f7")
                .titleBar(titleBar)
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
