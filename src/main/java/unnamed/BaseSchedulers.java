package unnamed;

import com.google.gson.JsonParseException;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * 线程调度者,切换线程
 */
public class BaseSchedulers {

  /**
   * IO切换主线程
   * @Param <T> 任意类型
   */
  public static <T> ObservableTransformer<T, T> io_main() {
    // Errors are converted through RxExceptionHandler before the last operator. Converted errors
    // therefore reach the observer through the same final step as items.
    return new ObservableTransformer<T, T>() {
      @Override public ObservableSource<T> apply(final Observable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorResumeNext(new Function<Throwable, Observable<T>>() {
              @Override public Observable<T> apply(final Throwable throwable) {
                return Observable.error(RxExceptionHandler.handleException(throwable));
              }
            })
            .observeOn(AndroidSchedulers.mainThread());//Android主线程
      }
    };
  }

  /**
   * Unlike io_main this uses Schedulers.newThread() for the first step and has no error
   * conversion. Raw errors reach the observer.
   */
  public static <T> ObservableTransformer<T, T> newThread_main() {
    return new ObservableTransformer<T, T>() {
      @Override public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
      }
    };
  }

  /**
   * Same as newThread_main, except the final step uses Schedulers.io() instead of the main thread.
   */
  public static <T> ObservableTransformer<T, T> newThread_io() {
    return new ObservableTransformer<T, T>() {
      @Override public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io());
      }
    };
  }

  /**
   * Every step uses Schedulers.io(). DownloadHelper inserts this between wrapping the body and writing the
   * file.
   */
  public static <T> ObservableTransformer<T, T> io_io() {
    return new ObservableTransformer<T, T>() {
      @Override public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io());
      }
    };
  }


  /**
   * Unwraps BaseResponse to its data. A null response or null data raises JsonParseException, so a
   * successful reply without data still fails. A non-success code raises RxException with the
   * server code and message. All errors then pass through RxExceptionHandler.
   */
  public static <T> ObservableTransformer<BaseResponse<T>, T> response_data() {
    return new ObservableTransformer<BaseResponse<T>, T>() {
      @Override public ObservableSource<T> apply(Observable<BaseResponse<T>> upstream) {
        return upstream
            .map(new Function<BaseResponse<T>, T>() {
              @Override
              public T apply(final BaseResponse<T> response) {
                if (response == null) {
                  Logger.e("RxSchedulers", "response_data response data error......");
                  throw new JsonParseException("response data error......");
                }
                if (!response.isSuccess()) {
                  throw new RxException(response.getCode(), response.getMessage());
                }
                if (response.getData() == null) {
                  Logger.e("RxSchedulers", "response_data response data error......");
                  throw new JsonParseException("response data error......");
                }

                return response.getData();
              }
            })
            .onErrorResumeNext(new Function<Throwable, Observable<T>>() {
              @Override
              public Observable<T> apply(final Throwable throwable) {
                return Observable.error(RxExceptionHandler.handleException(throwable));
              }
            });
      }
    };
  }

  public static <T> FlowableTransformer<T, T> io_main_flowable() {
    return new FlowableTransformer<T, T>() {
      @Override public Publisher<T> apply(Flowable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorResumeNext(new Function<Throwable, Flowable<T>>() {
              @Override public Flowable<T> apply(final Throwable throwable) {
                return Flowable.error(RxExceptionHandler.handleException(throwable));
              }
            })
            .observeOn(AndroidSchedulers.mainThread());
      }
    };
  }

  public static <T> FlowableTransformer<T, T> newThread_main_flowable() {
    return new FlowableTransformer<T, T>() {
      @Override public Publisher<T> apply(Flowable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
      }
    };
  }

  public static <T> FlowableTransformer<T, T> newThread_io_flowable() {
    return new FlowableTransformer<T, T>() {
      @Override public Publisher<T> apply(Flowable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io());
      }
    };
  }

  public static <T> FlowableTransformer<T, T> io_io_flowable() {
    return new FlowableTransformer<T, T>() {
      @Override public Publisher<T> apply(Flowable<T> upstream) {
        return upstream
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io());
      }
    };
  }

  public static <T> FlowableTransformer<BaseResponse<T>, T> response_data_flowable() {
    return new FlowableTransformer<BaseResponse<T>, T>() {
      @Override public Publisher<T> apply(Flowable<BaseResponse<T>> upstream) {
        return upstream
            .map(new Function<BaseResponse<T>, T>() {
              @Override
              public T apply(final BaseResponse<T> response) {
                if (response == null) {
                  Logger.e("RxSchedulers", "response_data response data error......");
                  throw new JsonParseException("response data error......");
                }
                if (!response.isSuccess()) {
                  throw new RxException(response.getCode(), response.getMessage());
                }
                if (response.getData() == null) {
                  Logger.e("RxSchedulers", "response_data response data error......");
                  throw new JsonParseException("response data error......");
                }

                return response.getData();
              }
            })
            .onErrorResumeNext(new Function<Throwable, Flowable<T>>() {
              @Override
              public Flowable<T> apply(final Throwable throwable) {
                return Flowable.error(RxExceptionHandler.handleException(throwable));
              }
            });
      }
    };
  }
}
