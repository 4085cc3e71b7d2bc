package com.garlevel.loan.login.net;

import com.garlevel.loan.base.common.net.RxResponse;
import com.garlevel.loan.login.m.data.BindInfo;
import com.garlevel.loan.login.m.data.LoginInfo;

import java.util.Map;

import unnamed.ads;
import unnamed.aec;
import unnamed.aeg;
import unnamed.vq;

/**
 * login, loginByWx and bindWx declare NeedToken false, and only setPassword declares true. All
 * four declare NeedEncrypt true.
 */
public interface ILoginApi {

    @aec({"NeedToken: false", "NeedEncrypt: true"})
    @aeg("loan-app/login/toLogin")
    vq<RxResponse<LoginInfo>> login(@ads Map<String, String> map);

    @aec({"NeedToken: false", "NeedEncrypt: true"})
    @aeg("loan-app/login/toLoginWx")
    vq<RxResponse<BindInfo>> loginByWx(@ads Map<String, String> map);

    @aec({"NeedToken: false", "NeedEncrypt: true"})
    @aeg("loan-app/login/toBindWx")
    vq<RxResponse<BindInfo>> bindWx(@ads Map<String, String> map);

    @aec({"NeedToken: true", "NeedEncrypt: true"})
    @aeg("loan-app/login/updatePwd")
    vq<RxResponse<Object>> setPassword(@ads Map<String, String> map);
}
