/*
 * Carries up to three typed payloads between presenters and views over EventBus, along with two
 * routing strings that are fixed at construction. Each constructor fills in its payloads and then
 * calls init. Because of that, a subclass's tag methods run inside the super constructor, before
 * the subclass's own fields are assigned.
 */
package com.garlevel.loan.base.mvp.presenter.event;

/**
 * BaseEvent for EventBus dispatch and receive message
 */
public abstract class BaseEvent<T, T2, T3> {

    public static final String ACTION_TAG_RESPONSE_ERROR = "network_response_error";
    public static final String ACTION_TAG_INIT_PROCESS = "init_process";
    public T data;
    public T2 data2;
    public T3 data3;
    public String eventTag; //thread tag
    public String actionTag; //action tag

    public BaseEvent() {
        init();
    }

    public BaseEvent(T data) {
        this.data = data;
        init();
    }

    public BaseEvent(T data, T2 data2) {
        this.data = data;
        this.data2 = data2;
        init();
    }

    public BaseEvent(T data, T2 data2, T3 data3) {
        this.data = data;
        this.data2 = data2;
        this.data3 = data3;
        init();
    }

    private void init() {
        // A null from either tag method falls back to a default, so neither tag ends up null. The
        // thread-tag default joins the event class's package and its simple name.
        this.eventTag = returnThreadTag() == null ? getClass().getPackage() + getClass().getSimpleName() : returnThreadTag();
        this.actionTag = returnActionTag() == null ? ACTION_TAG_INIT_PROCESS : returnActionTag();
    }

    protected abstract String returnThreadTag();

    protected abstract String returnActionTag();
}
