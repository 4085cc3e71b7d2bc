/*
 * Declares three Retrofit POST endpoints that take a string map as the request body and return an
 * Observable of RxResponse. All three carry NeedToken and NeedEncrypt headers set to true.
 */
package com.garlevel.loan.me.net;

import com.garlevel.loan.base.common.net.RxResponse;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import io.reactivex.Observable;

/**
 * MeModule builds these bodies: getUserMessage may send an optional msgType, sendFeedback sends
 * detail, and loginOut sends an empty map.
 */
public interface IMeApi {

    //消息
    @Headers({
            "NeedToken: true",
            "NeedEncrypt: true"
    })
    @POST("loan-app/message/getAll")
    Observable<RxResponse<List<MsgInfoWrapper>>> getUserMessage(@Body Map<String, String> params);

    //发送反馈
    @Headers({
            "NeedToken: true",
            "NeedEncrypt: true"
    })
    @POST("loan-app/feedback/add")
    Observable<RxResponse<Object>> sendFeedback(@Body Map<String, String> params);

    //退出登录
    @Headers({
            "NeedToken: true",
            "NeedEncrypt: true"
    })
    @POST("loan-app/baseInfo/loginOut")
    Observable<RxResponse<Object>> loginOut(@Body Map<String, String> params);
}
