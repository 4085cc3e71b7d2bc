/*
 * FragmentActivity base with the same presenter, EventBus and token-expiry handling as the other
 * two bases. It also binds and configures the frame's SmartRefreshLayout and keeps a reference to
 * the inflated subclass layout. onCreate sets the frame, adds the content layout, applies the
 * status bar, runs initView and then the initial load. Events reach the subclass only when their
 * eventTag matches getSimpleTag() and checkTokenExpired has not consumed them.
 */
package com.garlevel.loan.base.mvp.v.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.PrefsManager;
import unnamed.Router;
import unnamed.ToastUtils;

/**
 * BaseFragmentActivity
 */
public abstract class BaseFragmentActivity<P extends BasePresenter> extends FragmentActivity implements IContract.IView {

    /**
     * Public here, unlike the other bases. It stays null until registerPresenter assigns it.
     */
    public P mPresenter;
    private LinearLayout contentView = null;
    /**
     * Root of the inflated subclass layout. It stays null when returnLayoutId() is 0 or less, and
     * it holds the last layout added if setContentView is called again.
     */
    protected View realContentView = null;
    protected CommonTitleBar titleBar = null;
    protected ICreditModuleService creditModuleService = (ICreditModuleService) ModuleServiceManager.getInstance()
            .getService("CreditModuleServiceImpl");
    protected IMainModuleService mainModuleService = (IMainModuleService) ModuleServiceManager.getInstance()
            .getService("MainModuleServiceImpl");

    /**
     * Bound by the frame branch of setContentView, so it is null until onCreate has set the frame.
     */
    protected SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // The frame goes first, because the content branch adds into contentView and the refresh
        // layout is bound only there.
        setContentView(R.layout.base_common_layout);
        if (returnLayoutId() > 0) setContentView(returnLayoutId());
        initImmersionBar();
        initView();
        // initProcess needs mPresenter, which is set only by registerPresenter. Subclasses that
        // want the load here must register before this point, for example in initView.
        if (!refreshOnResume()) {
            initProcess();
        }
    }

    protected void initImmersionBar() {
        // One builder sets dark status-bar text, places title_bar below the status bar, and
        // enables keyboard handling so the layout adjusts when the soft keyboard opens.
        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(R.id.title_bar).keyboardEnable(true).init();
    }

    protected abstract void initView();

    protected abstract int returnLayoutId();

    protected abstract <E extends BaseEvent> void onHandleMessage(E msg);

    protected abstract void initTitleBar();

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Views are bound only on the first frame request. Later frame-id calls do nothing.
        if (contentView == null && R.layout.base_common_layout == layoutResID) {
            super.setContentView(R.layout.base_common_layout);
            contentView = (LinearLayout) findViewById(R.id.layout_center);
            titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
            // configure the shared refresh layout of the base layout
            smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
            // Load-more is allowed but not fired automatically at the end of the content, so the
            // user has to drag up to trigger it.
            smartRefreshLayout.setEnableLoadMore(true);
            smartRefreshLayout.setEnableAutoLoadMore(false);
            // A drag rate of 0.75 means a 100 px finger drag moves the content about 75 px.
            smartRefreshLayout.setDragRate(0.75F);
            contentView.removeAllViews();
        } else if (layoutResID != R.layout.base_common_layout) {
            // initTitleBar runs before each content inflate. Inflating without a parent discards
            // the root's XML params, so MATCH_PARENT is supplied on add.
            initTitleBar();
            realContentView = LayoutInflater.from(this).inflate(layoutResID, null);
            contentView.addView(realContentView, new ViewGroup.LayoutParams(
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
        // With refreshOnResume() true, every resume, the first included, reruns the initial load.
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
        // The guard lets unregisterPresenter run whether or not needEventBus() caused a
        // subscription.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    @Override
    public <E extends BaseEvent> void onEventMessageReceive(E msg) {
        // Drops events addressed to other screens by tag. BaseEvent.init ensures eventTag is set.
        if (msg == null || !msg.eventTag.equals(getSimpleTag())) {
            return;
        }

        // Consumed errors never reach initDataView or onHandleMessage.
        if (checkTokenExpired(msg)) return;
        // Because the default action tag is init_process, events without an explicit action tag go
        // to initDataView.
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

    /**
     * whether refresh data on resume
     *
     * @return
     */
    protected boolean refreshOnResume() {
        return false;
    }

    public String getSimpleTag() {
        // Example: package com.example.app and class HomeActivity give
        // com.example.appHomeActivity, with no separator.
        return getPackageName() + getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public void registerPresenter() {
        // Without needEventBus() true the screen is never subscribed, and onEventMessageReceive is
        // not called.
        if (needEventBus()) registerEventBus();
        // The presenter cached under the screen tag is shared by instances of this class. A new
        // one is created and cached only if none exists and createPresenter returns non-null.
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
        // Only RxException payloads are inspected. Everything else returns false.
        if (msg.data instanceof RxException) {
            RxException rxException = (RxException) msg.data;
            // On token expiry: toast, clear login info and credit module state, then branch on the
            // class name of the foreground activity.
            if (RxExceptionHandler.ERROR.TOKEN_EXPIRED == rxException.getCode()) {
                ToastUtils.makeText(this, rxException.getMessage()).show();
                Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
                PrefsManager.getInstance().clearLoginInfo();
                if (creditModuleService != null) creditModuleService.clear();
                if (currentActivity != null) {
                    // On MainActivity, reopen it on tab 0 if tab 1 is showing, and consume the
                    // event.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
                        if (mainModuleService != null && mainModuleService.getMainTab() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("home_tab", 0);
                            Router.getInstance().navigate(RouterConfig.main_MainActivity, bundle);
                        }
                        return true;
                    } else if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("LoginActivity")) {
                        // On LoginActivity the event is passed on to this screen's handlers.
                        return false;
                    } else {// 不是第一个页面,则关闭其它所有页面,再回到登录页面
                        BaseApplication.getInstance().killAllActivityExcept("MainActivity");
                        Router.getInstance().navigate(RouterConfig.login_LoginActivity);
                    }
                }
                // Also the result when there is no current activity, with nothing beyond the toast
                // and cleared state.
                return true;
            } else if (RxExceptionHandler.ERROR.VERIFY_SIGN_FAIL == rxException.getCode()) {
                // Clears the cached public key and asks for a new one, then returns false so
                // normal dispatch continues.
                if (mainModuleService != null) {
                    PrefsManager.getInstance().setString("key_public_key", "");
                    mainModuleService.fetchPubKey();
                }
            } else if (RxExceptionHandler.ERROR.DECRYPT_ERROR == rxException.getCode() || RxExceptionHandler.ERROR.ENCRYPT_ERROR == rxException.getCode()) {

            } else {
                // Other errors are shown only if the exception's isShowToast() allows it.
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
        // Both animation ids must be positive for the override, otherwise the default transition
        // plays.
        if (enterAnim > 0 && exitAnim > 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
        // Finishing comes last, after the next activity is started.
        if (finishForDestroy) {
            finish();
        }
    }
}
