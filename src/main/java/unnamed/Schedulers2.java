package unnamed;

import com.google.gson.JsonParseException;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

/**
 * 线程调度者,切换线程
 */
public class Schedulers2 {

  /**
   * IO切换主线程
   * @Param <T> 任意类型
   */
  public static <T> vs<T, T> io_main() {
    // Errors are converted through RxExceptionHandler before the last operator. Converted errors
    // therefore reach the observer through the same final step as items.
    return new vs<T, T>() {
      @Override public vr<T> a(final vq<T> upstream) {
        return upstream
            .b(xu.c())
            .c(xu.c())
            .b(new wh<Throwable, vq<T>>() {
              @Override public vq<T> apply(final Throwable throwable) {
                return vq.b(RxExceptionHandler.handleException(throwable));
              }
            })
            .a(vx.a());//Android主线程
      }
    };
  }

  /**
   * Unlike io_main this uses xu.d() for the first step and has no error conversion. Raw errors
   * reach the observer.
   */
  public static <T> vs<T, T> newThread_main() {
    return new vs<T, T>() {
      @Override public vr<T> a(vq<T> upstream) {
        return upstream
            .b(xu.d())
            .c(xu.c())
            .a(vx.a());
      }
    };
  }

  /**
   * Same as newThread_main, except the final step uses xu.c() instead of vx.a().
   */
  public static <T> vs<T, T> newThread_io() {
    return new vs<T, T>() {
      @Override public vr<T> a(vq<T> upstream) {
        return upstream
            .b(xu.d())
            .c(xu.c())
            .a(xu.c());
      }
    };
  }

  /**
   * Every step uses xu.c(). DownloadHelper inserts this between wrapping the body and writing the
   * file.
   */
  public static <T> vs<T, T> io_io() {
    return new vs<T, T>() {
      @Override public vr<T> a(vq<T> upstream) {
        return upstream
            .b(xu.c())
            .c(xu.c())
            .a(xu.c());
      }
    };
  }


  /**
   * Unwraps BaseResponse to its data. A null response or null data raises JsonParseException, so a
   * successful reply without data still fails. A non-success code raises RxException with the
   * server code and message. All errors then pass through RxExceptionHandler.
   */
  public static <T> vs<BaseResponse<T>, T> response_data() {
    return new vs<BaseResponse<T>, T>() {
      @Override public vr<T> a(vq<BaseResponse<T>> upstream) {
        return upstream
            .a(new wh<BaseResponse<T>, T>() {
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
            .b(new wh<Throwable, vq<T>>() {
              @Override
              public vq<T> apply(final Throwable throwable) {
                return vq.b(RxExceptionHandler.handleException(throwable));
              }
            });
      }
    };
  }

  public static <T> vo<T, T> io_main_flowable() {
    return new vo<T, T>() {
    };
  }

  public static <T> vo<T, T> newThread_main_flowable() {
    return new vo<T, T>() {
    };
  }

  public static <T> vo<T, T> newThread_io_flowable() {
    return new vo<T, T>() {
    };
  }

  public static <T> vo<T, T> io_io_flowable() {
    return new vo<T, T>() {
    };
  }

  public static <T> vo<BaseResponse<T>, T> response_data_flowable() {
    return new vo<BaseResponse<T>, T>() {
    };
  }
}
