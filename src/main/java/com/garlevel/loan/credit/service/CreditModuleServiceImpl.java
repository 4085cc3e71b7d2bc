/*
 * Implements ICreditModuleService for the credit module. It hands out the module's fragment and
 * answers user and product queries by reading the MemoryData singleton, and clear resets that
 * shared state. It keeps no state of its own, so each answer reflects whatever MemoryData holds at
 * call time. After clear, the getters return whatever MemoryData gives once cleared.
 */
package com.garlevel.loan.credit.service;

import android.support.v4.app.Fragment;

import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.v.widget.CreditFragment;
import com.garlevel.loan.module.service.ICreditModuleService;

public class CreditModuleServiceImpl implements ICreditModuleService {

    @Override
    public Fragment getCreditFragment() {
        return CreditFragment.newInstance();
    }

    @Override
    public boolean isRealName() {
        return MemoryData.getInstance().isRealName();
    }

    @Override
    public String getAvatarUrl() {
        return MemoryData.getInstance().getAvatarUrl();
    }

    @Override
    public String getPhone() {
        return MemoryData.getInstance().getUserPhone();
    }

    @Override
    public String getUserName() {
        return MemoryData.getInstance().getUserName();
    }

    @Override
    public String getUserIdentityNo() {
        return MemoryData.getInstance().getUserIdentityNo();
    }

    @Override
    public String getProductName() {
        return MemoryData.getInstance().getProductName();
    }

    @Override
    public String getHelpUrl() {
        return MemoryData.getInstance().getHelpUrl();
    }

    @Override
    public void clear() {
        MemoryData.getInstance().clear();
    }
}
