package com.garlevel.loan.module.service;

import android.support.v4.app.Fragment;

/**
 * Me-module service contract that supplies the Fragment for its screen.
 */
public interface IMeModuleService extends IService {

    Fragment getMeFragment();
}
