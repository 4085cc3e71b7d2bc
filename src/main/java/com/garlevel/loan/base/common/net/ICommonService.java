/*
 * Retrofit declarations for the app's common calls, each returning Observable<RxResponse<T>> for
 * Schedulers.response_data2 to unwrap. A "NeedEncrypt: true" header makes EncryptInterceptor
 * encrypt the map body and decrypt the reply. NeedToken travels as a separate header flag on the
 * same calls.
 */
package com.garlevel.loan.base.common.net;

import com.garlevel.loan.base.common.model.AppVersionInfo;
import com.garlevel.loan.base.common.model.ContractInfo;
import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.model.UserInfoAuth;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import io.reactivex.Observable;

public interface ICommonService {

    /**
     * Carries neither header, so it goes out unencrypted, with the OS passed as the
     * operatingSystem query parameter.
     */
    @GET("mng/queryAppRuleByOS")
    Observable<RxResponse<AppVersionInfo>> version(@Query("operatingSystem") String os);

    @Headers({"NeedToken: false", "NeedEncrypt: true"})
    @POST("loan-app/login/getVerifyCode")
    Observable<RxResponse<Object>> verificationCode(@Body Map<String, String> params);

    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/baseInfo/queryBaseInfos")
    Observable<RxResponse<UserInfoAuth>> queryBaseInfos(@Body Map<String, String> params);

    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/contract/queryLoanContractDetail.do")
    Observable<RxResponse<List<ContractInfo>>> queryLoanContractDetail(@Body Map<String, String> params);

    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/contract/queryContractList.do")
    Observable<RxResponse<List<ContractInfo>>> queryContractList(@Body Map<String, String> params);

    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/message/getUnreadCount")
    Observable<RxResponse<MsgCount>> getUnreadCount(@Body Map<String, String> params);

}
