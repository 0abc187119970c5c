/*
 * Groups one day's WMNode entries under a date string, with type set to TYPE_NODE or TYPE_ALBUM.
 * lastTimestamp is left null by the constructor. isEmpty treats a null list the same as an empty
 * one.
 */
package com.norvilia.withme.model;

import java.util.List;

public class TimeLineDay extends GsonBean {

    public static final int TYPE_NODE = 0;       //普通节点
    public static final int TYPE_ALBUM = 1;        //合影状态

    public int type = TYPE_NODE;

    public String date;

    public Long lastTimestamp;

    public List<WMNode> contents;

    public TimeLineDay(int type, String date, List<WMNode> data) {
        this.type = type;
        this.date = date;
        this.contents = data;
    }

    public boolean isEmpty() {
        return contents == null || contents.size() == 0;
    }
}
