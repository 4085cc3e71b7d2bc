/*
 * Same scaffold as the plain-Activity base, built on AppCompatActivity. A shared frame layout
 * hosts the subclass layout, and onCreate runs layout, status bar, view setup and the initial
 * presenter load in that order. The presenter is cached under the screen tag that also filters
 * incoming EventBus events. Received events first pass through checkTokenExpired, which may
 * consume them, and then go to initDataView or onHandleMessage depending on actionTag.
 */
package com.garlevel.loan.base.mvp.v.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.RouterConfig;
import com.garlevel.loan.base.R;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.PresenterManager;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.common.view.CommonTitleBar;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.ICreditModuleService;
import com.garlevel.loan.module.service.IMainModuleService;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.PrefsManager;
import unnamed.Router;
import unnamed.ToastUtils;

/**
 * BaseAppCompatActivity
 */
public abstract class BaseAppCompatActivity<P extends BasePresenter> extends AppCompatActivity implements IContract.IView {

    protected P mPresenter;
    private LinearLayout contentView = null;
    protected CommonTitleBar titleBar = null;
    /**
     * The service lookups happen per instance by name and may yield null, so every caller below
     * tests them.
     */
    protected ICreditModuleService creditModuleService = (ICreditModuleService) ModuleServiceManager.getInstance()
            .getService("CreditModuleServiceImpl");
    protected IMainModuleService mainModuleService = (IMainModuleService) ModuleServiceManager.getInstance()
            .getService("MainModuleServiceImpl");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // Sets the frame first, because adding the subclass layout needs contentView, which only
        // the frame branch assigns. An id of 0 or less adds nothing.
        setContentView(R.layout.base_common_layout);
        if (returnLayoutId() > 0) setContentView(returnLayoutId());
        initImmersionBar();
        initView();
        // Without an earlier registerPresenter call, for example from initView, mPresenter is
        // still null here and initProcess is a no-op.
        if (!refreshOnResume()) {
            initProcess();
        }
    }

    protected void initImmersionBar() {
        // Each line builds and initialises its own ImmersionBar, one for the status bar colour and
        // one to place title_bar under the status bar.
        ImmersionBar.with(this).statusBarColor(R.color.base_tans).init();
        ImmersionBar.with(this).titleBar(R.id.title_bar).init();
    }

    protected abstract void initView();

    protected abstract int returnLayoutId();

    protected abstract <E extends BaseEvent> void onHandleMessage(E msg);

    protected abstract void initTitleBar();

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Only the first frame request inflates and binds views. Repeating the frame id afterwards
        // falls through both branches.
        if (contentView == null && R.layout.base_common_layout == layoutResID) {
            super.setContentView(R.layout.base_common_layout);
            contentView = (LinearLayout) findViewById(R.id.layout_center);
            titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
            contentView.removeAllViews();
        } else if (layoutResID != R.layout.base_common_layout) {
            // Runs before every non-frame inflate. The inflated root loses its XML layout params
            // because there is no parent, so MATCH_PARENT is applied explicitly.
            initTitleBar();
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            contentView.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected abstract boolean needEventBus();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When refreshOnResume() is true, the initial load happens here on each resume instead of
        // once in onCreate.
        if (refreshOnResume()) initProcess();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        // Skips unregistering when the screen never subscribed, which happens whenever
        // needEventBus() is false.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    @Override
    public <E extends BaseEvent> void onEventMessageReceive(E msg) {
        // Events meant for other screens are dropped by comparing the eventTag, which BaseEvent
        // never leaves null, with this screen's tag.
        if (msg == null || !msg.eventTag.equals(getSimpleTag())) {
            return;
        }

        // If the error was already acted on, the event stops here.
        if (checkTokenExpired(msg)) return;
        // Events left with the default action tag reach initDataView, and all others reach
        // onHandleMessage.
        switch (msg.actionTag) {
            case BaseEvent.ACTION_TAG_INIT_PROCESS:
                initDataView(msg);
                break;
            default:
                onHandleMessage(msg);
        }
    }

    /**
     * msg for init data view
     *
     * @param msg
     */
    protected <E extends BaseEvent> void initDataView(E msg) {

    }

    protected boolean refreshOnResume() {
        return false;
    }

    public String getSimpleTag() {
        // Concatenates the app package name and the class simple name with nothing between them.
        // This is both the EventBus filter and the presenter cache key.
        return getPackageName() + getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public void registerPresenter() {
        // Subscribing happens only here, so screens returning false from needEventBus() never
        // receive events.
        if (needEventBus()) registerEventBus();
        // A presenter already cached under this tag is reused. Otherwise a new one is created and
        // cached, unless createPresenter returns null.
        mPresenter = (P) PresenterManager.getInstance().getPresenter(getSimpleTag());
        if (mPresenter == null) {
            mPresenter = createPresenter();
            if (mPresenter != null)
                PresenterManager.getInstance().addPresenter(getSimpleTag(), mPresenter);
        }
        if (mPresenter != null)
            mPresenter.registerViewEvent(getSimpleTag());
    }

    public void unregisterPresenter() {
        if (mPresenter != null) mPresenter.unRegisterViewEvent(getSimpleTag());
        unregisterEventBus();
    }

    protected void initProcess() {
        if (mPresenter != null) mPresenter.doInitProcess();
    }

    protected abstract P createPresenter();

    /**
     * Check if token expired
     *
     * @param msg
     */
    protected boolean checkTokenExpired(BaseEvent msg) {
        // Non-RxException payloads pass straight through with false.
        if (msg.data instanceof RxException) {
            RxException rxException = (RxException) msg.data;
            // The expired-token branch always toasts and clears login and credit state, and then
            // decides between redirecting, staying, or consuming.
            if (RxExceptionHandler.ERROR.TOKEN_EXPIRED == rxException.getCode()) {
                ToastUtils.makeText(this, rxException.getMessage()).show();
                Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
                PrefsManager.getInstance().clearLoginInfo();
                if (creditModuleService != null) creditModuleService.clear();
                if (currentActivity != null) {
                    // Foreground MainActivity: switch from tab 1 back to tab 0 if needed, and
                    // consume the event.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
                        if (mainModuleService != null && mainModuleService.getMainTab() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("home_tab", 0);
                            Router.getInstance().navigate(RouterConfig.main_MainActivity, bundle);
                        }
                        return true;
                    } else if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("LoginActivity")) {
                        // Foreground LoginActivity: return false so the login screen's own
                        // handlers still see the error.
                        return false;
                    } else {// 不是第一个页面,则关闭其它所有页面,再回到登录页面
                        BaseApplication.getInstance().killAllActivityExcept("MainActivity");
                        Router.getInstance().navigate(RouterConfig.login_LoginActivity);
                    }
                }
                // Reached after the login redirect, and also when no activity is in front.
                return true;
            } else if (RxExceptionHandler.ERROR.VERIFY_SIGN_FAIL == rxException.getCode()) {
                // Resets the stored public key and requests a fresh one, without consuming the
                // event.
                if (mainModuleService != null) {
                    PrefsManager.getInstance().setString("key_public_key", "");
                    mainModuleService.fetchPubKey();
                }
            } else if (RxExceptionHandler.ERROR.DECRYPT_ERROR == rxException.getCode() || RxExceptionHandler.ERROR.ENCRYPT_ERROR == rxException.getCode()) {

            } else {
                // Remaining errors toast only when the exception's own flag allows it.
                if (rxException.isShowToast()) {
                    ToastUtils.makeText(this, rxException.getMessage()).show();
                }
            }
        }
        return false;
    }

    /**
     * @param next
     * @param isForResult
     * @param requestCode
     * @param enterAnim
     * @param exitAnim
     * @param finishForDestroy          是否销毁当前Activity
     */
    public void startNextActivity(Intent next, boolean isForResult, int requestCode, int enterAnim, int exitAnim, boolean finishForDestroy) {
        if (isForResult) {
            startActivityForResult(next, requestCode);
        } else {
            startActivity(next);
        }
        // Custom animations apply only when both resource ids are above zero.
        if (enterAnim > 0 && exitAnim > 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
        // The current screen closes only after the next one has been launched.
        if (finishForDestroy) {
            finish();
        }
    }
}
