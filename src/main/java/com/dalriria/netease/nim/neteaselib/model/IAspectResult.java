/*
 * Declares four callbacks; an implementation reacts to each stage, and the step that calls it
 * decides when each fires.
 */
package com.dalriria.netease.nim.neteaselib.model;

/**
 * Listener around an asynchronous step such as login: onBefore when it starts, onEvent with its
 * result or onError, and onEnd once at the end.
 */
public interface IAspectResult {

    void onBefore();

    void onEvent(Object result);

    void onError(Throwable throwable, String message);

    void onEnd();
}
