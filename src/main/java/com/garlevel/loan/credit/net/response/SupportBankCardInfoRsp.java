/*
 * Wraps the list of bank cards returned for supported cards.
 */
package com.garlevel.loan.credit.net.response;

import java.util.List;

public class SupportBankCardInfoRsp {
    public List<SupportBankCardInfo> bankCardList;
}
