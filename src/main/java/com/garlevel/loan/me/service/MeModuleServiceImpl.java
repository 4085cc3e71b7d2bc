/*
 * Implements IMeModuleService by returning whatever MeFragment.newInstance() gives on each call,
 * holding no state of its own.
 */
package com.garlevel.loan.me.service;

import android.support.v4.app.Fragment;

import com.garlevel.loan.me.v.widget.MeFragment;
import com.garlevel.loan.module.service.IMeModuleService;

public class MeModuleServiceImpl implements IMeModuleService {
    @Override
    public Fragment getMeFragment() {
        return MeFragment.newInstance();
    }
}
