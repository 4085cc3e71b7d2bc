/*
 * Sends the login-related requests: account login, WeChat-code login, SMS code, phone binding and
 * the contract list. Each method puts its arguments under server field names in a LinkedHashMap
 * and posts it through a service from RetrofitManager. It then applies Schedulers.response_data2
 * followed by Schedulers.io_main and subscribes an RxObserver. On success the data goes to
 * notifyModel; any error is converted by RxExceptionHandler.handleException and passed to
 * notifyError, both with the caller's observer. The methods return at once, and results arrive
 * later through the observer.
 */
package com.garlevel.loan.login.m;

import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.module.BaseModule;
import com.garlevel.loan.login.m.data.BindInfo;
import com.garlevel.loan.login.m.data.LoginInfo;
import com.garlevel.loan.login.net.ILoginApi;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.RetrofitManager;
import unnamed.RxObserver;

public class LoginModule extends BaseModule {

    /**
     * loginType is stored as decimal text because the body map holds only strings. The
     * LinkedHashMap keeps the four keys in the order they were put when it is iterated.
     */
    public void login(String account, String password, String verifyCode, int loginType, IContract.IModule.IModelObserver<LoginInfo, RxException> observer) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userLogin", account);
        map.put("password", password);
        map.put("verifyCode", verifyCode);
        map.put("typeLogin", String.valueOf(loginType));
        // createService is called on every request; no service instance is kept in a field.
        RetrofitManager.getInstance().createService(ILoginApi.class).login(map)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<LoginInfo>() {
                    @Override
                    public void onHandleSuccess(LoginInfo info) {
                        // onLoginInfo only forwards to notifyModel; the other requests follow the
                        // same pattern with onBindInfo and onContracts.
                        onLoginInfo(info);
                    }

                    void onLoginInfo(LoginInfo info) {
                        notifyModel(info, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        // Every error path converts the Throwable the same way, so observers
                        // receive an RxException and never the raw exception.
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    /**
     * code is the only field sent. The BindInfo that comes back carries an openId, the value that
     * bindPhone takes.
     */
    public void loginByWx(String code, IContract.IModule.IModelObserver<BindInfo, RxException> observer) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("code", code);
        RetrofitManager.getInstance().createService(ILoginApi.class).loginByWx(map)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<BindInfo>() {
                    @Override
                    public void onHandleSuccess(BindInfo info) {
                        onBindInfo(info);
                    }

                    void onBindInfo(BindInfo info) {
                        notifyModel(info, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    /**
     * Uses ICommonService instead of ILoginApi. The data is typed Object, so the observer learns
     * only whether the call succeeded or failed. type is sent as decimal text under messageType.
     */
    public void getSmsCode(String account, int type, IContract.IModule.IModelObserver<Object, RxException> observer) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userPhone", account);
        map.put("messageType", String.valueOf(type));
        RetrofitManager.getInstance().createService(ICommonService.class).verificationCode(map)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onHandleSuccess(Object data) {
                        notifyModel(data, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    /**
     * Sends phone, openId and verifyCode together to the bindWx endpoint, and delivers a BindInfo
     * just as loginByWx does.
     */
    public void bindPhone(String phone, String openId, String verifyCode, IContract.IModule.IModelObserver<BindInfo, RxException> observer) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("userPhone", phone);
        map.put("openId", openId);
        map.put("verifyCode", verifyCode);
        RetrofitManager.getInstance().createService(ILoginApi.class).bindWx(map)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<BindInfo>() {
                    @Override
                    public void onHandleSuccess(BindInfo info) {
                        onBindInfo(info);
                    }

                    void onBindInfo(BindInfo info) {
                        notifyModel(info, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    /**
     * The type string is sent unchanged under contractModuleType, and the resulting ContractInfo
     * list is passed to the observer as it is.
     */
    public void queryContractList(String type, IContract.IModule.IModelObserver<List<ContractInfo>, RxException> observer) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("contractModuleType", type);
        RetrofitManager.getInstance().createService(ICommonService.class).queryContractList(map)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<List<ContractInfo>>() {
                    @Override
                    public void onHandleSuccess(List<ContractInfo> contracts) {
                        onContracts(contracts);
                    }

                    void onContracts(List<ContractInfo> contracts) {
                        notifyModel(contracts, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

}
