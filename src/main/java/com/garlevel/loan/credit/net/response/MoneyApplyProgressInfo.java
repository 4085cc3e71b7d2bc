/*
 * Describes application progress as a list of ApplyInfo steps, each with an int status, label,
 * date and tip, plus period and amount as strings.
 */
package com.garlevel.loan.credit.net.response;

import java.util.List;

public class MoneyApplyProgressInfo {

    public static final int APPLY_FINISH = 0;
    public static final int APPLYING = 1;
    public static final int APPLY_UNSTART = 2;

    public List<ApplyInfo> applyInfos;
    public String repayPeriod;      //期数
    public String applyMoney;       //金额

    public static class ApplyInfo {
        public int status;
        public String apply;
        public String date;
        public String tip;
    }
}
