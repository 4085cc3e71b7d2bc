/*
 * Maps short service implementation names to fully qualified class names, filled once when the
 * class loads; ModuleServiceManager copies this table by reading the public map field
 * reflectively.
 */
package com.garlevel.loan.module;

import java.util.HashMap;

/**
 * 模块的索引管理
 */
public class ModuleIndexManager {

    /**
     * Keys are the names that callers pass to ModuleServiceManager.getService.
     */
    public static HashMap<String, String> map = new HashMap<>();

    static {
        map.put("BillModuleServiceImpl","com.garlevel.loan.bill.service.BillModuleServiceImpl");
        map.put("MeModuleServiceImpl","com.garlevel.loan.me.service.MeModuleServiceImpl");
        map.put("LoginModuleServiceImpl","com.garlevel.loan.login.service.LoginModuleServiceImpl");
        map.put("MainModuleServiceImpl","com.garlevel.loan.main.service.MainModuleServiceImpl");
        map.put("CreditModuleServiceImpl","com.garlevel.loan.credit.service.CreditModuleServiceImpl");
    }

    public HashMap<String, String> getMap() {
        return map;
    }
}
