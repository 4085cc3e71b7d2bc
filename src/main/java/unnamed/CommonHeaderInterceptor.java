/*
 * Rebuilds each request with the inherited params copied into headers. Each value is URL-encoded
 * through encodeValue. It also sets If-Modified-Since from a value that SpUtils stores under the
 * request's full URL.
 */
package unnamed;

import com.garlevel.loan.network.retrofit.interceptor.BaseParamsInterceptor;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.Request;

/**
 * 设置公共头文件
 */


public class CommonHeaderInterceptor extends BaseParamsInterceptor {


  {
    // The instance initializer selects UPDATE, so header() replaces a same-named header instead of
    // adding a second one as ADD would.
    paramType = Type.UPDATE;
  }

  @Override public Request buildRequest(Request request) throws UnsupportedEncodingException {
    Request.Builder requestBuilder = request.newBuilder();


    requestBuilder.method(request.method(), request.body());
    if (params.size() > 0) {
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        switch (paramType) {
          case ADD:
            // Values must be Strings because of the cast; a null value is sent as an empty header.
            requestBuilder.addHeader(entry.getKey(), entry.getValue() == null ? "" : encodeValue((String) entry.getValue()));
            break;
          case UPDATE:
            requestBuilder.header(entry.getKey(), entry.getValue() == null ? "" : encodeValue((String) entry.getValue()));
            break;
        }
      }
    }


    // 服务器校验文件是否过期
    requestBuilder.header("If-Modified-Since",
        SpUtils.getString(request.url().toString(), "-1"));
    // The If-Modified-Since lookup set above uses the whole URL string as key, so a URL with
    // nothing stored sends "-1".
    return requestBuilder.build();
  }


}
