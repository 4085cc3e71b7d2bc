package com.garlevel.loan.me.net;

import com.garlevel.loan.base.common.net.RxResponse;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;

import java.util.List;
import java.util.Map;

import unnamed.ads;
import unnamed.aec;
import unnamed.aeg;
import unnamed.vq;

/**
 * Every endpoint here carries both the NeedToken and NeedEncrypt header flags. Parameters go as a
 * map, so an empty map is a valid request.
 */
public interface IMeApi {

    //消息
    @aec({
            "NeedToken: true",
            "NeedEncrypt: true"
    })
    @aeg("loan-app/message/getAll")
    vq<RxResponse<List<MsgInfoWrapper>>> getUserMessage(@ads Map<String, String> params);

    //发送反馈
    @aec({
            "NeedToken: true",
            "NeedEncrypt: true"
    })
    @aeg("loan-app/feedback/add")
    vq<RxResponse<Object>> sendFeedback(@ads Map<String, String> params);

    //退出登录
    @aec({
            "NeedToken: true",
            "NeedEncrypt: true"
    })
    @aeg("loan-app/baseInfo/loginOut")
    vq<RxResponse<Object>> loginOut(@ads Map<String, String> params);
}
