package unnamed;

import com.garlevel.loan.common.utils.net.NetWorkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application-level cache strategy, the partner of NetCacheInterceptor: while offline a request
 * is answered from the cache only (OkHttp gives 504 when nothing is cached). Online requests pass
 * through untouched.
 */
public class RxCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetWorkUtil.isNetworkActive()) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        return chain.proceed(request);
    }
}
