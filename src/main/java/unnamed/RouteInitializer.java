/*
 * Contract for adding String-keyed IRouteGroup classes into a route map the caller passes in.
 */
package unnamed;

import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public interface RouteInitializer {

    void loadInto(Map<String, Class<? extends IRouteGroup>> routes);
}
