package unnamed;

import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

/**
 * Keeps the subscription handle from a() so it can be released when the stream terminates.
 */
public abstract class RxObserver<T> implements vt<T> {

    private wa disposable;

    @Override
    public void a(final wa d) {
        Logger.i("RxObserver", "sky_dreaming on onSubscribe");
        this.disposable = d;
    }

    @Override
    public void onError(Throwable throwable) {
        // Calls ef() on the stored handle when it is set and aE() is false. A null throwable is
        // only logged and never reaches onHandleError.
        if (disposable != null && !disposable.aE()) disposable.ef();

        if (throwable != null) {
            Logger.e("RxObserver", "sky_dreaming on onError e !instanceof Throwable = " + throwable.toString());
            onHandleError(RxExceptionHandler.handleException(throwable));
        } else {
            Logger.e("RxObserver", "sky_dreaming on onError exception is null");
        }

    }

    @Override
    public void onComplete() {
        Logger.i("RxObserver", "sky_dreaming on onComplete");

        if (disposable != null && !disposable.aE()) disposable.ef();
    }

    public abstract void onHandleError(Throwable it);

}
