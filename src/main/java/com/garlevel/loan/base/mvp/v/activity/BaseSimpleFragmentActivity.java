/*
 * Provides the shared lifecycle for activities built on a presenter that reports back through
 * EventBus. A subclass supplies the layout, the views, the presenter and the event handling.
 * registerPresenter fetches or creates the presenter under the tag from getSimpleTag and
 * subscribes it, and unregisterPresenter undoes both. Incoming events are kept only when their
 * eventTag matches that tag, then pass through checkTokenExpired, which may consume them, before
 * the init result goes to initDataView and the rest to onHandleMessage. Loading starts through
 * initProcess once at creation, or on every resume when refreshOnResume is true.
 */
package com.garlevel.loan.base.mvp.v.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.RouterConfig;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.PresenterManager;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.ICreditModuleService;
import com.garlevel.loan.module.service.IMainModuleService;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import org.greenrobot.eventbus.Subscribe;
import unnamed.PrefsManager;
import unnamed.ToastUtils;
import unnamed.Router;
import org.greenrobot.eventbus.EventBus;

/**
 * Activity的基类
 */
public abstract class BaseSimpleFragmentActivity<P extends BasePresenter> extends FragmentActivity implements IContract.IView {
    protected P mPresenter;
    /**
     * Module services are looked up by name when the instance is constructed; either may be null,
     * so every use below checks for null first.
     */
    protected ICreditModuleService creditModuleService = (ICreditModuleService) ModuleServiceManager.getInstance().getService("CreditModuleServiceImpl");
    protected IMainModuleService mainModuleService = (IMainModuleService) ModuleServiceManager.getInstance().getService("MainModuleServiceImpl");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero or negative layout id skips setContentView; initView and initImmersionBar still
        // run.
        if (returnLayoutId() > 0) {
            setContentView(returnLayoutId());
        }
        initView();
        initImmersionBar();
        // Loading happens in one place only: here when refreshOnResume is false, otherwise in
        // onResume, which also runs right after the first onCreate, so the initial load is not
        // doubled.
        if (!refreshOnResume()) {
            initProcess();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With refreshOnResume true this reloads on every return to the activity, including the
        // first resume after creation.
        if (refreshOnResume()) {
            initProcess();
        }
    }

    @Override
    public void onPause() {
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
        // No isRegistered check is made here, so registerPresenter must not run twice without
        // unregisterPresenter in between, because EventBus rejects a second registration of the
        // same subscriber.
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    @Subscribe
    public <E extends BaseEvent> void onEventMessageReceive(E event) {
        // Every subscriber receives each BaseEvent, so only events posted for this class's tag go
        // further; a true result from checkTokenExpired means the event is already handled.
        if (event == null || !event.eventTag.equals(getSimpleTag())) {
            return;
        }
        if (checkTokenExpired(event)) {
            return;
        }
        switch (event.actionTag) {
            case BaseEvent.ACTION_TAG_INIT_PROCESS:
                initDataView(event);
                break;
            default:
                onHandleMessage(event);
                break;
        }
    }

    /**
     * 是否每次回到该Activity都重新刷新数据
     */
    protected boolean refreshOnResume() {
        return false;
    }

    public String getSimpleTag() {
        // The tag is the app package name followed directly by the simple class name, so all
        // instances of one activity class share one tag, one cached presenter and one event
        // stream.
        return getPackageName() + getClass().getSimpleName();
    }

    public void registerPresenter() {
        if (needEventBus()) {
            registerEventBus();
        }
        // Presenters are cached by tag in PresenterManager, so a new instance of the same class
        // reuses a stored presenter; createPresenter runs only when none is stored, and a null
        // result is not cached.
        mPresenter = (P) PresenterManager.getInstance().getPresenter(getSimpleTag());
        if (mPresenter == null) {
            mPresenter = createPresenter();
            if (mPresenter != null) {
                PresenterManager.getInstance().addPresenter(getSimpleTag(), mPresenter);
            }
        }
        if(mPresenter != null) {
            mPresenter.registerViewEvent(getSimpleTag());
        }
    }

    public void unregisterPresenter() {
        if(mPresenter != null) {
            mPresenter.unRegisterViewEvent(getSimpleTag());
        }
        unregisterEventBus();
    }

    protected void initProcess() {
        // Does nothing while mPresenter is null; this class never calls registerPresenter itself,
        // so the subclass must do so before loading can start.
        if(mPresenter != null) {
            mPresenter.doInitProcess();
        }
    }

    public <E extends BaseEvent> void initDataView(E event) {
    }

    protected boolean checkTokenExpired(BaseEvent event) {
        // Returns true only when the event is consumed here; event data that is not an RxException
        // always continues to normal dispatch.
        if (!(event.data instanceof RxException)) {
            return false;
        } else {
            RxException exception = (RxException) event.data;
            // Session expiry: the toast, clearing the stored login and clearing the credit module
            // happen before the current activity is inspected, so they run even when the login
            // screen is already open.
            if (exception.getCode() == RxExceptionHandler.ERROR.TOKEN_EXPIRED) {
                // 登录状态失效：清除登录信息并回到首页或登录页
                ToastUtils.makeText(this, exception.getMessage()).show();

                Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
                PrefsManager.getInstance().clearLoginInfo();
                if (creditModuleService != null) {
                    creditModuleService.clear();
                }
                if (currentActivity != null) {
                    // On the main screen no new screen opens, except that when the main module
                    // reports tab 1 the main activity is navigated to with home_tab 0; the event
                    // is consumed either way.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
                        if (mainModuleService != null && mainModuleService.getMainTab() == 1) {
                            Bundle b = new Bundle();
                            b.putInt("home_tab", 0);
                            Router.getInstance().navigate(RouterConfig.main_MainActivity, b);
                        }
                        return true;
                    }

                    // With the login screen in front the event is not consumed and still reaches
                    // initDataView or onHandleMessage.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("LoginActivity")) {
                        return false;
                    }

                    // Elsewhere, every activity but the main one is closed before the login screen
                    // opens. If no current activity is known, no navigation runs, yet the event is
                    // still consumed.
                    BaseApplication.getInstance().killAllActivityExcept("MainActivity");
                    Router.getInstance().navigate(RouterConfig.login_LoginActivity);
                }
                return true;
            } else if (exception.getCode() == RxExceptionHandler.ERROR.VERIFY_SIGN_FAIL) {
                // A signature failure blanks the stored public key and asks the main module to
                // fetch it again; false is returned, so the event is still dispatched.
                if (mainModuleService != null) {
                    PrefsManager.getInstance().setString("key_public_key", "");
                    mainModuleService.fetchPubKey();
                }
            } else if (exception.getCode() != RxExceptionHandler.ERROR.DECRYPT_ERROR && exception.getCode() != RxExceptionHandler.ERROR.ENCRYPT_ERROR && exception.isShowToast()) {
                ToastUtils.makeText(this, exception.getMessage()).show();
            }
        }
        return false;
    }

    public void startNextActivity(Intent intent, boolean forResult, int requestCode, int enterAnim, int exitAnim, boolean finishItself) {
        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // Both animation ids must be positive; a zero in either keeps the default transition.
        if (enterAnim > 0 && exitAnim > 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
        if(finishItself) {
            finish();
        }
    }

    protected void initImmersionBar() {

    }

    public void doLogout() {

    }

    protected abstract P createPresenter();

    protected abstract int returnLayoutId();

    protected abstract void initView();

    protected abstract boolean needEventBus();

    protected abstract <E extends BaseEvent> void onHandleMessage(E event);

}
