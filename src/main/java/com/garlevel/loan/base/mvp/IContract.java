/*
 * Defines the MVP contracts. Views receive BaseEvent subtypes through an EventBus @Subscribe
 * method. Presenters expose lifecycle callbacks in Activity style plus doInitProcess. Modules pass
 * results or errors to an observer, and a manager stores and looks up presenters by string tag.
 */
package com.garlevel.loan.base.mvp;

import android.os.Bundle;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * mvp框架通用接口
 */

public interface IContract {

    interface IView {
        @Subscribe
        public <E extends BaseEvent> void onEventMessageReceive(E event);
    }

    /**
     * Presenter的生命周期方法接口
     */
    interface IPresenter {
        public void onCreate();

        public void doInitProcess();

        public void onStart();

        public void onResume();

        public void onPause();

        public void onStop();

        public void onDestroy();

        public void onSaveInstanceState(Bundle outState);

    }

    interface IModule {
        /**
         * The observer pairs a result type T with an error type E, so a module can report either
         * outcome through one object.
         */
        public interface IModelObserver<T, E extends Throwable> {
            public void onNotify(T t);

            public void onError(E error);
        }

        public <T, E extends Throwable> void notifyModel(T t, IModelObserver<T, E> observer);

        public <T, E extends Throwable> void notifyError(E error, IModelObserver<T, E> observer);

    }

    interface IPresenterManager {

        public BasePresenter getPresenter(String tag);

        public void addPresenter(String tag, BasePresenter presenter);

    }

}
