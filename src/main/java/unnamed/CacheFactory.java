package unnamed;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

/**
 * The OkHttp disk cache, in the app's cache directory.
 */
public class CacheFactory {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    public static Cache createCache(Context context) {
        return new Cache(new File(context.getCacheDir(), "http_cache"), CACHE_SIZE);
    }
}
