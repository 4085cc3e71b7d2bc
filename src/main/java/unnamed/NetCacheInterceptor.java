/*
 * When NetWorkUtil reports no active network, forces the request to be answered from OkHttp's
 * cache and rewrites the response's caching headers. With a network, the request passes through
 * untouched.
 */
package unnamed;

import com.garlevel.loan.common.utils.net.NetWorkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络缓存策略：
 */

public class NetCacheInterceptor implements Interceptor {

  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    //断网的情况下强制读取缓存数据
    if (!NetWorkUtil.isNetworkActive()) {
      request = request.newBuilder()
          .method(request.method(), request.body())
          .cacheControl(CacheControl.FORCE_CACHE)
          .build();
      Response response = chain.proceed(request);
      // In seconds: 60 × 60 × 6 = 21600.
      int maxStale = 60 * 60 * 6;//离线的时候的缓存的过期时间
      return response.newBuilder()
          .removeHeader("Pragma")
          .removeHeader("Cache-Control")
          .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
          .build();
    }
    //return
    return chain.proceed(request);
  }

}
