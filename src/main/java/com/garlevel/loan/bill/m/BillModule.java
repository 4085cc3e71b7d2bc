/*
 * Fetches bill and repayment data from the server and hands each result to an observer the caller
 * supplies. Every method takes the same path. It builds a LinkedHashMap request body, gets an
 * IBillApi service from the RetrofitManager singleton, applies two Schedulers transformers and
 * subscribes an RxObserver. On success the payload goes to notifyModel together with the observer.
 * On failure RxExceptionHandler.handleException turns the Throwable into an RxException, which is
 * passed to notifyError. The methods return before the response arrives, and the class keeps no
 * fields of its own.
 */
package com.garlevel.loan.bill.m;

import android.text.TextUtils;

import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.module.BaseModule;
import com.garlevel.loan.bill.net.IBillApi;
import com.garlevel.loan.bill.net.response.BindBankCardInfo;
import com.garlevel.loan.bill.net.response.CurPeriods;
import com.garlevel.loan.bill.net.response.LoanInfo;
import com.garlevel.loan.bill.net.response.LoanOrder;
import com.garlevel.loan.bill.net.response.RepaymentOrder;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.BillContract;
import unnamed.RetrofitManager;
import unnamed.RxObserver;

public class BillModule extends BaseModule implements BillContract.IBillModule {
   @Override
   public void loanOutBindCardQuery(IContract.IModule.IModelObserver<List<BindBankCardInfo>, RxException> observer) {
      // The bind-card query sends an empty body; nothing is put into the map.
      Map<String, String> map = new LinkedHashMap<>();
      // response_data2 changes the stream from the RxResponse wrapper declared in IBillApi to the
      // bare List that the RxObserver is typed for, so the chain only type-checks with it in
      // place.
      RetrofitManager.getInstance().createService(IBillApi.class).loanOutBindCardQuery(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<List<BindBankCardInfo>>() {
                 @Override
                 public void onHandleSuccess(List<BindBankCardInfo> bankCardInfos) {
                    // Success is routed through a named helper that only calls notifyModel. The
                    // other methods repeat this pattern with their own payload types.
                    notifyBindCards(bankCardInfos);
                 }

                 public void notifyBindCards(List<BindBankCardInfo> bankCardInfos){
                    notifyModel(bankCardInfos, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    // Errors reaching this observer are mapped by RxExceptionHandler into
                    // RxException, so callers handle a single error type.
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }

   @Override
   public void getLoanOrderByUserId(String status, IContract.IModule.IModelObserver<List<LoanOrder>, RxException> observer) {
      Map<String, String> map = new LinkedHashMap<>();
      // status is put even when it is null. A LinkedHashMap accepts null values, and how such an
      // entry is serialized depends on the converter behind RetrofitManager.
      map.put("status", status);
      RetrofitManager.getInstance().createService(IBillApi.class).getLoanOrderByUserId(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<List<LoanOrder>>() {
                 @Override
                 public void onHandleSuccess(List<LoanOrder> loanOrders) {
                    notifyLoanOrders(loanOrders);
                 }

                 public void notifyLoanOrders(List<LoanOrder> loanOrders){
                    notifyModel(loanOrders, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }

   @Override
   public void queryLoanOrderByOrderId(String orderId, IContract.IModule.IModelObserver<LoanInfo, RxException> observer) {
      Map<String, String> map = new LinkedHashMap<>();
      // The caller's orderId is sent under the key loanOrderId, the same key that the settle,
      // apply, details and current-period requests use.
      map.put("loanOrderId", orderId);
      RetrofitManager.getInstance().createService(IBillApi.class).queryLoanOrderByOrderId(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<LoanInfo>() {
                 @Override
                 public void onHandleSuccess(LoanInfo loanInfo) {
                    notifyLoanInfo(loanInfo);
                 }

                 public void notifyLoanInfo(LoanInfo loanInfo){
                    notifyModel(loanInfo, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }

   @Override
   public void repaymentSettle(String loanOrderId, IContract.IModule.IModelObserver<RepaymentSettleRsp, RxException> observer) {
      Map<String, String> map = new LinkedHashMap<>();
      map.put("loanOrderId", loanOrderId);
      RetrofitManager.getInstance().createService(IBillApi.class).repaymentSettle(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<RepaymentSettleRsp>() {
                 @Override
                 public void onHandleSuccess(RepaymentSettleRsp settleRsp) {
                    // The observer receives the whole RepaymentSettleRsp, whose clear field is
                    // compared with that class's string constants.
                    notifySettleResult(settleRsp);
                 }

                 public void notifySettleResult(RepaymentSettleRsp settleRsp){
                    notifyModel(settleRsp, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }

   @Override
   public void repaymentApply(String signNo, String manualRepaymentType, String loanOrderId, IContract.IModule.IModelObserver<String, RxException> observer) {
      Map<String, String> map = new LinkedHashMap<>();
      // LinkedHashMap keeps insertion order, so iteration yields signNo, manualRepaymentType and
      // then loanOrderId. All three keys are put even when their values are null.
      map.put("signNo", signNo);
      map.put("manualRepaymentType", manualRepaymentType);
      map.put("loanOrderId", loanOrderId);
      RetrofitManager.getInstance().createService(IBillApi.class).repaymentApply(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<String>() {
                 @Override
                 public void onHandleSuccess(String s) {
                    // The success payload is a plain String and is passed to notifyModel
                    // unchanged.
                    notifyApplyResult(s);
                 }

                 public void notifyApplyResult(String tradeId){
                    notifyModel(tradeId, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }

   @Override
   public void queryRepaymentDetails(String loanOrderId, IContract.IModule.IModelObserver<List<RepaymentOrder>, RxException> observer) {
      Map<String, String> map = new LinkedHashMap<>();
      // TextUtils.isEmpty is true for both null and "", and then the body goes out with no
      // loanOrderId key at all. The other methods always put their keys.
      if (!TextUtils.isEmpty(loanOrderId)) {
         map.put("loanOrderId", loanOrderId);
      }
      RetrofitManager.getInstance().createService(IBillApi.class).queryRepaymentDetails(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<List<RepaymentOrder>>() {
                 @Override
                 public void onHandleSuccess(List<RepaymentOrder> repaymentOrders) {
                    // An empty list is forwarded as it is; this module does not tell it apart from
                    // a populated one.
                    notifyRepaymentOrders(repaymentOrders);
                 }

                 public void notifyRepaymentOrders(List<RepaymentOrder> repaymentOrders){
                    notifyModel(repaymentOrders, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }

   @Override
   public void repaymentCurr(String loanOrderId, IContract.IModule.IModelObserver<CurPeriods, RxException> observer) {
      Map<String, String> map = new LinkedHashMap<>();
      map.put("loanOrderId", loanOrderId);
      RetrofitManager.getInstance().createService(IBillApi.class).repaymentCurr(map)
              .compose(Schedulers.response_data2())
              .compose(Schedulers.io_main())
              .subscribe(new RxObserver<CurPeriods>() {
                 @Override
                 public void onHandleSuccess(CurPeriods curPeriods) {
                    // Observers receive the CurPeriods wrapper, not the list inside it.
                    notifyCurPeriods(curPeriods);
                 }

                 public void notifyCurPeriods(CurPeriods curPeriods){
                    notifyModel(curPeriods, observer);
                 }

                 @Override
                 protected void onHandleError(Throwable e) {
                    notifyError(RxExceptionHandler.handleException(e), observer);
                 }
              });
   }
}
