/*
 * Groups one day's WMNodeMsg entries under a date string. lastTimestamp stays null until it is set
 * separately.
 */
package com.norvilia.withme.model;

import java.util.List;

public class TogetherDay extends GsonBean {

    public String date;

    public List<WMNodeMsg> contents;

    public Long lastTimestamp;

    public TogetherDay(String date, List<WMNodeMsg> data) {
        this.date = date;
        this.contents = data;
    }
}
