package unnamed;

import com.garlevel.loan.network.retrofit.exception.RxExceptionHandler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the subscription handle from onSubscribe() so it can be released when the stream
 * terminates.
 */
public abstract class RxObserver<T> implements Observer<T> {

    private Disposable disposable;

    @Override
    public void onSubscribe(final Disposable d) {
        Logger.i("RxObserver", "sky_dreaming on onSubscribe");
        this.disposable = d;
    }

    @Override
    public void onNext(T t) {
        onHandleSuccess(t);
    }

    @Override
    public void onError(Throwable throwable) {
        // Calls dispose() on the stored handle when it is set and isDisposed() is false. A null
        // throwable is only logged and never reaches onHandleError.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();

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

        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    protected abstract void onHandleSuccess(T t);

    protected abstract void onHandleError(Throwable it);

}
