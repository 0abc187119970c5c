// Stand-in for the NetEase NIM SDK, which these machines cannot have: the observer type its services call back.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
