/*
 * Wraps the CurPeriod list returned by the repaymentCurr request.
 */
package com.garlevel.loan.bill.net.response;

import java.util.List;

public class CurPeriods {
   public List<CurPeriod> curPeriods;
}
