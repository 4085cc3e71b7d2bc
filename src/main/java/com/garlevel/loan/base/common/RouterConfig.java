/*
 * Route path strings, each of the form "/group/Page", where the group matches the constant's
 * prefix before the underscore.
 */
package com.garlevel.loan.base.common;

public interface RouterConfig {

    String main_MainActivity = "/main/MainActivity";

    //== 登录
    String login_LoginActivity = "/login/LoginActivity";

    //== 账单页fragment
    String bill_BillFragment = "/bill/BillFragment";
    String bill_BillDetailActivity = "/bill/BillDetailActivity";
    /**
     * The constant name and the last path segment differ here; routing uses the path string.
     */
    String bill_RepayRecordActivity = "/bill/BillRepayRecordActivity";
    String bill_BillRepayPeriodsActivity = "/bill/BillRepayPeriodsActivity";
    String bill_BillRepayConfirmActivity = "/bill/BillRepayConfirmActivity";

    //== 信用fragment
    String credit_CreditFragment = "/credit/CreditFragment";
    String credit_AddBankCardActivity = "/credit/AddBankCardActivity";
    String credit_LoanRecordActivity = "/credit/LoanRecordActivity";
    String credit_RealNameActivity = "/credit/RealNameActivity";
    String credit_BankListActivity = "/credit/BankListActivity";

    //== 我的fragment
    String me_MeFragment = "/me/MeFragment";
    String me_MeRealnameActivity = "/me/MeRealnameActivity";
    String me_MeMsgListActivity = "/me/MeMsgListActivity";

    int NEED_LOGIN_CHECK_EXTRA = 2018;
}
