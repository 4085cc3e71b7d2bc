/*
 * Holds one shared cache of presenters keyed by tag. addPresenter stores only non-null pairs and
 * replaces any presenter under the same tag. getPresenter first evicts every other presenter whose
 * isEffective check fails, then returns the one for the tag, or null.
 */
package com.garlevel.loan.base.mvp.presenter;

import com.garlevel.loan.base.mvp.IContract;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：统一管理业务层Presenter
 **/
public class PresenterManager implements IContract.IPresenterManager {

    private ConcurrentHashMap<String, BasePresenter> presenterCache = new ConcurrentHashMap<>();

    private PresenterManager() {
    }

    static class InstanceHolder {
        /**
         * The holder class creates the single instance the first time getInstance is called, and
         * class initialisation makes this thread-safe.
         */
        private static PresenterManager instance = new PresenterManager();
    }

    public static PresenterManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public BasePresenter getPresenter(String tag) {

        // ConcurrentHashMap allows removal while iterating. The requested tag is kept even if
        // expired, so the caller still gets it.
        for (Map.Entry<String, BasePresenter> entry : presenterCache.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                if (!entry.getValue().isEffective() && !entry.getKey().equals(tag)) {
                    presenterCache.remove(entry.getKey());
                }
            } else {
                presenterCache.remove(entry.getKey());
            }
        }
        return presenterCache.containsKey(tag) ? presenterCache.get(tag) : null;
    }

    @Override
    public void addPresenter(String tag, BasePresenter presenter) {
        if (tag != null && presenter != null) {
            presenterCache.put(tag, presenter);
        }
    }
}
