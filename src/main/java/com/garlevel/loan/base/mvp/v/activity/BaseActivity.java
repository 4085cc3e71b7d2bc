/*
 * Base for plain Activity screens that use a presenter and EventBus. It installs a shared frame
 * layout, nests the subclass layout inside it, and routes matching events to the subclass.
 * onCreate sets the frame, the content layout, the status bar and the views, then starts the
 * presenter's initial load, either once there or on each resume. registerPresenter fetches or
 * creates a presenter cached under the screen tag and subscribes to the default EventBus.
 * onEventMessageReceive accepts only events tagged with that same screen tag, lets
 * checkTokenExpired intercept network errors, and then dispatches on actionTag.
 */
package com.garlevel.loan.base.mvp.v.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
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
 * BaseActivity
 */
public abstract class BaseActivity<P extends BasePresenter> extends Activity implements IContract.IView {

    protected P mPresenter;
    private LinearLayout contentView = null;
    protected CommonTitleBar titleBar = null;
    /**
     * Looked up by name when the instance is built. The result may be null, so each use below
     * checks it first.
     */
    protected ICreditModuleService creditModuleService = (ICreditModuleService) ModuleServiceManager.getInstance()
            .getService("CreditModuleServiceImpl");
    protected IMainModuleService mainModuleService = (IMainModuleService) ModuleServiceManager.getInstance()
            .getService("MainModuleServiceImpl");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // The frame must be set before the subclass layout, because the second setContentView call
        // adds into contentView, and only this call assigns it.
        setContentView(R.layout.base_common_layout);
        // A layout id of 0 or less leaves layout_center empty and skips initTitleBar entirely.
        if (returnLayoutId() > 0) {
            setContentView(returnLayoutId());
        }
        // Runs after both layouts, so the title_bar view exists when ImmersionBar looks it up.
        initImmersionBar();
        initView();
        // mPresenter is only assigned in registerPresenter. Unless initView or earlier code calls
        // it, initProcess finds no presenter and does nothing. When refreshOnResume() is true the
        // load moves to onResume, which also runs after this first onCreate.
        if (!refreshOnResume()) {
            initProcess();
        }
    }

    protected void initImmersionBar() {
        // Two separate builders, each with its own init call: the first tints the status bar, the
        // second marks title_bar as the view to keep below it.
        ImmersionBar.with(this).statusBarColor(R.color.base_tans).init();
        ImmersionBar.with(this).titleBar(R.id.title_bar).init();
    }

    protected abstract void initView();

    protected abstract int returnLayoutId();

    protected abstract <E extends BaseEvent> void onHandleMessage(E event);

    protected abstract void initTitleBar();

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The frame branch runs only while contentView is still null. A later call with the frame
        // id matches neither branch and is ignored.
        if (contentView == null && R.layout.base_common_layout == layoutResID) {
            super.setContentView(R.layout.base_common_layout);
            contentView = (LinearLayout) findViewById(R.id.layout_center);
            titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
            contentView.removeAllViews();
        } else if (layoutResID != R.layout.base_common_layout) {
            // Any other id is nested inside layout_center, so the frame must already be set.
            // initTitleBar runs before each such inflate, when titleBar is already bound.
            initTitleBar();
            // Inflating with no parent drops the layout's own root layout params, which is why
            // explicit MATCH_PARENT params are passed to addView.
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
        // With refreshOnResume() true, this reloads on every return to the screen, including the
        // first resume after onCreate.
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
        // The check lets unregisterPresenter also run when needEventBus() was false and the screen
        // never subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    @Override
    public <E extends BaseEvent> void onEventMessageReceive(E msg) {
        // Every subscriber receives every event, so this drops any event whose eventTag differs
        // from this screen's tag.
        if (msg == null || !msg.eventTag.equals(getSimpleTag()))
            return;
        // A true result means checkTokenExpired has already acted on the error, and neither
        // handler below is called.
        if (checkTokenExpired(msg)) return;
        // actionTag defaults to init_process, so events whose subclass returns no action tag go to
        // initDataView. All other actions go to onHandleMessage.
        switch (msg.actionTag) {
            case BaseEvent.ACTION_TAG_INIT_PROCESS: {
                initDataView(msg);
            }
            break;
            default:
                onHandleMessage(msg);
        }
    }

    /**
     * EventBus message for init data
     */
    protected <E extends BaseEvent> void initDataView(E msg) {

    }

    //whether need refresh data on resume
    protected boolean refreshOnResume() {
        return false;
    }

    public String getSimpleTag() {
        // No separator is inserted: app package com.example.app with class LoanActivity gives
        // com.example.appLoanActivity. An event reaches this screen only if its eventTag equals
        // this exact string.
        return getPackageName() + getClass().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public void registerPresenter() {
        // This is the only place the screen subscribes, so without needEventBus() true,
        // onEventMessageReceive never runs.
        if (needEventBus())
            registerEventBus();
        // Instances of the same activity class share the presenter cached under this tag.
        // createPresenter runs only when none is cached, and a null result is neither cached nor
        // registered.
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
        if (mPresenter != null)
            mPresenter.unRegisterViewEvent(getSimpleTag());
        unregisterEventBus();
    }

    protected void initProcess() {
        if (mPresenter != null)
            mPresenter.doInitProcess();
    }

    public abstract P createPresenter();

    /**
     * Check if token expired
     */
    protected boolean checkTokenExpired(BaseEvent msg) {
        // Only events whose first payload is an RxException are examined. For anything else the
        // method returns false and normal dispatch continues.
        if (msg.data instanceof RxException) {
            RxException rxException = (RxException) msg.data;
            // For an expired token, stored login info and credit module state are cleared first.
            // The return value then depends on which activity is currently in front.
            if (RxExceptionHandler.ERROR.TOKEN_EXPIRED == rxException.getCode()) {
                ToastUtils.makeText(this, rxException.getMessage()).show();
                Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
                PrefsManager.getInstance().clearLoginInfo();
                if (creditModuleService != null)
                    creditModuleService.clear();
                if (currentActivity != null) {
                    // On MainActivity there is no login redirect. If tab 1 is showing,
                    // MainActivity is reopened with home_tab 0, and the event is consumed either
                    // way.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
                        if (mainModuleService != null && mainModuleService.getMainTab() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("home_tab", 0);
                            Router.getInstance().navigate(RouterConfig.main_MainActivity, bundle);
                        }
                        return true;
                    } else if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("LoginActivity")) {
                        // On LoginActivity the event is not consumed, so this screen's handlers
                        // still receive it after the toast.
                        return false;
                    } else {// 不是第一个页面,则关闭其它所有页面,再回到登录页面
                        BaseApplication.getInstance().killAllActivityExcept("MainActivity");
                        Router.getInstance().navigate(RouterConfig.login_LoginActivity);
                    }
                }
                // Also reached when no current activity is known. In that case only the toast and
                // the cleared state result.
                return true;
            } else if (RxExceptionHandler.ERROR.VERIFY_SIGN_FAIL == rxException.getCode()) {
                // A signature failure clears the stored public key and fetches a new one, but only
                // if mainModuleService exists. The method then returns false, so the screen still
                // handles the event.
                if (mainModuleService != null) {
                    PrefsManager.getInstance().setString("key_public_key", "");
                    mainModuleService.fetchPubKey();
                }
            } else if (RxExceptionHandler.ERROR.DECRYPT_ERROR != rxException.getCode() && RxExceptionHandler.ERROR.ENCRYPT_ERROR != rxException.getCode()) {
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
        // The transition is overridden only when both animation ids are positive. Otherwise the
        // default transition stays.
        if (enterAnim > 0 && exitAnim > 0) {
            overridePendingTransition(enterAnim, exitAnim);
        }
        // finish() runs after the next screen is started and the transition is set.
        if (finishForDestroy) {
            finish();
        }
    }
}
