/*
 * Gives modules a default way to report: results and errors are passed straight to the given
 * observer on the caller's thread.
 */
package com.garlevel.loan.base.mvp.module;

import com.garlevel.loan.base.mvp.IContract;

public abstract class BaseModule implements IContract.IModule {

    @Override
    public <T, E extends Throwable> void notifyModel(T t, final IModelObserver<T, E> observer) {
        // With a null observer, the value or error is dropped without notice.
        if (observer != null) {
            observer.onNotify(t);
        }
    }

    @Override
    public <T, E extends Throwable> void notifyError(E error, IModelObserver<T, E> observer) {
        if (observer != null) {
            observer.onError(error);
        }
    }

}
