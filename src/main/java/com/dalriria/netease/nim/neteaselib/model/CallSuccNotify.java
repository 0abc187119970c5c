/*
 * A plain mutable bean for the result of one outgoing call; the setters store values as given,
 * with no checks, and callers fill it in field by field before it is reported.
 */
package com.dalriria.netease.nim.neteaselib.model;

/**
 * Result of an outgoing call, reported to the app server: accepted "1" or "0", code 80..86 (or
 * the SDK's failure code), its description, and the seconds waited before the answer.
 */
public class CallSuccNotify {

    private String callee;
    private String calleeUid;
    private String callerUid;
    /**
     * Kept as a long, unlike the string ids.
     */
    private long chanelId;
    /**
     * A string rather than a boolean, so whatever text the caller sets is kept; null until set.
     */
    private String accepted;
    /**
     * Stays 0 until setCode runs, like every int field here.
     */
    private int code;
    private String description;
    private int callWait;

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getCalleeUid() {
        return calleeUid;
    }

    public void setCalleeUid(String calleeUid) {
        this.calleeUid = calleeUid;
    }

    public String getCallerUid() {
        return callerUid;
    }

    public void setCallerUid(String callerUid) {
        this.callerUid = callerUid;
    }

    public long getChanelId() {
        return chanelId;
    }

    public void setChanelId(long chanelId) {
        this.chanelId = chanelId;
    }

    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCallWait() {
        return callWait;
    }

    public void setCallWait(int callWait) {
        this.callWait = callWait;
    }
}
