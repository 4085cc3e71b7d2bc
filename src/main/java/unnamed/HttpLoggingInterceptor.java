/*
 * Logs request details before the call and response details after it through Logger, with the
 * amount of detail chosen by an integer level. Level 0 logs tag, url and bodies. Level 1 logs tag,
 * url and request headers, and nothing for the response. Level 2 logs tag, url, headers and bodies
 * both ways. Any other level logs nothing and only passes the request through.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {


  /**
   * 3 matches none of the cases, so the no-argument constructor gives an interceptor that logs
   * nothing.
   */
  private int level = 3;

  public HttpLoggingInterceptor() {

  }

  public HttpLoggingInterceptor(int level) {
    this.level = level;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    switch (level) {
      case 0:
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request tag = " + chain.request().tag());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request url = " + chain.request().url());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request body = " + chain.request().body());
        break;

      case 1:
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request tag = " + chain.request().tag());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request url = " + chain.request().url());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request headers = " + chain.request().headers().toString());
        break;

      case 2:
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request tag = " + chain.request().tag());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request url = " + chain.request().url());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request headers = " + chain.request().headers().toString());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request body = " + chain.request().body());
        break;

    }

    // The request goes on unchanged; both switches only read from the chain and the response.
    Response response = chain.proceed(chain.request());
    switch (level) {
      case 0:
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request tag = " + chain.request().tag());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request url = " + chain.request().url());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor response body = " + response.body());
        break;
      case 1:

        break;
      case 2:
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request tag = " + chain.request().tag());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor request url = " + chain.request().url());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor response headers = " + response.headers().toString());
        Logger.i("RxHttpLoggingInterceptor",
            "LoggingInterceptor response body = " + response.body());
        break;

    }
    return response;
  }


}
