/*
 * Declares the login endpoints for Retrofit. Each one is a POST whose body is the given string map
 * and whose reply is an Observable of an RxResponse wrapping the data type. All four set the
 * NeedEncrypt header to true; the three login and bind calls set NeedToken to false, while
 * setPassword sets it to true.
 */
package com.garlevel.loan.login.net;

import com.garlevel.loan.base.common.net.RxResponse;
import com.garlevel.loan.login.m.data.BindInfo;
import com.garlevel.loan.login.m.data.LoginInfo;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import io.reactivex.Observable;

public interface ILoginApi {

    @Headers({"NeedToken: false", "NeedEncrypt: true"})
    @POST("loan-app/login/toLogin")
    Observable<RxResponse<LoginInfo>> login(@Body Map<String, String> map);

    @Headers({"NeedToken: false", "NeedEncrypt: true"})
    @POST("loan-app/login/toLoginWx")
    Observable<RxResponse<BindInfo>> loginByWx(@Body Map<String, String> map);

    @Headers({"NeedToken: false", "NeedEncrypt: true"})
    @POST("loan-app/login/toBindWx")
    Observable<RxResponse<BindInfo>> bindWx(@Body Map<String, String> map);

    @Headers({"NeedToken: true", "NeedEncrypt: true"})
    @POST("loan-app/login/updatePwd")
    Observable<RxResponse<Object>> setPassword(@Body Map<String, String> map);
}
