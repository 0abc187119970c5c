// Stand-in for the NetEase NIM SDK, which these machines cannot have: a request that answers at once with its result when its callback is set, unless aborted.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> {

    private final T result;
    private boolean aborted;

    public AbortableFuture(T result) {
        this.result = result;
    }

    public void setCallback(RequestCallback<T> callback) {
        if (!aborted && callback != null) {
            callback.onSuccess(result);
        }
    }

    public void abort() {
        aborted = true;
    }
}
