/*
 * Turns each credit, bank-card and loan step into one HTTP request and hands the outcome back to
 * an observer supplied by the caller. Every method builds its form fields in a map and gets a
 * service proxy from the RetrofitManager singleton. It then applies Schedulers.response_data2 and
 * Schedulers.io_main, in that order, and subscribes an RxObserver. Success values go to
 * notifyModel, and failures pass through RxExceptionHandler.handleException into notifyError; both
 * methods are inherited from BaseModule. The class holds no fields, so it keeps no state or call
 * order between requests, and the observer passed to each call is its only link back to the
 * caller.
 */
package com.garlevel.loan.credit.m;

import android.text.TextUtils;

import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.net.ICommonService;
import com.garlevel.loan.base.common.net.Schedulers;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.module.BaseModule;
import com.garlevel.loan.credit.net.ICreditApi;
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
import com.garlevel.loan.credit.net.response.RealNameInfo;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.RepaymentPlan;
import com.garlevel.loan.credit.net.response.SupportBankCardInfoRsp;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.net.response.VideoVerifyRsp;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.CreditService;
import unnamed.RetrofitManager;
import unnamed.RxObserver;

/**
 * Each method repeats the same build, compose and subscribe sequence. To add an endpoint, copy one
 * method and change the service call, the field keys and the result type. That type must be
 * written the same in the observer parameter, both compose calls, the RxObserver and
 * onHandleSuccess, or the chain will not compile.
 */
public class CreditModule extends BaseModule implements CreditService.CreditApi {

    /**
     * No fields are put into the map, so this side adds no parameters to the request. The
     * CreditInfo that comes out of the chain is passed unchanged to notifyModel with the caller's
     * observer.
     */
    @Override
    public void getCreditInfo(final IContract.IModule.IModelObserver<CreditInfo, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();
        // createService is called again for every request. The returned stream starts only when
        // subscribe is reached at the end of the chain, so building the map and composing the
        // stream send nothing by themselves.
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .getCreditInfo(param)
                .compose(Schedulers.<CreditInfo>response_data2())
                .compose(Schedulers.<CreditInfo>io_main())
                .subscribe(new RxObserver<CreditInfo>() {

                    // Receives the value produced after both transformers have run, and pairs it
                    // with the observer captured from the enclosing call, which is why that
                    // parameter is declared final.
                    @Override
                    public void onHandleSuccess(CreditInfo creditInfo) {
                        notifyModel(creditInfo, observer);
                    }

                    // Every throwable delivered to this observer is first converted by
                    // RxExceptionHandler.handleException. The observer's error type is
                    // RxException, so the raw throwable cannot be passed on directly.
                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //认证状态
    @Override
    public void getUserInfoAuth(final IContract.IModule.IModelObserver<UserInfoAuth, RxException> observer) {
        // The service method is queryBaseInfos, although the result type is UserInfoAuth. That
        // type's nested FormInfo list is what addBaseInfo and updateBaseInfo send back to the
        // server.
        Map<String, String> param = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryBaseInfos(param)
                .compose(Schedulers.<UserInfoAuth>response_data2())
                .compose(Schedulers.<UserInfoAuth>io_main())
                .subscribe(new RxObserver<UserInfoAuth>() {

                    @Override
                    public void onHandleSuccess(UserInfoAuth certifyInfo) {
                        notifyModel(certifyInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //实名认证
    public void sendRealNameInfo(RealNameInfo realNameInfo, String[] paths, final IContract.IModule.IModelObserver<JSONObject, RxException> observer) {
        //照片
        MultipartBody.Part[] photoParts = new MultipartBody.Part[paths.length];
        // Builds one multipart part per path, so paths must not be null. An empty array gives a
        // zero-length part array, and then only the JSON field is sent. All photos share the form
        // name img and differ only by file name: paths {"/a/front.jpg", "/a/back.jpg"} give two
        // img parts named front.jpg and back.jpg.
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            // The File is only wrapped here, not read. OkHttp reads it when the body is written,
            // so a missing or unreadable path makes the request fail instead of throwing inside
            // this loop.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            photoParts[i] = MultipartBody.Part.createFormData("img", file.getName(), requestBody);
        }

        //实名认证信息字串
        String realNameJson = JsonUtils.toJson(realNameInfo);
        // The whole RealNameInfo is serialised into one JSON text part under the key param. It
        // travels next to the photo parts instead of as separate form fields, so any new field on
        // RealNameInfo is sent without changes here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), realNameJson);
        Map<String, RequestBody> params = new LinkedHashMap<>();
        params.put("param", requestBody);

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .sendRealNameInfo(photoParts, params)
                .compose(Schedulers.<JSONObject>response_data2())
                .compose(Schedulers.<JSONObject>io_main())
                .subscribe(new RxObserver<JSONObject>() {

                    @Override
                    public void onHandleSuccess(JSONObject jsonObject) {
                        notifyModel(jsonObject, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //银行卡归属地查询
    @Override
    public void queryCardBin(String cardNo, final IContract.IModule.IModelObserver<BankCardInfo, RxException> observer) {
        // cardNo is the only field and is sent as given, with no trimming or format check in this
        // method. The BankCardInfo the server returns is forwarded untouched.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("cardNo", cardNo);
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryCardBin(param)
                .compose(Schedulers.<BankCardInfo>response_data2())
                .compose(Schedulers.<BankCardInfo>io_main())
                .subscribe(new RxObserver<BankCardInfo>() {

                    @Override
                    public void onHandleSuccess(BankCardInfo bankCardInfo) {
                        notifyModel(bankCardInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //获取验证码
    public void getVerifyCode(String userPhone, int msgType, final IContract.IModule.IModelObserver<Object, RxException> observer) {
        // Goes through ICommonService instead of ICreditApi, as getUnreadCount does. msgType is
        // sent as its decimal string, so 2 becomes "2". The success value is an untyped Object
        // passed straight through.
        Map<String, String> req = new LinkedHashMap<>();
        req.put("userPhone", userPhone);
        req.put("msgType", String.valueOf(msgType));

        RetrofitManager.getInstance().createService(ICommonService.class)
                .verificationCode(req)
                .compose(Schedulers.<Object>response_data2())
                .compose(Schedulers.<Object>io_main())
                .subscribe(new RxObserver<Object>() {

                    @Override
                    public void onHandleSuccess(Object codeInfo) {
                        notifyModel(codeInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //发送银行卡快捷支付申请
    @Override
    public void bankCardApply(String cardNo, String acctName, String phone, final IContract.IModule.IModelObserver<BankCardApplyInfo, RxException> observer) {
        // The LinkedHashMap keeps the fields in the order cardNo, acctName, phone. Together with
        // bindBankCard this makes a two-request sequence: this call sends the card details, and
        // bindBankCard sends an applyNo with a verifyCode.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("cardNo", cardNo);
        param.put("acctName", acctName);
        param.put("phone", phone);
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .bankCardApply(param)
                .compose(Schedulers.<BankCardApplyInfo>response_data2())
                .compose(Schedulers.<BankCardApplyInfo>io_main())
                .subscribe(new RxObserver<BankCardApplyInfo>() {

                    @Override
                    public void onHandleSuccess(BankCardApplyInfo bankCardApplyInfo) {
                        notifyModel(bankCardApplyInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //发送银行卡绑定申请
    @Override
    public void bindBankCard(String applyNo, String verifyCode, final IContract.IModule.IModelObserver<Object, RxException> observer) {
        // The success value is an untyped Object, so a caller learns only whether the bind worked,
        // from which notify method fires, and gets no card data back.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("applyNo", applyNo);
        param.put("verifyCode", verifyCode);
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .bindBankCard(param)
                .compose(Schedulers.<Object>response_data2())
                .compose(Schedulers.<Object>io_main())
                .subscribe(new RxObserver<Object>() {

                    @Override
                    public void onHandleSuccess(Object bindResult) {
                        notifyModel(bindResult, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    // 查询可支持绑定的银行卡列表
    @Override
    public void queryCouldBindCard(final IContract.IModule.IModelObserver<SupportBankCardInfoRsp, RxException> observer) {
        // Sends an empty map and forwards the whole SupportBankCardInfoRsp wrapper. Unlike
        // loanOutBindCardQuery, it does not hand over a bare list.
        Map<String, String> param = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryCouldBindCard(param)
                .compose(Schedulers.<SupportBankCardInfoRsp>response_data2())
                .compose(Schedulers.<SupportBankCardInfoRsp>io_main())
                .subscribe(new RxObserver<SupportBankCardInfoRsp>() {

                    @Override
                    public void onHandleSuccess(SupportBankCardInfoRsp supportBankCardInfoRsp) {
                        notifyModel(supportBankCardInfoRsp, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //查询已绑定的银行卡
    @Override
    public void loanOutBindCardQuery(final IContract.IModule.IModelObserver<List<BindBankCardInfo>, RxException> observer) {
        // The result type is List<BindBankCardInfo>, so the explicit type arguments on
        // response_data2, io_main and RxObserver must all name that list type for this chain to
        // compile.
        Map<String, String> param = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .loanOutBindCardQuery(param)
                .compose(Schedulers.<List<BindBankCardInfo>>response_data2())
                .compose(Schedulers.<List<BindBankCardInfo>>io_main())
                .subscribe(new RxObserver<List<BindBankCardInfo>>() {

                    @Override
                    public void onHandleSuccess(List<BindBankCardInfo> bindBankCardInfos) {
                        notifyModel(bindBankCardInfos, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * Sends the ID number under idNo to the service method creditAppCheck, whose name differs from
     * this method's. The ApplyCheckRsp it returns is forwarded unchanged.
     */
    @Override
    public void creditApplyCheck(String idNo, final IContract.IModule.IModelObserver<ApplyCheckRsp, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("idNo", idNo);
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .creditAppCheck(param)
                .compose(Schedulers.<ApplyCheckRsp>response_data2())
                .compose(Schedulers.<ApplyCheckRsp>io_main())
                .subscribe(new RxObserver<ApplyCheckRsp>() {

                    @Override
                    public void onHandleSuccess(ApplyCheckRsp checkRsp) {
                        notifyModel(checkRsp, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * Sends an empty map. The success value is a plain String, handed to the observer as it
     * arrives.
     */
    @Override
    public void loanOutSubmit(final IContract.IModule.IModelObserver<String, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .loanOutSubmit(param)
                .compose(Schedulers.<String>response_data2())
                .compose(Schedulers.<String>io_main())
                .subscribe(new RxObserver<String>() {

                    @Override
                    public void onHandleSuccess(String submitInfo) {
                        notifyModel(submitInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    // 身份证信息识别
    @Override
    public void idCardOcr(String front, String back, final IContract.IModule.IModelObserver<IDCardInfo, RxException> observer) {

        // front and back go out as two plain string fields, not as file uploads as in
        // sendRealNameInfo. Callers must already hold each side in the string form the service
        // expects.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("front", front);
        param.put("back", back);

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .idCardOcr(param)
                .compose(Schedulers.<IDCardInfo>response_data2())
                .compose(Schedulers.<IDCardInfo>io_main())
                .subscribe(new RxObserver<IDCardInfo>() {

                    @Override
                    public void onHandleSuccess(IDCardInfo idCardInfo) {
                        notifyModel(idCardInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    // 业务token获取
    @Override
    public void getBizToken(String idcardName, String idcardNumber, final IContract.IModule.IModelObserver<BizToken, RxException> observer) {

        // Sends the name and number under idcardName and idcardNumber, in that order. videoVerify
        // sends a String under the key bizToken as one of its text parts.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("idcardName", idcardName);
        param.put("idcardNumber", idcardNumber);

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .getBizToken(param)
                .compose(Schedulers.<BizToken>response_data2())
                .compose(Schedulers.<BizToken>io_main())
                .subscribe(new RxObserver<BizToken>() {

                    @Override
                    public void onHandleSuccess(BizToken bizToken) {
                        notifyModel(bizToken, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * No parameters are added. The LastFaceTimeRsp is forwarded whole, with no checks on its
     * contents here.
     */
    @Override
    public void getLastFaceTime(final IContract.IModule.IModelObserver<LastFaceTimeRsp, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .getLastFaceTime(param)
                .compose(Schedulers.<LastFaceTimeRsp>response_data2())
                .compose(Schedulers.<LastFaceTimeRsp>io_main())
                .subscribe(new RxObserver<LastFaceTimeRsp>() {

                    @Override
                    public void onHandleSuccess(LastFaceTimeRsp lastFaceTimeRsp) {
                        notifyModel(lastFaceTimeRsp, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    // 活体认证
    @Override
    public void videoVerify(String type, String bizToken, byte[] megliveData, final IContract.IModule.IModelObserver<VideoVerifyRsp, RxException> observer) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("video/*"), megliveData);
        MultipartBody.Part body = MultipartBody.Part.createFormData("megliveData", "megliveData", requestFile);

        // The text parts are created with a null media type, so they go out without a Content-Type
        // of their own. This map is a HashMap, unlike the LinkedHashMap used elsewhere, so
        // insertion does not fix the order of the type and bizToken parts.
        Map<String, RequestBody> map = new HashMap<>();
        map.put("type", RequestBody.create(null, type));
        map.put("bizToken", RequestBody.create(null, bizToken));

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .videoVerify(body, map)
                .compose(Schedulers.<VideoVerifyRsp>response_data2())
                .compose(Schedulers.<VideoVerifyRsp>io_main())
                .subscribe(new RxObserver<VideoVerifyRsp>() {

                    @Override
                    public void onHandleSuccess(VideoVerifyRsp videoVerifyRsp) {
                        notifyModel(videoVerifyRsp, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * Sends an empty request and forwards the RenderInfoWrapper whole, so any reading of the
     * render data happens in the caller.
     */
    @Override
    public void queryRenderJson(final IContract.IModule.IModelObserver<RenderInfoWrapper, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryRenderJson(param)
                .compose(Schedulers.<RenderInfoWrapper>response_data2())
                .compose(Schedulers.<RenderInfoWrapper>io_main())
                .subscribe(new RxObserver<RenderInfoWrapper>() {

                    @Override
                    public void onHandleSuccess(RenderInfoWrapper wrapper) {
                        notifyModel(wrapper, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * The whole list is serialised into one JSON string and sent as a single field, formInfoList,
     * not as one field per entry. A two-entry list still yields exactly one formInfoList field.
     * updateBaseInfo builds the same field and differs only in the service method it calls.
     */
    @Override
    public void addBaseInfo(List<UserInfoAuth.FormInfo> infoList, final IContract.IModule.IModelObserver<Object, RxException> observer) {
        String formInfoList = JsonUtils.toJson(infoList);

        Map<String, String> param = new LinkedHashMap<>();
        param.put("formInfoList", formInfoList);

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .addBaseInfo(param)
                .compose(Schedulers.<Object>response_data2())
                .compose(Schedulers.<Object>io_main())
                .subscribe(new RxObserver<Object>() {

                    @Override
                    public void onHandleSuccess(Object o) {
                        notifyModel(o, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * The body is identical to addBaseInfo and only the endpoint differs. A change to how
     * formInfoList is built must be made in both methods to keep the two requests matching.
     */
    @Override
    public void updateBaseInfo(List<UserInfoAuth.FormInfo> infoList, final IContract.IModule.IModelObserver<Object, RxException> observer) {
        String formInfoList = JsonUtils.toJson(infoList);

        Map<String, String> param = new LinkedHashMap<>();
        param.put("formInfoList", formInfoList);

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .updateBaseInfo(param)
                .compose(Schedulers.<Object>response_data2())
                .compose(Schedulers.<Object>io_main())
                .subscribe(new RxObserver<Object>() {

                    @Override
                    public void onHandleSuccess(Object o) {
                        notifyModel(o, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //计算还款计划
    @Override
    public void calcRepaymentPlan(String loanAmount, int period, String periodUnit, final IContract.IModule.IModelObserver<List<RepaymentPlan>, RxException> observer) {
        // Parameter names and field keys differ: period is sent as loanPeriod and periodUnit as
        // repaymentType. period is turned into a string, so 12 becomes "12", while loanAmount is
        // sent exactly as the caller formatted it.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("loanAmount", loanAmount);
        param.put("loanPeriod", String.valueOf(period));
        param.put("repaymentType", periodUnit);
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .calcRepaymentPlan(param)
                .compose(Schedulers.<List<RepaymentPlan>>response_data2())
                .compose(Schedulers.<List<RepaymentPlan>>io_main())
                .subscribe(new RxObserver<List<RepaymentPlan>>() {

                    @Override
                    public void onHandleSuccess(List<RepaymentPlan> repaymentPlans) {
                        notifyModel(repaymentPlans, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //发送放款申请
    @Override
    public void loanOutApply(String bindId, String amount, String period, String periodUnit, String appUseTo, String sign, final IContract.IModule.IModelObserver<LoanOutApplyRsp, RxException> observer) {
        // Renames each argument to its server key: bindId to borrowerBankQuickPayId, period to
        // borrowingPeriod, periodUnit to repayMethod, appUseTo to purpose and sign to
        // contractList. Every value is a string passed through unchanged, so amount and period
        // must already be formatted before this call.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("borrowerBankQuickPayId", bindId);
        param.put("amount", amount);
        param.put("borrowingPeriod", period);
        param.put("repayMethod", periodUnit);
        param.put("purpose", appUseTo);
        param.put("contractList", sign);
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .loanOutApply(param)
                .compose(Schedulers.<LoanOutApplyRsp>response_data2())
                .compose(Schedulers.<LoanOutApplyRsp>io_main())
                .subscribe(new RxObserver<LoanOutApplyRsp>() {

                    @Override
                    public void onHandleSuccess(LoanOutApplyRsp rsp) {
                        notifyModel(rsp, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    //查询放款申请进度
    @Override
    public void queryApplySchedule(String loanOrderId, final IContract.IModule.IModelObserver<LoanApplyShcheduleRsp, RxException> observer) {
        // Sends the order id under loanOrderId, the same key queryLoanOrderByOrderId uses for its
        // orderId argument.
        Map<String, String> param = new LinkedHashMap<>();
        param.put("loanOrderId", loanOrderId);

        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryApplySchedule(param)
                .compose(Schedulers.<LoanApplyShcheduleRsp>response_data2())
                .compose(Schedulers.<LoanApplyShcheduleRsp>io_main())
                .subscribe(new RxObserver<LoanApplyShcheduleRsp>() {

                    @Override
                    public void onHandleSuccess(LoanApplyShcheduleRsp rsp) {
                        notifyModel(rsp, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * Sends an empty request and forwards the ProductDetail unchanged.
     */
    @Override
    public void queryProductDetail(final IContract.IModule.IModelObserver<ProductDetail, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryProductDetail(param)
                .compose(Schedulers.<ProductDetail>response_data2())
                .compose(Schedulers.<ProductDetail>io_main())
                .subscribe(new RxObserver<ProductDetail>() {

                    @Override
                    public void onHandleSuccess(ProductDetail detail) {
                        notifyModel(detail, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * Sends an empty request. The list of ProductGroup entries is forwarded as one value, not item
     * by item.
     */
    @Override
    public void queryProductGroups(final IContract.IModule.IModelObserver<List<ProductGroup>, RxException> observer) {
        Map<String, String> params = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryProductGroups(params)
                .compose(Schedulers.<List<ProductGroup>>response_data2())
                .compose(Schedulers.<List<ProductGroup>>io_main())
                .subscribe(new RxObserver<List<ProductGroup>>() {

                    @Override
                    public void onHandleSuccess(List<ProductGroup> productGroups) {
                        notifyModel(productGroups, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * orderId is always sent under loanOrderId. lastOrderNo is optional and is sent under the key
     * needOrder.
     */
    @Override
    public void queryLoanOrderByOrderId(String orderId, String lastOrderNo, final IContract.IModule.IModelObserver<LoanInfo, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("loanOrderId", orderId);
        // TextUtils.isEmpty treats null and "" the same. For orderId "A1" and lastOrderNo "", the
        // map holds only loanOrderId=A1; for lastOrderNo "B2" it also holds needOrder=B2.
        if (!TextUtils.isEmpty(lastOrderNo)) {
            param.put("needOrder", lastOrderNo);
        }
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .queryLoanOrderByOrderId(param)
                .compose(Schedulers.<LoanInfo>response_data2())
                .compose(Schedulers.<LoanInfo>io_main())
                .subscribe(new RxObserver<LoanInfo>() {

                    @Override
                    public void onHandleSuccess(LoanInfo loanInfo) {
                        notifyModel(loanInfo, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * status acts as an optional filter. When it is null or empty no field is added, so the
     * request carries an empty map; for status "1" the map holds status=1.
     */
    @Override
    public void getLoanOrderByUserId(String status, final IContract.IModule.IModelObserver<List<LoanOrder>, RxException> observer) {
        Map<String, String> param = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(status)) {
            param.put("status", status);
        }
        RetrofitManager.getInstance().createService(ICreditApi.class)
                .getLoanOrderByUserId(param)
                .compose(Schedulers.<List<LoanOrder>>response_data2())
                .compose(Schedulers.<List<LoanOrder>>io_main())
                .subscribe(new RxObserver<List<LoanOrder>>() {

                    @Override
                    public void onHandleSuccess(List<LoanOrder> loanOrders) {
                        notifyModel(loanOrders, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

    /**
     * Goes through ICommonService with an empty map, like getVerifyCode, and forwards the MsgCount
     * unchanged.
     */
    @Override
    public void getUnreadCount(final IContract.IModule.IModelObserver<MsgCount, RxException> observer){
        Map<String, String> param = new LinkedHashMap<>();
        RetrofitManager.getInstance().createService(ICommonService.class)
                .getUnreadCount(param)
                .compose(Schedulers.<MsgCount>response_data2())
                .compose(Schedulers.<MsgCount>io_main())
                .subscribe(new RxObserver<MsgCount>() {

                    @Override
                    public void onHandleSuccess(MsgCount msgCount) {
                        notifyModel(msgCount, observer);
                    }

                    @Override
                    protected void onHandleError(Throwable throwable) {
                        notifyError(RxExceptionHandler.handleException(throwable), observer);
                    }
                });
    }

}
