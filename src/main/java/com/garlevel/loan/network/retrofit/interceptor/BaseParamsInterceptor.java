/*
 * Base OkHttp interceptor that passes every outgoing request through the subclass's buildRequest
 * and sends the result down the chain. The public params map and paramType are fields a subclass
 * can use while rebuilding the request.
 */
package com.garlevel.loan.network.retrofit.interceptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseParamsInterceptor implements Interceptor {


    public Map<String, Object> params = new HashMap<>();
    public Type paramType;
    public enum Type {
        ADD, UPDATE, REMOVE
    }
    /**
     * Returns the text "null" for null input and strips line feeds. It then URL-encodes the whole
     * value as UTF-8 only if a control character or one at or above 0x7F remains, so "é" becomes
     * "%C3%A9" while "abc" comes back unchanged.
     */
    public String encodeValue(String value) throws UnsupportedEncodingException {
        if (value == null) {
            return "null";
        }
        String newValue = value.replace("\n", "");
        for (int i = 0, length = newValue.length(); i < length; i++) {
            char c = newValue.charAt(i);
            if (c <= '\u001F' || c >= '\u007F') {
                return URLEncoder.encode(newValue, "UTF-8");
            }

        }
        return newValue;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = buildRequest(chain.request());
        return chain.proceed(request);
    }

    public abstract Request buildRequest(Request request) throws UnsupportedEncodingException;
}
