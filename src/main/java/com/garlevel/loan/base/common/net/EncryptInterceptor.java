/*
 * Encrypts outgoing request bodies and decrypts successful replies for requests whose NeedEncrypt
 * header is true, letting every other request pass unchanged. Each encrypted call gets a random
 * requestId, and "url#requestId" is the key under which its AES key, MAC key and salt sit in the
 * EncryptManager singleton. doEncrypt creates and stores those keys. decrypt rebuilds the same key
 * from the sent request's url and requestId header, uses the keys, then removes them. Failures
 * become local responses from buildErrorResponse, whose status is an RxExceptionHandler error code
 * and whose JSON body carries code and errorMsg.
 */
package com.garlevel.loan.base.common.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import unnamed.CryptoUtils;
import unnamed.JsonBuilder;
import unnamed.Logger;
import unnamed.SpUtils;

/**
 * 请求数据加密
 */

public class EncryptInterceptor implements Interceptor {

    private static final String UTF8 = "UTF-8";

    //用于判断是否进行加密
    public static final String HEADER_NEED_ENCRYPT = "NeedEncrypt: true";
    public static final String HEADER_NO_NEED_ENCRYPT = "NeedEncrypt: false";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        if (request == null) {
            response = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "加密失败，请求不能为空");
        } else if (!Boolean.parseBoolean(request.header("NeedEncrypt"))) {
            response = chain.proceed(request);
        } else {
            // A fresh UUID per call makes the key "url#requestId" distinct even when two calls hit
            // the same URL at once, so their key sets never collide.
            String requestId = UUID.randomUUID().toString();
            Logger.debug("EncryptInterceptor", "requestId: " + requestId);
            RequestBody requestBody = encrypt(requestId, request);
            // encrypt returns null only when the request has no body, so a bodiless request
            // flagged for encryption is answered locally with ENCRYPT_ERROR and never sent.
            if (requestBody == null) {
                response = buildErrorResponse(chain, RxExceptionHandler.ERROR.ENCRYPT_ERROR, "加密失败，请求参数不能为空");
            } else {
                // The flag header is dropped before sending. The requestId header is required
                // because decrypt reads it back from response.request() to find the stored keys.
                // Only the body is swapped; the method is kept.
                Request newRequest = request.newBuilder()
                        .removeHeader("NeedEncrypt")
                        .addHeader("requestId", requestId)
                        .method(request.method(), requestBody)
                        .build();
                Response originalResponse = chain.proceed(newRequest);
                if (originalResponse == null) {
                    response = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "解密失败，请求回包不能为空");
                } else {
                    response = decrypt(chain, originalResponse);
                }
            }
        }
        return response;
    }

    private RequestBody encrypt(String requestId, Request request) throws IOException{
        RequestBody oldBody = request.body();
        RequestBody newBody;
        if (oldBody != null) {
            HttpUrl httpUrl = request.url();
            String requestKey = httpUrl.toString() + "#" + requestId;
            if (oldBody instanceof MultipartBody) {
                newBody = buildNewMultipart(requestKey, (MultipartBody) oldBody);
            } else {
                String oldParams = extractFromRequestBody(oldBody);
                String newParams = doEncrypt(requestKey, oldParams);
                newBody = RequestBody.create(MediaType.parse("text/plain;charset=" + UTF8), newParams);
            }
        } else {
            newBody = null;
        }
        return newBody;
    }

    private Response decrypt(Chain chain, Response response) throws IOException{
        Response newResponse = response;
        // Only 2xx replies are decrypted; any other reply is returned as received, and its keys
        // are not removed here.
        if (newResponse.isSuccessful()) {
            Request request = newResponse.request();
            String requestId = request.header("requestId");
            String requestKey = request.url().toString() + "#" + requestId;
            // Null if no keys were stored under this url and requestId, so nothing can be
            // decrypted.
            EncryptManager.InnerSecretKeys secretKeys = EncryptManager.getInstance().getSecretKeys(requestKey);
            if (secretKeys == null) {
                Logger.error("EncryptInterceptor", "InnerSecretKeys is null, requestKey = " + requestKey);
                response.close();
                newResponse = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "解密失败, 密钥不能为空");
            } else {
                ResponseBody responseBody = newResponse.body();

                BufferedSource responseSource = responseBody.source();
                // Buffers the whole body so the read below sees the complete ciphertext.
                responseSource.request(Long.MAX_VALUE);
                Buffer responseBuffer = responseSource.buffer();

                MediaType contentType = responseBody.contentType();
                Charset charset = Charset.forName(UTF8);
                if (contentType != null) {
                    charset = contentType.charset(charset);
                }

                String resBodyString = responseBuffer.readByteString().string(charset);
                // The original body is fully read and closed here because a new body replaces it
                // below.
                responseBody.close();

                if (TextUtils.isEmpty(resBodyString)) {
                    newResponse = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "解密失败， 密文不能为空");
                } else {
                    String decryptJson = "";
                    try {
                        // Any exception is only logged and leaves decryptJson empty, which the
                        // next check turns into DECRYPT_ERROR.
                        decryptJson = CryptoUtils.decryptAndVerify(resBodyString, secretKeys.macKey, secretKeys.aesKey, secretKeys.salt);
                    } catch (Exception e) {
                        Logger.error("EncryptInterceptor", e.getMessage());
                    }
                    // Keys are dropped once decryption has been tried, whether it worked or not,
                    // so each key set serves one round trip.
                    EncryptManager.getInstance().removeSecretKeys(requestKey);
                    if (TextUtils.isEmpty(decryptJson)) {
                        newResponse = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "解密失败，返回结果校验不通过");
                        return newResponse;
                    }

                    Logger.info("EncryptInterceptor", "开始校验返回结果是否JSON格式");
                    try {
                        // Output that is not JSON, or that parses to null, is rejected. A missing
                        // "data" field is only logged, and the reply still goes through.
                        JSONObject jsonObject = JSON.parseObject(decryptJson);
                        if (jsonObject == null) {
                            newResponse = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "解密失败，返回结果不能为空");
                            return newResponse;
                        } else if(!jsonObject.containsKey("data")){
                            Logger.error("EncryptInterceptor", "返回结果不包含data字段: " + decryptJson);
                        }
                    } catch (Throwable t) {
                        Logger.error("EncryptInterceptor", t.getMessage());
                        newResponse = buildErrorResponse(chain, RxExceptionHandler.ERROR.DECRYPT_ERROR, "解密失败，返回结果不是JSON格式");
                        return newResponse;
                    }
                    Logger.info("EncryptInterceptor", "结束校验返回结果是否JSON格式");

                    // Status and headers of the server reply are kept; only the body becomes the
                    // plaintext JSON.
                    newResponse = newResponse.newBuilder()
                            .body(ResponseBody.create(MediaType.parse("application/json;charset=" + UTF8), decryptJson))
                            .build();
                }
            }
        }
       return newResponse;
    }

    private String doEncrypt(String requestKey, String oldParams) throws IOException {
        String newParams = "";
        // Reuses keys already stored under this requestKey. Because every encrypted part of one
        // multipart request shares the same requestKey, all of those parts are encrypted with one
        // key set.
        EncryptManager.InnerSecretKeys secretKeys = EncryptManager.getInstance().getSecretKeys(requestKey);
        if (secretKeys == null) {
            secretKeys = new EncryptManager.InnerSecretKeys();
            secretKeys.aesKey = CryptoUtils.randomId();
            secretKeys.macKey = CryptoUtils.randomId();
            // The salt is the first 8 characters of a random id.
            secretKeys.salt = CryptoUtils.randomId().substring(0, 8);
            EncryptManager.getInstance().addSecretKeys(requestKey, secretKeys);
            Logger.info("EncryptInterceptor", "创建密钥，requestKey = " + requestKey);
        }
        try {
            // The server public key comes from SpUtils under "key_public_key", with an empty
            // default.
            String serverPublicKey = SpUtils.getString("key_public_key", "");
            newParams = CryptoUtils.encryptAndSign(oldParams, serverPublicKey, secretKeys.macKey, secretKeys.aesKey, secretKeys.salt);
        } catch (Exception e) {
            Logger.error("EncryptInterceptor", e.getMessage());
            throw new IOException(e.getMessage(), e);
        }
        // The ciphertext is URL-encoded for the plain-text body. A failed encryption throws with
        // its cause; an empty one yields null.
        if (!TextUtils.isEmpty(newParams)) {
            newParams = URLEncoder.encode(newParams, UTF8);
            Logger.debug("EncryptInterceptor", "request: " + newParams);
        } else {
            newParams = null;
        }
        return newParams;
    }

    /**
     * Builds a response locally without any network call. The given error code is used as the HTTP
     * status, the message as the reason phrase, and the body is JSON such as
     * {"code":code,"errorMsg":errorMsg}.
     */
    private Response buildErrorResponse(Chain chain, int code, String errorMsg) {
        MediaType mediaType = MediaType.parse("application/json;charset=" + UTF8);
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("code", code);
        jsonBuilder.put("errorMsg", errorMsg);
        return new Response.Builder()
                .request(chain.request())
                .message(errorMsg)
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .body(ResponseBody.create(mediaType, jsonBuilder.toJsonString()))
                .sentRequestAtMillis(-1L)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build();
    }

    /**
     * The multipart type, part order and part headers are kept. Only parts that isMultipartParams
     * accepts are replaced by ciphertext.
     */
    private RequestBody buildNewMultipart(String requestKey, MultipartBody oldMultipart) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(oldMultipart.type());

        for (int i = 0; i < oldMultipart.size(); i++) {
            MultipartBody.Part part = oldMultipart.part(i);
            if (isMultipartParams(part)) {
                String oldParams = extractFromRequestBody(part.body());
                // Each matching part yields its own ciphertext but uses the shared keys of this
                // request.
                String newParams = doEncrypt(requestKey, oldParams);
                RequestBody newRequestBody = RequestBody.create(MediaType.parse("text/plain;charset=" + UTF8), newParams);
                builder.addPart(part.headers(), newRequestBody);
            } else {
                builder.addPart(part);
            }
        }

        return builder.build();
    }

    /**
     * Walks the part's header names in the order names() returns them. The first header with a
     * non-empty value decides alone: the result is true if that value contains "params", for
     * example a Content-Disposition of form-data; name="params".
     */
    private boolean isMultipartParams(MultipartBody.Part part) {
        boolean res = false;
        Headers headers = part.headers();
        String[] names = headers.names().toArray(new String[]{});
        for (String name : names) {
            String value = headers.get(name);
            if (!TextUtils.isEmpty(value)) {
                res = value.contains("params");
                break;
            }
        }
        return res;
    }

    /**
     * Writes the body into a buffer and decodes it with the charset of its content type, falling
     * back to UTF-8.
     */
    private String extractFromRequestBody(RequestBody body) throws IOException{
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        MediaType mediaType = body.contentType();
        Charset charset = Charset.forName(UTF8);
        if (mediaType != null) {
            charset = mediaType.charset(charset);
        }
        return buffer.readString(charset);
    }
}
