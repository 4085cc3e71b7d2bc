/*
 * Declares the credit-side backend contract as the nested CreditApi interface, which the
 * presenters use through a CreditModule instance. Every operation returns void and reports back
 * only through an IModelObserver typed with the success payload and RxException. The presenters
 * pass raw anonymous observers and cast the Object they receive in onNotify, so the payload types
 * declared here are what keep those casts valid.
 */
package unnamed;

import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.mvp.IContract;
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
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

/**
 * Serves only as the namespace for CreditApi; it declares no methods of its own.
 */
public interface CreditService {

    /**
     * Each method takes its request inputs first and the observer last. Changing a payload type
     * here still compiles against the raw observers in the presenters but breaks their casts at
     * run time with ClassCastException; for example, queryCardBin must keep delivering
     * BankCardInfo and loanOutBindCardQuery a List of BindBankCardInfo. bindBankCard, addBaseInfo
     * and updateBaseInfo declare Object as the payload, and their callers either ignore it or
     * forward it uncast. Amounts and ids travel as strings, except termNo in calcRepaymentPlan,
     * which is an int, and videoVerify, which takes the file content as a byte array.
     */
    interface CreditApi {

        /**
         * 获取用户认证信息
         */
        void getUserInfoAuth(IContract.IModule.IModelObserver<UserInfoAuth, RxException> iModelObserver);

        /**
         * 添加基础信息
         */
        void addBaseInfo(List<UserInfoAuth.FormInfo> forms, IContract.IModule.IModelObserver<Object, RxException> iModelObserver);

        /**
         * 更新基础信息
         */
        void updateBaseInfo(List<UserInfoAuth.FormInfo> forms, IContract.IModule.IModelObserver<Object, RxException> iModelObserver);

        /**
         * 获取BizToken
         */
        void getBizToken(String bizNo, String scene, IContract.IModule.IModelObserver<BizToken, RxException> iModelObserver);

        /**
         * 视频校验
         */
        void videoVerify(String bizToken, String sequenceNumber, byte[] files, IContract.IModule.IModelObserver<VideoVerifyRsp, RxException> iModelObserver);


        /**
         * 身份证OCR识别
         */
        void idCardOcr(String frontImage, String backImage, IContract.IModule.IModelObserver<IDCardInfo, RxException> iModelObserver);

        /**
         * 获取授信信息
         */
        void getCreditInfo(IContract.IModule.IModelObserver<CreditInfo, RxException> iModelObserver);

        /**
         * 银行卡BIN查询
         */
        void queryCardBin(String cardNo, IContract.IModule.IModelObserver<BankCardInfo, RxException> iModelObserver);

        /**
         * 银行卡申请
         */
        void bankCardApply(String cardNo, String mobile, String idCardNo, IContract.IModule.IModelObserver<BankCardApplyInfo, RxException> iModelObserver);

        /**
         * 绑定银行卡
         */
        void bindBankCard(String orderId, String yibaoCode, IContract.IModule.IModelObserver<Object, RxException> iModelObserver);


        /**
         * 获取用户未读消息个数
         */
        void getUnreadCount(IContract.IModule.IModelObserver<MsgCount, RxException> iModelObserver);

        /**
         * 获取用户借款订单
         */
        void getLoanOrderByUserId(String userId, IContract.IModule.IModelObserver<List<LoanOrder>, RxException> iModelObserver);

        /**
         * 通过订单ID获取借款信息
         */
        void queryLoanOrderByOrderId(String orderId, String userId, IContract.IModule.IModelObserver<LoanInfo, RxException> iModelObserver);

        /**
         * 获取用户上次人脸识别时间
         */
        void getLastFaceTime(IContract.IModule.IModelObserver<LastFaceTimeRsp, RxException> iModelObserver);

        /**
         * 查询前端渲染信息
         */
        void queryRenderJson(IContract.IModule.IModelObserver<RenderInfoWrapper, RxException> iModelObserver);

        /**
         * 查询获取用户支持绑卡的银行列表
         */
        void queryCouldBindCard(IContract.IModule.IModelObserver<SupportBankCardInfoRsp, RxException> iModelObserver);

        /**
         * 查询产品组
         */
        void queryProductGroups(IContract.IModule.IModelObserver<List<ProductGroup>, RxException> iModelObserver);

        /**
         * 查询产品详情
         */
        void queryProductDetail(IContract.IModule.IModelObserver<ProductDetail, RxException> iModelObserver);

        /**
         * 查询绑卡列表
         */
        void loanOutBindCardQuery(IContract.IModule.IModelObserver<List<BindBankCardInfo>, RxException> iModelObserver);

        /**
         * 申贷
         */
        void loanOutApply(String productId, String amount, String loanRate, String cardId, String bankName, String signNo, IContract.IModule.IModelObserver<LoanOutApplyRsp, RxException> iModelObserver);

        /**
         * 查询授信完成后状态
         */
        void creditApplyCheck(String applyId, IContract.IModule.IModelObserver<ApplyCheckRsp, RxException> iModelObserver);

        /**
         * 放款申请记录查询
         */
        void queryApplySchedule(String mchtAppId, IContract.IModule.IModelObserver<LoanApplyShcheduleRsp, RxException> iModelObserver);

        /**
         * 放款申请提交
         */
        void loanOutSubmit(IContract.IModule.IModelObserver<String, RxException> iModelObserver);

        /**
         * 产品试算还款方案查询
         */
        void calcRepaymentPlan(String productId, int termNo, String amount, IContract.IModule.IModelObserver<List<RepaymentPlan>, RxException> iModelObserver);
    }
}
