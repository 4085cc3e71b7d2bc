/*
 * Singleton that caches Retrofit service proxies for a list of registered interface classes,
 * starting with IBaseApi. getService returns the proxy for a registered class, creating it from
 * the given Retrofit on first request. For an unregistered class it returns null.
 */
package unnamed;

import com.garlevel.loan.network.retrofit.IBaseApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;

public class ServiceRegistry {

    /**
     * Plain ArrayList: a class added twice appears twice, and lookup stops at the first match.
     */
    private List<Class> services = new ArrayList<>();

    private Map<Class, Object> serviceCache = new ConcurrentHashMap<>();

    private ServiceRegistry() {
        addService(IBaseApi.class);
    }

    public <T> void addService(Class<T> tClass) {
        services.add(tClass);
    }

    public static ServiceRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public <T> T getService(Retrofit retrofit, Class<T> tClass) {

        for (Class aClass : services) {
            if (tClass == aClass) {
                Object object;
                if (serviceCache.containsKey(tClass)) {
                    object = serviceCache.get(tClass);
                } else {
                    // The cache is keyed by class only, so a later call with a different Retrofit
                    // still returns the proxy built from the first one.
                    serviceCache.put(tClass, retrofit.create(tClass));
                    object = serviceCache.get(tClass);
                }
                return (T) object;
            }
        }
        return null;
    }

    static class InstanceHolder {
        private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    }
}
