/*
 * Creates module services by name through reflection, so callers depend only on the IService
 * interfaces. A static block loads ModuleIndexManager by class name, reads its public map field
 * and copies the entries into a private table. getService looks a name up in that table and builds
 * a new instance on each call.
 */
package com.garlevel.loan.module;

import com.garlevel.loan.module.service.IService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import unnamed.Logger;

/**
 * 业务模块中对象获取管理
 */
public class ModuleServiceManager {

    private static Map<String, String> moduleClassMap = new HashMap<>();

    static {

        try {
            Class cls = Class.forName("com.garlevel.loan.module.ModuleIndexManager");
            Object obj = cls.newInstance();
            Field field = cls.getField("map");
            field.setAccessible(true);
            HashMap indexMap = (HashMap) field.get(obj);
            if (indexMap != null && !indexMap.isEmpty()) {
                moduleClassMap.putAll(indexMap);
            }
        } catch (Throwable e) {
            // A failure here leaves the table empty, so every later getService returns null.
            Logger.e("ModuleServiceManager", e.getMessage());
        }
    }

    private ModuleServiceManager() {

    }

    public static ModuleServiceManager getInstance() {
        return ModuleServiceManager.InstanceHolder.instance;
    }

    public IService getService(String serviceName) {
        try {
            String serviceImpl = moduleClassMap.get(serviceName);
            // An unknown name yields null, which makes Class.forName throw and the method return
            // null.
            Class clz = Class.forName(serviceImpl);
            return (IService) clz.newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static class InstanceHolder {
        private static final ModuleServiceManager instance = new ModuleServiceManager();
    }
}
