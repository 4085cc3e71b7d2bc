/*
 * Payload of queryLoanOrderByOrderId: one order's detail plus the list of its repayment entries.
 * The nested classes carry the order fields with their contract links, and each repayment period's
 * amount, due time and status.
 */
package com.garlevel.loan.credit.net.response;

import java.util.List;

public class LoanInfo {
    /**
     * 订单信息
     */
    public DetailLoanOrder loanOrder;

    /**
     * 该订单的所有待还信息
     */
    public List<RepaymentInfo> repayments;

    public static class DetailLoanOrder {
        /**
         * 订单金额 (借据金额)
         */
        public String amount;

        /**
         * 状态
         */
        public int status;

        public String loanOrderId;

        public String productName;

        public String loanTime;

        public List<OrderContract> orderContract;

        /**
         * 产品代码
         */
        public String productCode;

        /**
         * 分期类型
         */
        public int instalmentType;

        /**
         * 借据的期数
         */
        public int period;

        public int repayPeriod;
        public String idNo;//身份证号码
        public String userName;//用户名字
        public String bankCard;//银行卡卡号
    }

    public static class OrderContract {
        /**
         * 协议名称
         */
        public String orderContractName;

        /**
         * 协议地址
         */
        public String orderContractUrl;

        /**
         * 是否强制通过页面看
         */
        public int isForce;

        /**
         * 渲染方式
         */
        public int isWeb;

        /**
         * Strips every 《 and 》 from the contract name, so "《Loan Agreement》" becomes "Loan
         * Agreement". orderContractName must be non-null, since contains is called on it.
         */
        public String getTitle() {
            String contactName = orderContractName;
            if (contactName.contains("《")) {
                contactName = contactName.replace("《", "");
            }
            if (contactName.contains("》")) {
                contactName = contactName.replace("》", "");
            }
            return contactName;
        }
    }

    public static class RepaymentInfo {
        /**
         * Values checked against status, running from 1 to 5. repaymentAmount is a float here,
         * while the order amount is a string.
         */
        public static final int REPAYMENT_STATE_NOT_OVERDUE = 1;    // 未逾期
        public static final int REPAYMENT_STATE_DUE = 2;             // 当期逾期
        public static final int REPAYMENT_STATE_REPAYED = 3;         // 已还款
        public static final int REPAYMENT_STATE_OVERDUE = 4;         // 逾期状态
        public static final int REPAYMENT_STATE_FAIL = 5; //还款失败
        public String repaymentPeriod;

        public float repaymentAmount;
        public String dueTime;

        public int status;

        /**
         * 是否提前结清
         */
        public boolean earlyClearedUp;
    }
}
