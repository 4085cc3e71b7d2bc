/*
 * Supplies a transformer that turns a stream of RxResponse<T> envelopes into a stream of their
 * data. A null envelope, or a successful one with null data, raises JsonParseException. An
 * envelope that reports failure raises an RxException carrying its code and message, with
 * showToast set. Every error, whether from upstream or from the mapping, goes through
 * RxExceptionHandler.handleException and is re-emitted as the RxException it returns.
 */
package com.garlevel.loan.base.common.net;

import com.google.gson.JsonParseException;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import unnamed.Logger;
import unnamed.BaseSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * 统一处理返回的Response{@link RxResponse}
 */
public class Schedulers extends BaseSchedulers {

    /**
     * 请求接口返回值是 RxResponse<Object>
     */
    public static <T> ObservableTransformer<RxResponse<T>, T> response_data2() {
        return new ObservableTransformer<RxResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<RxResponse<T>> upstream) {
                // Runs once per emitted envelope; any exception thrown in extractData ends the
                // stream and reaches onErrorResumeNext below.
                return upstream.map(new Function<RxResponse<T>, T>() {
                    @Override
                    public T apply(RxResponse<T> tRxResponse) throws Exception {
                        return extractData(tRxResponse);
                    }

                    public T extractData(RxResponse<T> response) {
                        // response is null, 自定义异常
                        if (null == response) {
                            throw new JsonParseException("response data error......");
                        }
                        // response is not success, 自定义异常
                        else if (!response.isSuccess()) {
                            // The server's own code and message are carried to the subscriber,
                            // flagged so it can be shown as a toast.
                            RxException rxException = new RxException(response.getCode(), response.getMessage());
                            rxException.setShowToast(true);
                            throw rxException;
                        }
                        // response data is null，自定义异常
                        else if (null == response.getData()) {
                            // Only this case is logged. Success without data is treated the same
                            // as an unparsable reply.
                            Logger.error("Schedulers", "response_data response data error......");
                            throw new JsonParseException("response data error......");
                        }
                        // response success, 解析data
                        else {
                            return response.getData();
                        }
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
                    @Override
                    public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                        return handleError(throwable);
                    }

                    // Even the RxException built above passes through handleException, so
                    // subscribers only ever receive what that method returns.
                    public Observable<T> handleError(Throwable throwable) {
                        RxException exception = RxExceptionHandler.handleException(throwable);
                        return Observable.error(exception);
                    }
                });
            }
        };
    }
}
