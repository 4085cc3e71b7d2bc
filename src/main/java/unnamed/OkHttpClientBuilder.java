/*
 * Collects OkHttp client settings and builds the client, filling in default timeouts and a
 * connection pool. It also adds four default interceptors unless one is already registered under
 * the same key. Application and network interceptors are kept in maps keyed by name. build() reads
 * the fields when it runs, and the pool it creates is stored back and reused by later builds.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * 请求构建者
 */


public class OkHttpClientBuilder {

    private Cache cache;
    private OkHttpClient.Builder builder;
    private CookieJar cookieJar;
    private HostnameVerifier hostnameVerifier;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;
    private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    private long readTimeout = 10 * 1000;//10s
    private long writeTimeout = 10 * 1000;//10s
    private long connectTimeout = 5 * 1000;//5s
    private Proxy proxy = null;
    private ConnectionPool connectionPool = null;


    /**
     * Passed to HttpLoggingInterceptor, where 3 means no logging.
     */
    private int logLevel = 3;
    private Map<String, Interceptor> interceptors;
    private Map<String, Interceptor> networkInterceptors;

    public OkHttpClientBuilder() {
        interceptors = new HashMap<>();
        networkInterceptors = new HashMap<>();
    }

    public OkHttpClientBuilder setCache(Cache cache) {
        this.cache = cache;
        return this;
    }

    public OkHttpClientBuilder addInterceptor(@NonNull Interceptor interceptor) {
        // Keyed by simple class name, so a second interceptor of the same class replaces the
        // first, and anonymous classes all share the empty name.
        interceptors.put(interceptor.getClass().getSimpleName(), interceptor);
        return this;
    }

    public OkHttpClient build() {
        // Zero or negative timeouts fall back to the defaults; readTimeout 0, for example, becomes
        // 10000 ms.
        if (readTimeout <= 0) readTimeout = 10 * 1000;
        if (writeTimeout <= 0) writeTimeout = 10 * 1000;
        if (connectTimeout <= 0) connectTimeout = 5 * 1000;

        builder = new OkHttpClient.Builder()
                .readTimeout(readTimeout, timeUnit)
                .writeTimeout(writeTimeout, timeUnit)
                .connectTimeout(connectTimeout, timeUnit);
        if (cache != null) builder.cache(cache);
        if (cookieJar != null) builder.cookieJar(cookieJar);
        // A custom SSL setup is applied only when both the socket factory and the trust manager
        // are set; either one alone is ignored.
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        if (hostnameVerifier != null) builder.hostnameVerifier(hostnameVerifier);

        // The default pool keeps up to 8 idle connections.
        if (connectionPool == null) {
            // 避免每次请求都关闭socket，这里设置了15秒
            connectionPool = new ConnectionPool(8, 15, TimeUnit.SECONDS);
        }
        builder.connectionPool(connectionPool);

        if (proxy != null) {
            builder.proxy(proxy);
        }


        // Keys are compared literally; a user interceptor stored under "NetCacheInterceptor" does
        // not suppress the "RxNetCacheInterceptor" default.
        if (!interceptors.containsKey("RxCacheInterceptor")) {
            interceptors.put("RxCacheInterceptor", new RxCacheInterceptor());
        }

        if (!networkInterceptors.containsKey("RxNetCacheInterceptor")) {
            networkInterceptors.put("RxNetCacheInterceptor", new NetCacheInterceptor());
        }

        if (!networkInterceptors.containsKey("RxCommonHeaderInterceptor")) {
            networkInterceptors.put("RxCommonHeaderInterceptor", new CommonHeaderInterceptor());
        }
        if (!networkInterceptors.containsKey("RxHttpLoggingInterceptor")) {
            networkInterceptors.put("RxHttpLoggingInterceptor", new HttpLoggingInterceptor(logLevel));
        }

        // HashMap iteration order is unspecified, so interceptors do not run in the order they
        // were added.
        for (Map.Entry<String, Interceptor> entry : interceptors.entrySet()) {
            builder.addInterceptor(entry.getValue());
        }

        for (Map.Entry<String, Interceptor> entry : networkInterceptors.entrySet()) {
            builder.addNetworkInterceptor(entry.getValue());
        }
        return builder.retryOnConnectionFailure(true).build();
    }
}
