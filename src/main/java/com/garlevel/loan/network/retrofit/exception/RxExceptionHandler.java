/*
 * Turns any Throwable from a network call into an RxException that carries an int code and a
 * Chinese message for the user. handleException logs the error and passes an existing RxException
 * through unchanged. It maps HTTP status codes to messages and copies the code and message from
 * server and format exceptions. Parse, connection, SSL, timeout, cast, null and unknown-host
 * failures get codes from the nested ERROR table, and anything else becomes ERROR.UNKNOWN with its
 * own message. Branches are tested in order, so the first matching type decides.
 */
package com.garlevel.loan.network.retrofit.exception;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

import unnamed.Logger;

public class RxExceptionHandler {

    /**
     * Standard HTTP status codes, matched against HttpException.code() in handleException; each
     * one gets a fixed Chinese message.
     */
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * 417 and 302 get their own cases; 302 is reported only as a generic network error.
     */
    private static final int HANDLE_ERROR = 417;
    private static final int ACCESS_DENIED = 302;

    /**
     * Every branch assigns ex. For example, a Retrofit HttpException with status 503 becomes code
     * 503 with 服务器不可用, and a SocketTimeoutException becomes code 1006 with 连接超时.
     */
    public static RxException handleException(Throwable e) {

        Logger.e("RxExceptionHandler", e.getMessage());
        // getCause may be null, so an empty string is logged in that case.
        Logger.e("RxExceptionHandler", e.getCause() != null ? e.getCause().getMessage() : "");

        RxException ex;
        // An RxException already carries a code and a message, so it is returned as is, without
        // remapping.
        if (e instanceof RxException) {
            ex = (RxException) e;
            return ex;
        } else if (!(e instanceof RxServerException) && e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // The HTTP status itself becomes the error code, so callers see values such as 404 or
            // 500 from this branch.
            ex = new RxException(e, httpException.code());
            switch (ex.getCode()) {
                case GATEWAY_TIMEOUT:    //网关响应超时
                    ex.setMessage("网关响应超时");
                    break;
                case UNAUTHORIZED:
                    ex.setMessage("未授权的请求");
                    break;
                case ACCESS_DENIED:
                    ex.setMessage("网络错误");
                    break;
                case FORBIDDEN:
                    ex.setMessage("禁止访问");
                    break;
                case NOT_FOUND:
                    ex.setMessage("服务器地址未找到");
                    break;
                case REQUEST_TIMEOUT:
                    ex.setMessage("请求超时");
                    break;
                case SERVICE_UNAVAILABLE:    //服务器不可用
                    ex.setMessage("服务器不可用");
                    break;
                case INTERNAL_SERVER_ERROR:
                    ex.setMessage("服务器出错");
                    break;
                case BAD_GATEWAY:  //无效的请求
                    ex.setMessage("无效的请求");
                    break;
                case HANDLE_ERROR:
                    ex.setMessage("接口处理失败");
                    break;
                // The switch compares the raw status with ERROR.TOKEN_EXPIRED (9555) as well as
                // with the HTTP constants.
                case ERROR.TOKEN_EXPIRED:
                    ex.setMessage("token过期");
                    break;

                default:
                    // A status with no case keeps its code, and the original exception's message
                    // is copied only when the new RxException has none.
                    if (TextUtils.isEmpty(ex.getMessage())) {
                        ex.setMessage(e.getMessage());
                    } else if (TextUtils.isEmpty(ex.getMessage()) && e.getLocalizedMessage() != null) {
                        ex.setMessage(e.getLocalizedMessage());
                    } else if (TextUtils.isEmpty(ex.getMessage())) {
                        ex.setMessage("未知错误");
                    }
                    break;
            }
        } else if (e instanceof RxServerException) {
            // Server and format exceptions supply their own code and message, which are copied
            // unchanged onto the new RxException.
            RxServerException serverException = (RxServerException) e;
            ex = new RxException(serverException, serverException.getCode());
            ex.setMessage(serverException.getMessage());
        } else if (e instanceof RxFormatException) {
            RxFormatException formatException = (RxFormatException) e;
            ex = new RxException(formatException, formatException.getCode());
            ex.setMessage(formatException.getMessage());
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            // Gson, org.json and java.text parse failures all share PARSE_ERROR (1001).
            ex = new RxException(e, ERROR.PARSE_ERROR);
            ex.setMessage("解析错误");
        } else if (e instanceof ConnectException) {
            ex = new RxException(e, ERROR.NETWORK_ERROR);
            ex.setMessage("连接失败");
        } else if (e instanceof SSLHandshakeException) {
            // Only the thrown type is checked, not its cause. A handshake failure that wraps a
            // certificate path error therefore lands here with SSL_ERROR, not with SSL_NOT_FOUND
            // below.
            ex = new RxException(e, ERROR.SSL_ERROR);
            ex.setMessage("证书验证失败");
        } else if (e instanceof CertPathValidatorException) {
            Logger.e("RxExceptionHandler", e.getMessage());
            ex = new RxException(e, ERROR.SSL_NOT_FOUND);
            ex.setMessage("证书路径没找到");
        } else if (e instanceof SSLPeerUnverifiedException) {
            Logger.e("RxExceptionHandler", e.getMessage());
            // This case shares SSL_NOT_FOUND with the path case; only the message tells the two
            // apart.
            ex = new RxException(e, ERROR.SSL_NOT_FOUND);
            ex.setMessage("无有效的SSL证书");
        } else if (e instanceof ConnectTimeoutException) {
            // Apache connect timeouts and socket timeouts both map to TIMEOUT_ERROR (1006) with
            // the same message.
            ex = new RxException(e, ERROR.TIMEOUT_ERROR);
            ex.setMessage("连接超时");
        } else if (e instanceof SocketTimeoutException) {
            ex = new RxException(e, ERROR.TIMEOUT_ERROR);
            ex.setMessage("连接超时");
        } else if (e instanceof ClassCastException) {

            // Cast errors get FORMAT_ERROR (1008); the null-pointer branch below gets the negative
            // code NULL (-100).
            ex = new RxException(e, ERROR.FORMAT_ERROR);
            ex.setMessage("类型转换出错");
        } else if (e instanceof NullPointerException) {

            ex = new RxException(e, ERROR.NULL);
            ex.setMessage("数据有空");
        } else if (e instanceof UnknownHostException) {
            Logger.e("RxExceptionHandler", e.getMessage());
            // This reuses the HTTP constant 404, so an unresolved host has the same code as an
            // HTTP 404 and differs only by message.
            ex = new RxException(e, NOT_FOUND);
            ex.setMessage("服务器地址未找到,请检查网络或Url");
        } else {
            Logger.e("RxExceptionHandler", e.getMessage());
            // Any other type, for example an IllegalStateException, gets UNKNOWN (1000) and keeps
            // its own message, which may be null.
            ex = new RxException(e, ERROR.UNKNOWN);
            ex.setMessage(e.getMessage());
        }
        return ex;
    }

    /**
     * Codes placed in RxException for failures that are not HTTP errors. Most of them lie between
     * 1000 and 1012. The exceptions are NULL (-100), VERIFY_SIGN_FAIL (5), BIND_CARD_FAIL (133)
     * and TOKEN_EXPIRED (9555), and the last is also matched against HTTP status codes.
     */
    public static class ERROR {
        /**
         * 绑卡失败
         */
        public static final int BIND_CARD_FAIL = 133;

        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORK_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;
        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
        /**
         * 连接超时
         */
        public static final int TIMEOUT_ERROR = 1006;
        /**
         * 证书路径没找到
         */
        public static final int SSL_NOT_FOUND = 1007;
        /**
         * 类型转换错误
         */
        public static final int FORMAT_ERROR = 1008;
        /**
         * 数据文空
         */
        public static final int NULL = -100;

        /**
         * 非法保存路径
         */
        public static final int INVALID_SAVING_PATH = 1009;
        /**
         * 非法的保存文件
         */
        public static final int INVALID_SAVING_FILE = 1010;

        /**
         * 签名参数错误
         */
        public static final int VERIFY_SIGN_FAIL = 5;

        /**
         * token过期
         */
        public static final int TOKEN_EXPIRED = 9555;

        /**
         * 加密错误
         */
        public static final int ENCRYPT_ERROR = 1011;
        /**
         * 解密错误
         */
        public static final int DECRYPT_ERROR = 1012;
    }
}
