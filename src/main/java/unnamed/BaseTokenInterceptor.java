/*
 * OkHttp interceptor that adds a "token" header, with the value from the subclass's getToken(),
 * when a request carries NeedToken: true. It then strips the NeedToken and ParseToken marker
 * headers and passes the rebuilt request on.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头 NeedToken 为 true 时添加 token 头，并移除 NeedToken、ParseToken 标记头
 */

public abstract class BaseTokenInterceptor implements Interceptor {

  /**
   * Written as full "name: value" lines; intercept reads only the value of the NeedToken header.
   */
  public static final String HEADER_NEED_TOKEN = "NeedToken: true";
  public static final String HEADER_NO_NEED_TOKEN = "NeedToken: false";


  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Request.Builder newBuilder = request.newBuilder();
    // Boolean.parseBoolean gives false for a missing header or any text other than "true", so such
    // requests get no token.
    if (Boolean.parseBoolean(request.header("NeedToken"))) {
      newBuilder.header("token", getToken());
    }
    // Both marker headers are removed whether or not a token was added, so they are not sent on.
    return chain.proceed(newBuilder.removeHeader("NeedToken")
        .removeHeader("ParseToken")
        .method(request.method(), request.body())
        .build());
  }


  protected abstract String getToken();

  protected abstract void saveToken(String token);
}
