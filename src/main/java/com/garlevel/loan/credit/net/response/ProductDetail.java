package com.garlevel.loan.credit.net.response;

import java.util.List;

/**
 * Amounts and rates are strings, so convert them before comparing or computing.
 */
public class ProductDetail {

    /**
     * Non-static inner class, so an instance needs an enclosing ProductDetail.
     */
    public class Capital {
        public String capitalTotalAmount; //资金方总可用金额
        public String capitalAvailableAmount; // 可用额度
        public String capitalName; // 资金方名称
        public String dayMaxAmount;  // 最大借款额度
        public String capitalCode;  // 资金方编码
    }

    public String productName;     //产品名称
    public String productCode;     //产品code
    public String productType;     //产品类型
    public String minLoanAmount;   //单笔最小借款额度（元）
    public String maxLoanAmount;   //最大借款额度
    public String minRate;         //最低利率
    public String maxRate;         //最高利率
    public String helpUrl;     //H5帮助路径
    public String borrowingPeriods;        //借款期数（期数,分割）
    public String borrowingPeriodType;        //期数类型
    public String purpose;  //用途
    public String repayMethod; //还款方式

    public List<Capital> capitaList; // 资金方信息
    public String borrowingStep; // 借款步骤
}
