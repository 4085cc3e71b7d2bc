/*
 * Declares the Retrofit endpoints that BillModule calls. Each one is a POST whose path is relative
 * to the base URL of the Retrofit instance that creates the service. Each takes a String map as
 * the request body and returns an Observable of its payload wrapped in RxResponse. Every method
 * sends the headers NeedToken: true and NeedEncrypt: true.
 */
package com.garlevel.loan.bill.net;

import com.garlevel.loan.base.common.net.RxResponse;
import com.garlevel.loan.bill.net.response.BindBankCardInfo;
import com.garlevel.loan.bill.net.response.CurPeriods;
import com.garlevel.loan.bill.net.response.LoanInfo;
import com.garlevel.loan.bill.net.response.LoanOrder;
import com.garlevel.loan.bill.net.response.RepaymentOrder;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import io.reactivex.Observable;
import retrofit2.http.POST;

public interface IBillApi {
   /**
    * Because the return type is an Observable, no request is made until something subscribes, as
    * BillModule does.
    */
   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/userBank/loanOutBindCardQuery")
   Observable<RxResponse<List<BindBankCardInfo>>> loanOutBindCardQuery(@Body Map<String, String> map);

   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/order/getLoanOrderByUserId")
   Observable<RxResponse<List<LoanOrder>>> getLoanOrderByUserId(@Body Map<String, String> map);

   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/order/queryLoanOrderByOrderId")
   Observable<RxResponse<LoanInfo>> queryLoanOrderByOrderId(@Body Map<String, String> map);

   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/repayment/settle")
   Observable<RxResponse<RepaymentSettleRsp>> repaymentSettle(@Body Map<String, String> map);

   /**
    * This endpoint's payload is a bare String rather than a structured type.
    */
   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/repayment/apply")
   Observable<RxResponse<String>> repaymentApply(@Body Map<String, String> map);

   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/order/queryRepaymentDetails")
   Observable<RxResponse<List<RepaymentOrder>>> queryRepaymentDetails(@Body Map<String, String> map);

   @Headers({"NeedToken: true", "NeedEncrypt: true"})
   @POST("loan-app/repayment/repaymentCurr")
   Observable<RxResponse<CurPeriods>> repaymentCurr(@Body Map<String, String> map);
}
