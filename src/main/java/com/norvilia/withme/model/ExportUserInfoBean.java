/*
 * Holds the start and end of a diary page's node span as two strings set by plain setters.
 */
package com.norvilia.withme.model;

/**
 * Head of one exported diary page: the span of its nodes (set through ExportBean).
 */
public class ExportUserInfoBean {

    public String startAt;
    public String endAt;

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }
}
