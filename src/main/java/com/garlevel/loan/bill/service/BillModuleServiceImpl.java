/*
 * Exposes the bill module through IBillModuleService: each call hands out a fresh BillFragment
 * instance, and a fixed layout resource is returned for the repayment card.
 */
package com.garlevel.loan.bill.service;

import android.support.v4.app.Fragment;

import com.garlevel.loan.bill.R;
import com.garlevel.loan.bill.v.widget.BillFragment;
import com.garlevel.loan.module.service.IBillModuleService;

public class BillModuleServiceImpl implements IBillModuleService {
    @Override
    public Fragment getBillFragment() {
        return BillFragment.newInstance();
    }

    @Override
    public int getRepayCardLayout() {
        return R.layout.bill_repay_card1;
    }
}
