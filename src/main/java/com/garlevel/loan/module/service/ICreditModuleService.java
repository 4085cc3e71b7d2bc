package com.garlevel.loan.module.service;

import android.support.v4.app.Fragment;

/**
 * Credit-module service contract: user and product details, real-name status, help and avatar
 * URLs, clear, credit Fragment.
 */
public interface ICreditModuleService extends IService {
    String getProductName();
    String getUserName();
    String getUserIdentityNo();
    String getPhone();
    void clear();
    boolean isRealName();
    String getHelpUrl();
    String getAvatarUrl();
    Fragment getCreditFragment();
}
