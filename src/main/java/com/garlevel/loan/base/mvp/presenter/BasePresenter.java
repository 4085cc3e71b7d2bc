/*
 * Base for presenters that reach their views through EventBus rather than direct references. Each
 * view registers a string tag. Each tag-based post method creates one anonymous BaseEvent per
 * registered tag, carrying the payload, that tag as thread tag, and the caller's action. The
 * presenter also records when it last gained a view and when it lost its last one. isEffective
 * turns that span into the expiry test that PresenterManager uses.
 */
package com.garlevel.loan.base.mvp.presenter;

import android.os.Bundle;

import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.mvp.IContract;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 业务层基类，处理所有业务层公共逻辑(统一处理事件的发送和接收)
 */

public abstract class BasePresenter implements IContract.IPresenter {

    /*存储使用的View依赖的eventTag*/
    private List<String> eventTagCache = new ArrayList<>();
    /*存储presenter生命周期*/
    private long validTime = 0;
    /**
     * validTime is stamped when a new tag is added, and invalidTime when the tag list becomes
     * empty. Only their difference is read, in isEffective.
     */
    private long invalidTime = 0;

    public BasePresenter() {

    }

    /**
     * A presenter built with a tag starts with that view registered. With the no-argument
     * constructor the list is empty, so tag-based posts send nothing until registerViewEvent is
     * called.
     */
    public BasePresenter(String eventTag) {
        //默认添加对应界面的
        registerViewEvent(eventTag);

    }

    public void registerViewEvent(String eventTag) {
        // A tag already in the list is ignored and does not refresh validTime. Each tag is held
        // once, so it gets one copy of each post.
        if (!isViewRegistered(eventTag)) {
            validTime = System.currentTimeMillis();
            eventTagCache.add(eventTag);
        }
    }

    private boolean isViewRegistered(String eventTag) {
        return eventTagCache.contains(eventTag);
    }

    /**
     * 解绑view与presenter之间的依赖
     *
     * @param eventTag 需要解绑的view的唯一标示
     */
    public void unRegisterViewEvent(String eventTag) {
        if (isViewRegistered(eventTag)) {
            eventTagCache.remove(eventTag);
        }
        // This check runs even when the tag was not registered, so unregistering from an already
        // empty presenter moves invalidTime forward again.
        if (eventTagCache.size() == 0) {
            /*表示当前的presenter是在无效时段*/
            invalidTime = System.currentTimeMillis();
        }
    }

    /**
     * 清空指定Presenter与指定View之间的依赖关系
     */
    public void clearViewEvent() {
        eventTagCache.clear();
        // Clearing always stamps invalidTime, even when the list was already empty.
        invalidTime = System.currentTimeMillis();
    }

    /**
     * 获取对应的eventtag ，从而使子类中使用，与子类中的相关的
     */
    public String getEventTag(int index) {
        // An index past the end returns null; a negative index reaches ArrayList.get, which
        // throws.
        return (index >= eventTagCache.size()) ? null : eventTagCache
                .get(index);
    }

    /**
     * 功能：发布通用事件，一个参数
     */
    public <T> void postEvent(final T t, final String action) {

        // Each pass makes a new event that captures that pass's tag. Two registered tags mean two
        // events per call; no tags mean nothing is posted.
        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().post(new BaseEvent<T, T, T>(t) {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    /**
     * 功能：发布粘性（沾粘）事件，一个参数
     */
    public <T> void postStickyEvent(final T t, final String action) {

        for (final String threadTag : eventTagCache) {
            // EventBus keeps one sticky event per event class, and every event from this loop is
            // the same anonymous class. After the loop, the cached sticky event is therefore the
            // one for the last tag.
            EventBus.getDefault().postSticky(new BaseEvent<T, T, T>(t) {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    /**
     * 功能：发布通用事件，两个参数
     */
    public <T, T2> void postEvent(final T t, final T2 t1, final String action) {

        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().post(new BaseEvent<T, T2, T>(t, t1) {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    /**
     * 功能：发布粘性（沾粘）事件，两个参数
     */
    public <T, T2> void postStickyEvent(final T t, final T2 t1, final String action) {

        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().postSticky(new BaseEvent<T, T2, T>(t, t1) {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    /**
     * 功能：发布通用事件，3个个参数
     */
    public <T, T2, T3> void postEvent(final T t, final T2 t1, final T3 t2, final String action) {

        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().post(new BaseEvent<T, T2, T3>(t, t1, t2) {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    /**
     * 功能：发布粘性（沾粘）事件，3个参数
     */
    public <E extends BaseEvent, T, T2, T3> void postStickyEvent(final T t, final T2 t1, final T3 t2, final String action) {

        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().postSticky(new BaseEvent<T, T2, T3>(t, t1, t2) {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    public void postEvent(final String action) {

        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().post(new BaseEvent() {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    public <E extends BaseEvent> void postStickyEvent(final String action) {

        for (final String threadTag : eventTagCache) {
            EventBus.getDefault().postSticky(new BaseEvent() {

                @Override
                protected String returnThreadTag() {
                    return threadTag;
                }

                @Override
                protected String returnActionTag() {
                    return action;
                }
            });
        }
    }

    public <E extends BaseEvent> void postEvent(E event) {
        // A caller-built event is posted once as it is, whatever tags are registered, including
        // none.
        EventBus.getDefault().post(event);
    }

    public <E extends BaseEvent> void postStickyEvent(E event) {
        EventBus.getDefault().postSticky(event);
    }

    public boolean isEffective() {
        // The times are in milliseconds, and integer division truncates to whole seconds. For
        // example, validTime 1000 and invalidTime 5500 give 4. A presenter that gained a tag after
        // it was last emptied gives a negative span, and a fresh one gives 0.
        return (invalidTime - validTime) / 1000 < GlobalField.PRESENTER_CACHE_TIME;
    }

    /**
     * These lifecycle hooks do nothing by default. doInitProcess from IPresenter has no body here,
     * so each concrete subclass must provide it.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


}
