/*
 * Contract for filling a map of ARouter interceptor classes keyed by integer.
 */
package unnamed;

import com.alibaba.android.arouter.facade.template.IInterceptor;

import java.util.Map;

public interface RouteInterceptorLoader {
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptorMap) ;
}
