/*
 * Gives fragments a presenter-and-EventBus lifecycle with lazy loading that waits until the
 * fragment is visible. Each onCreateView builds or reuses a cached root view, runs initView on it
 * and registers the presenter under getSimpleTag, and onDestroyView unregisters, so the pair
 * repeats whenever the view is rebuilt. Loading through initProcess waits until onActivityCreated
 * has marked the view ready and the visibility hint is true, then happens once unless forced.
 * Incoming events are filtered by tag, screened by checkTokenExpired for session and signature
 * errors, then routed to initDataView for the init action or to onHandleMessage otherwise.
 */
package com.garlevel.loan.base.mvp.v.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import unnamed.Logger;
import unnamed.Router;
import org.greenrobot.eventbus.EventBus;

/**
 * 这是Fragment的基类，使用了基于MVP思想的EventBus框架，
 * 该框架内部提供了基于注解机制的事件通知机制；
 * 数据在Fragment可见且视图初始化后才加载。
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IContract.IView {
    public static final String ARGUMENT = "argument";
    /**
     * Static, so all BaseFragment instances share it: each onCreate with arguments overwrites it
     * with its ARGUMENT string, and a fragment created without arguments sees the previous value.
     */
    public static String initArgument;
    /**
     * Set in onActivityCreated and never reset here; it gates both loading and the status-bar
     * setup in setUserVisibleHint.
     */
    protected boolean isViewInitiated;
    protected P mPresenter;
    /**
     * Kept after the view is destroyed, so a later onCreateView reuses the same view tree instead
     * of inflating again.
     */
    private ViewGroup mRootView = null;
    /**
     * Marks that initProcess has run; nothing here clears it, so only a forced prepareRequestData
     * loads again.
     */
    protected boolean isDataLoaded = false;
    protected ICreditModuleService creditModuleService = (ICreditModuleService) ModuleServiceManager.getInstance().getService("CreditModuleServiceImpl");
    protected IMainModuleService mainModuleService = (IMainModuleService) ModuleServiceManager.getInstance().getService("MainModuleServiceImpl");

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(getSimpleTag(), "sky_dreaming on onCreate fragment = " + getSimpleTag());
        Bundle arguments = getArguments();
        if (arguments != null) {
            initArgument = arguments.getString(ARGUMENT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call with a positive layout id; with a zero or negative id
        // the method returns null and initView is skipped, but the presenter is still registered.
        if (mRootView == null) {
            if (returnLayoutId() > 0) {
                mRootView = (ViewGroup) inflater.inflate(returnLayoutId(), container, false);
            }
        }
        if (mRootView != null) {
            // A reused root may still be attached to the previous container; detaching it avoids
            // the IllegalStateException Android throws when a view that already has a parent is
            // added again.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
            // initView runs on every view creation, including reuse, so anything it sets up is
            // applied again to the same views.
            initView(mRootView);
        }
        registerPresenter();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here the view counts as ready; the hint check covers a fragment that is already
        // shown when it is created.
        isViewInitiated = true;
        if (getUserVisibleHint()) {
            setImmersionBar();
        }
        // For a fragment created off screen, such as an unselected pager page, this does nothing
        // because the hint is false; loading waits for setUserVisibleHint(true).
        prepareRequestData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before onActivityCreated the view is not ready, so only the hint is recorded;
            // onActivityCreated later applies the bar and loads.
            if (isViewInitiated) {
                setImmersionBar();
            }
        }
        // Called for both true and false; prepareRequestData itself ignores the hidden case.
        prepareRequestData();
    }

    /**
     * 通过Fragment 去动态进行状态栏的配置
     */
    protected void setImmersionBar() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.info(getSimpleTag(), "finalized....");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void prepareRequestData() {
        prepareRequestData(false);
    }

    public void prepareRequestData(boolean forceUpdate) {
        // All three must hold: visible, view ready, and either not loaded yet or forced. Example:
        // created hidden, nothing; then shown, it loads and sets isDataLoaded; hidden and shown
        // again, no reload; prepareRequestData(true) while shown, it loads again.
        if (getUserVisibleHint() && isViewInitiated && (!isDataLoaded || forceUpdate)) {
            initProcess();
            isDataLoaded = true;
        }
    }

    /**
     * Logout
     */
    public void doLogout() {
    }

    /**
     * 生成TAG
     */
    public String getSimpleTag() {
        // Uses the class's own Java package rather than the app package the activity base uses;
        // all instances of one fragment class share the tag and the cached presenter.
        return getClass().getPackage().getName() + getClass().getSimpleName();
    }

    /**
     * 注册EventBus
     */
    private void registerEventBus() {
        // The isRegistered check lets registerPresenter run on every view rebuild without a
        // duplicate registration error.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 反注册EventBus
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 事件接收处理
     */
    @Override
    @Subscribe
    public <E extends BaseEvent> void onEventMessageReceive(E event) {
        // Every subscriber receives each BaseEvent, so events for other tags are dropped here
        // before any handling.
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
     * 注册当前界面中的Presenter
     */
    public void registerPresenter() {
        if (needEventBus()) {
            registerEventBus();
        }
        // Presenters are cached by tag in PresenterManager; createPresenter runs only when none is
        // stored, and a null from it leaves the fragment without a presenter and caches nothing.
        mPresenter = (P) PresenterManager.getInstance().getPresenter(getSimpleTag());
        if (mPresenter == null) {
            mPresenter = createPresenter();
            if (mPresenter != null) {
                PresenterManager.getInstance().addPresenter(getSimpleTag(), mPresenter);
            }
        }
        if (mPresenter != null) {
            mPresenter.registerViewEvent(getSimpleTag());
        }
    }

    /**
     * 反注册当前界面中的Presenter
     */
    public void unregisterPresenter() {
        if (mPresenter != null) {
            mPresenter.unRegisterViewEvent(getSimpleTag());
        }
        // Unregistering in onDestroyView means the fragment receives no events while it has no
        // view, even though the instance itself may live on.
        unregisterEventBus();
    }

    /**
     * 产生请求流程
     */
    protected void initProcess() {
        // With no presenter this does nothing, yet prepareRequestData still sets isDataLoaded, so
        // no load is attempted again without forceUpdate.
        if (mPresenter != null) {
            mPresenter.doInitProcess();
        }
    }

    /**
     * <p>
     * 界面布局的资源ID
     * </p>
     */
    protected abstract int returnLayoutId();

    /**
     * <p>
     * 初始化子View的事件注册和数据初始化
     * </p>
     */
    protected abstract void initView(View rootView);

    /**
     * 子类覆盖实现Presenter的实例化，必须实现
     */
    protected abstract P createPresenter();

    /**
     * 是否需要进行事件注册
     */
    protected abstract boolean needEventBus();

    /**
     * 事件处理的回调方法，处理初始化流程以外的事件
     */
    protected abstract <E extends BaseEvent> void onHandleMessage(E event);

    /**
     * <p>
     * 界面UI初始化
     * </p>
     */
    protected <E extends BaseEvent> void initDataView(E event) {
    }

    protected boolean checkTokenExpired(BaseEvent event) {
        if (!(event.data instanceof RxException)) {
            return false;
        } else {
            RxException exception = (RxException) event.data;
            // Session expiry: the toast, clearing login data and clearing the credit module all
            // happen before the current activity is checked, so they run even when the login
            // screen is in front.
            if (exception.getCode() == RxExceptionHandler.ERROR.TOKEN_EXPIRED) {
                // 登录状态失效：清除登录信息并回到首页或登录页
                Context context = getActivity();
                if (context == null) {
                    context = BaseApplication.getContext();
                }
                if (context != null) {
                    ToastUtils.makeText(context, exception.getMessage()).show();
                }

                Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
                PrefsManager.getInstance().clearLoginInfo();
                if (creditModuleService != null) {
                    creditModuleService.clear();
                }
                if (currentActivity != null) {
                    // On the main screen nothing new opens, except that when the main module
                    // reports tab 1 the main activity is navigated to with home_tab 0; the event
                    // is consumed.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
                        if (mainModuleService != null && mainModuleService.getMainTab() == 1) {
                            Bundle b = new Bundle();
                            b.putInt("home_tab", 0);
                            Router.getInstance().navigate(RouterConfig.main_MainActivity, b);
                        }
                        return true;
                    }

                    // With the login screen in front, returning false lets the event continue to
                    // initDataView or onHandleMessage.
                    if (currentActivity.getClass().getSimpleName().equalsIgnoreCase("LoginActivity")) {
                        return false;
                    }

                    // Elsewhere, every activity but the main one is closed and the login screen
                    // opens; with no known current activity no navigation happens, yet true is
                    // still returned.
                    BaseApplication.getInstance().killAllActivityExcept("MainActivity");
                    Router.getInstance().navigate(RouterConfig.login_LoginActivity);
                }
                return true;
            } else if (exception.getCode() == RxExceptionHandler.ERROR.VERIFY_SIGN_FAIL) {
                // On a signature failure the stored public key is blanked and fetched again, only
                // when the main module service exists; false is returned, so normal dispatch
                // continues.
                if (mainModuleService != null) {
                    PrefsManager.getInstance().setString("key_public_key", "");
                    mainModuleService.fetchPubKey();
                }
            } else if (exception.getCode() != RxExceptionHandler.ERROR.DECRYPT_ERROR && exception.getCode() != RxExceptionHandler.ERROR.ENCRYPT_ERROR && exception.isShowToast()) {
                // Other errors show a toast only when the exception asks for it, and never for
                // encrypt or decrypt errors.
                Context context = getActivity();
                if (context == null) {
                    context = BaseApplication.getContext();
                }
                if (context != null) {
                    ToastUtils.makeText(context, exception.getMessage()).show();
                }
            }
        }
        return false;
    }

    public void startNextActivity(Intent intent, boolean forResult, int requestCode, int enterAnim, int exitAnim, boolean finishItself) {
        if (forResult) {
            // Starting from the fragment sends the result to this fragment's onActivityResult, not
            // only to the host activity's.
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // Transitions and finishing act on the host activity and are skipped when the fragment is
        // detached; both animation ids must be positive.
        if (enterAnim > 0 && exitAnim > 0) {
            if (getActivity() != null) {
                getActivity().overridePendingTransition(enterAnim, exitAnim);
            }
        }
        if (finishItself) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Every concrete subclass must implement this; nothing in this class calls it.
     */
    public abstract void onPageTurnBackground();

}
