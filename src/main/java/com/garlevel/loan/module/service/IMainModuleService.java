package com.garlevel.loan.module.service;

import unnamed.NotchProperty;

/**
 * Main-module contract: device-info upload by token, contacts job, main tab, notch data, key
 * fetch, logout.
 */
public interface IMainModuleService extends IService {
    void startUploadUserDeviceInfo(String token);
    void startGetContactsJob();
    int getMainTab();
    NotchProperty getNotchProperty();
    void fetchPubKey();
    void doLogout();
}
