/*
 * Retrofit service for the credit side of the loan app: product queries, credit quota, loan
 * application and order lookup, bank card binding, user base info, ID card OCR and face
 * verification. Each method issues one POST to a path relative to the Retrofit base URL. It emits
 * the parsed body, wrapped in RxResponse, on an RxJava Observable. Most endpoints take a String
 * map as the request body; the real-name and face-verify uploads are multipart. Every call carries
 * a NeedToken: true header, and videoVerify is the only one that sets NeedEncrypt to false.
 */
package com.garlevel.loan.credit.net;

import com.garlevel.loan.base.common.net.RxResponse;
import com.garlevel.loan.credit.net.response.ApplyCheckRsp;
import com.garlevel.loan.credit.net.response.BankCardApplyInfo;
import com.garlevel.loan.credit.net.response.BankCardInfo;
import com.garlevel.loan.credit.net.response.BindBankCardInfo;
import com.garlevel.loan.credit.net.response.BizToken;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.IDCardInfo;
import com.garlevel.loan.credit.net.response.LastFaceTimeRsp;
import com.garlevel.loan.credit.net.response.LoanApplyShcheduleRsp;
import com.garlevel.loan.credit.net.response.LoanInfo;
import com.garlevel.loan.credit.net.response.LoanOrder;
import com.garlevel.loan.credit.net.response.LoanOutApplyRsp;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.ProductGroup;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.RepaymentPlan;
import com.garlevel.loan.credit.net.response.SupportBankCardInfoRsp;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.net.response.VideoVerifyRsp;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import io.reactivex.Observable;

/**
 * Several response types here are the ones MemoryData caches: queryBaseInfos yields UserInfoAuth,
 * getCreditInfo yields CreditInfo, queryProductDetail and queryProductGroups yield ProductDetail
 * and a ProductGroup list, and loanOutBindCardQuery yields a BindBankCardInfo list. Where the
 * payload type is Object (bindBankCard, addBaseInfo, updateBaseInfo), the body is left untyped.
 * loanScheduleQuery and sendRealNameInfo hand back an org.json JSONObject, so callers read those
 * fields by key. NeedToken and NeedEncrypt are plain request headers declared per method, so
 * changing one affects only that endpoint.
 */
public interface ICreditApi {
    /*产品*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/product/queryProductGroups")
    Observable<RxResponse<List<ProductGroup>>> queryProductGroups(@Body Map<String, String> params);

    /**
     * As with every call here, the returned Observable is cold under Retrofit's RxJava adapter: no
     * request goes out until it is subscribed, and each new subscription sends the request again.
     * The params map becomes the request body through the converter the Retrofit instance is built
     * with, so keys and values are sent as given. Of the multipart methods further down,
     * sendRealNameInfo takes an array of file parts and videoVerify takes a single part. In both,
     * the PartMap supplies the other form fields as RequestBody values keyed by field name.
     */
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/product/queryProductDetail")
    Observable<RxResponse<ProductDetail>> queryProductDetail(@Body Map<String, String> params);


    /*用户额度信息*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/user-info/getUserQuotaInfo.do")
    Observable<RxResponse<CreditInfo>> getCreditInfo(@Body Map<String, String> params);


    /*额度申请 check*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/credit/applyCheck")
    Observable<RxResponse<ApplyCheckRsp>> creditAppCheck(@Body Map<String, String> params);

    /*借款申请*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/loan/loanOutApply.do")
    Observable<RxResponse<LoanOutApplyRsp>> loanOutApply(@Body Map<String, String> params);

    /*查询申请进度*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/loan/queryApplySchedule.do")
    Observable<RxResponse<LoanApplyShcheduleRsp>> queryApplySchedule(@Body Map<String, String> params);


    /*创建贷款*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/credit/loanSubmit")
    Observable<RxResponse<String>> loanOutSubmit(@Body Map<String, String> params);

    /*获取贷款列表*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/order/getLoanOrderByUserId")
    Observable<RxResponse<List<LoanOrder>>> getLoanOrderByUserId(@Body Map<String, String> params);

    /*获取贷款详情*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/order/queryLoanOrderByOrderId")
    Observable<RxResponse<LoanInfo>> queryLoanOrderByOrderId(@Body Map<String, String> params);

    /*查询放款进度*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/credit/loanScheduleQuery")
    Observable<RxResponse<JSONObject>> loanScheduleQuery(@Body Map<String, String> params);

    /*计算还款计划*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/loan/calcRepaymentPlan.do")
    Observable<RxResponse<List<RepaymentPlan>>> calcRepaymentPlan(@Body Map<String, String> params);


    /*获取支持的银行卡列表*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/userBank/queryCouldBindCard")
    Observable<RxResponse<SupportBankCardInfoRsp>> queryCouldBindCard(@Body Map<String, String> params);

    /*银行卡验证*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/sign/apply")
    Observable<RxResponse<BankCardApplyInfo>> bankCardApply(@Body Map<String, String> params);

    /*绑卡*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/sign/auth")
    Observable<RxResponse<Object>> bindBankCard(@Body Map<String, String> params);

    /*获取绑定的银行卡列表*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/userBank/loanOutBindCardQuery")
    Observable<RxResponse<List<BindBankCardInfo>>> loanOutBindCardQuery(@Body Map<String, String> params);

    /*查询卡 BIN 信息*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/userBank/queryCardBin")
    Observable<RxResponse<BankCardInfo>> queryCardBin(@Body Map<String, String> params);


    /*查询用户认证情况*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/baseInfo/queryBaseInfos")
    Observable<RxResponse<UserInfoAuth>> queryBaseInfos(@Body Map<String, String> params);

    /*查询渲染数据*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/baseInfo/queryRenderJson")
    Observable<RxResponse<RenderInfoWrapper>> queryRenderJson(@Body Map<String, String> params);

    /*实名*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @Multipart
    @POST("loan-app/credit/creditState")
    Observable<RxResponse<JSONObject>> sendRealNameInfo(@Part MultipartBody.Part[] parts, @PartMap Map<String, RequestBody> content);

    /*基本信息认证*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/baseInfo/add")
    Observable<RxResponse<Object>> addBaseInfo(@Body Map<String, String> params);

    /*更新基本信息*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/baseInfo/update")
    Observable<RxResponse<Object>> updateBaseInfo(@Body Map<String, String> params);

    /*OCR身份证上传*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/user-ocr/idCardOcr.do")
    Observable<RxResponse<IDCardInfo>> idCardOcr(@Body Map<String, String> params);

    /*获取刷脸 bizToken*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/user-ocr/face-token.do")
    Observable<RxResponse<BizToken>> getBizToken(@Body Map<String, String> params);

    /*刷脸验证*/
    @Headers({"NeedToken: true", "NeedEncrypt: false"})
    @Multipart
    @POST("loan-app/user-ocr/face-verify.do")
    Observable<RxResponse<VideoVerifyRsp>> videoVerify(@Part MultipartBody.Part part, @PartMap Map<String, RequestBody> content);

    /*查询上次刷脸时间*/
    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/user-ocr/lastFaceTime.do")
    Observable<RxResponse<LastFaceTimeRsp>> getLastFaceTime(@Body Map<String, String> params);


}
