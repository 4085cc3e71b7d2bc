/*
 * Wraps the message, feedback, logout and user-info requests behind the MsgModel contract, all
 * following one shape. Each method builds a string map, obtains a service from RetrofitManager,
 * applies the response_data2 and io_main transforms in that order and subscribes an RxObserver.
 * Success is forwarded to notifyModel with the caller's observer, and any failure is mapped by
 * RxExceptionHandler into an RxException for notifyError. Every call returns at once, and the
 * observer hears the outcome later. The class keeps no fields, relying only on the singleton
 * RetrofitManager.
 */
package com.garlevel.loan.me.m;

import android.text.TextUtils;

import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.model.UserInfoAuth;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.module.BaseModule;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;
import com.garlevel.loan.me.net.IMeApi;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.MsgContract;
import unnamed.RetrofitManager;
import unnamed.RxObserver;

public class MeModule extends BaseModule implements MsgContract.MsgModel {

    @Override
    public void getUnreadCount(final IContract.IModule.IModelObserver<MsgCount, RxException> observer) {
        // The map stays empty, so the unread-count request sends no fields.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICommonService.class)
                .getUnreadCount(params)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<MsgCount>() {
                    @Override
                    public void onHandleSuccess(MsgCount t) {
                        handleUnreadCount(t);
                    }
                    // Reached only from onHandleSuccess, it passes the count through unchanged.
                    public void handleUnreadCount(MsgCount msgBean) {
                        notifyModel(msgBean, observer);
                    }
                    @Override
                    protected void onHandleError(Throwable e) {
                        // Every throwable is converted, so the observer only ever receives the
                        // RxException type its generic declares.
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    @Override
    public void getUserMessage(String msgType,
                               final IContract.IModule.IModelObserver<List<MsgInfoWrapper>, RxException> observer) {
        Map<String, String> params = new LinkedHashMap<>();
        // A null or empty msgType leaves msgType out of the body: "2" gives {msgType=2}, while ""
        // gives {}.
        if (!TextUtils.isEmpty(msgType)) {
            params.put("msgType", msgType);
        }
        RetrofitManager.getInstance().createService(IMeApi.class)
                .getUserMessage(params)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<List<MsgInfoWrapper>>() {
                    @Override
                    public void onHandleSuccess(List<MsgInfoWrapper> t) {
                        // The whole list of groups is forwarded as received, without filtering by
                        // type.
                        handleMessages(t);
                    }
                    public void handleMessages(List<MsgInfoWrapper> msgListWrapper) {
                        notifyModel(msgListWrapper, observer);
                    }
                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    @Override
    public void sendFeedback(String feedbackDetail,
                             final IContract.IModule.IModelObserver<Object, RxException> observer) {
        Map<String, String> params = new LinkedHashMap<>();
        // The detail goes in as given, with no emptiness check, unlike msgType above.
        params.put("detail", feedbackDetail);
        RetrofitManager.getInstance().createService(IMeApi.class)
                .sendFeedback(params)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onHandleSuccess(Object t) {
                        // The result is passed on as a plain Object without being inspected.
                        notifyModel(t, observer);
                    }
                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    @Override
    public void logout(final IContract.IModule.IModelObserver<Object, RxException> observer) {
        // An empty map, so the logout request body carries no fields.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The contract method is logout, but the service call it makes is loginOut.
        RetrofitManager.getInstance().createService(IMeApi.class)
                .loginOut(params)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onHandleSuccess(Object t) {
                        notifyModel(t, observer);
                    }
                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }

    @Override
    public void queryBaseInfos(final IContract.IModule.IModelObserver<UserInfoAuth, RxException> observer) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Base info comes from ICommonService rather than IMeApi, sharing its service with the
        // unread count.
        RetrofitManager.getInstance().createService(ICommonService.class)
                .queryBaseInfos(params)
                .compose(Schedulers.response_data2())
                .compose(Schedulers.io_main())
                .subscribe(new RxObserver<UserInfoAuth>() {
                    @Override
                    public void onHandleSuccess(UserInfoAuth t) {
                        handleBaseInfos(t);
                    }
                    public void handleBaseInfos(UserInfoAuth infoAuth) {
                        notifyModel(infoAuth, observer);
                    }
                    @Override
                    protected void onHandleError(Throwable e) {
                        notifyError(RxExceptionHandler.handleException(e), observer);
                    }
                });
    }
}
