/*
 * Data object, filled from JSON, for a timeline node or its detail view. It holds the author,
 * device token, address text, coordinates kept as strings, content, photos, tags, publish time and
 * status codes. isSelf starts as true until something sets it otherwise.
 */
package com.norvilia.withme.model;

import java.util.ArrayList;

/**
 * 时间线上的节点或时间线上的节点详情
 */
public class TimeLineDetail extends GsonBean {
    public WMUser author;

    public String deviceToken;

    public String nodeAddr;

    public String nodeId;

    public String nodeLat;

    public String nodeLng;

    public String content;

    public int effectTime;

    public ArrayList<WMPhoto> photos;

    public String publishTime;

    public Integer status;

    public int activeNode;

    public ArrayList<WMTag> tags;

    public boolean isSelf = true;

    /**
     * Prints every field except activeNode. author, photos and tags are shown through their own
     * toString methods.
     */
    @Override
    public String toString() {
        return "TimeLineDetail{" +
                "author=" + author +
                ", deviceToken='" + deviceToken + '\'' +
                ", nodeAddr='" + nodeAddr + '\'' +
                ", nodeId='" + nodeId + '\'' +
                ", nodeLat='" + nodeLat + '\'' +
                ", nodeLng='" + nodeLng + '\'' +
                ", content='" + content + '\'' +
                ", effectTime=" + effectTime +
                ", photos=" + photos +
                ", publishTime='" + publishTime + '\'' +
                ", status=" + status +
                ", tags=" + tags +
                ", isSelf=" + isSelf +
                '}';
    }
}
