/*
 * Collects the module services the application asks to have managed. init reads the module-name
 * array from the application by reflection, asks ModuleServiceManager for each name, and stores
 * each service found under its name. Names without a service are logged and skipped. One instance
 * serves the whole process.
 */
package unnamed;

import android.app.Application;

import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.IService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 模块托管：init时取得应用声明需要托管的模块名（defineModulesNeedManagedByModuleName），
 * 经ModuleServiceManager创建各模块的服务并保存。
 */
public class ModuleManager {

    /**
     * Keyed by module name; a name repeated in the array, or a second init, overwrites the earlier
     * entry.
     */
    private Map<String, IService> managedModules = new HashMap<>();

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Application application) {
        for (String moduleName : definedModuleNames(application)) {
            IService service = ModuleServiceManager.getInstance().getService(moduleName);
            if (service != null) {
                managedModules.put(moduleName, service);
            } else {
                Logger.e("ModuleManager", "module not found: " + moduleName);
            }
        }
    }

    /**
     * defineModulesNeedManagedByModuleName is protected in BaseApplication, so it is read by reflection.
     */
    private String[] definedModuleNames(Application application) {
        // getDeclaredMethod only sees methods declared on that exact class, so the loop climbs
        // from the runtime class through its superclasses until one declares the method.
        for (Class<?> cls = application.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod("defineModulesNeedManagedByModuleName");
                method.setAccessible(true);
                String[] names = (String[]) method.invoke(application);
                return names == null ? new String[0] : names;
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (Exception e) {
                Logger.e("ModuleManager", e.getMessage());
                // Any failure other than a missing method, such as an exception thrown by the
                // method itself, stops the search, and an empty array is returned.
                break;
            }
        }
        return new String[0];
    }

    static class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }
}
