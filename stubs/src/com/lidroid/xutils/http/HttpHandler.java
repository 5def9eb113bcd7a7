/*
 * Stand-in for xUtils' HttpHandler (xUtils is not served by any registry): one request running on
 * a worker thread, its state, and its cancellation.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public State getState() {
        return state;
    }

    protected void setState(State state) {
        this.state = state;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    /**
     * Only flags the state; xUtils also aborts the request.
     */
    public void cancel() {
        state = State.CANCELLED;
    }
}
