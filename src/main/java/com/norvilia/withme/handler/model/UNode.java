/*
 * A plain holder for one node from the server delta, filled by Gson through the public fields. The
 * getters only return those fields, and nothing here checks or converts the values.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMUser;

/**
 * Node as received in the server delta ("node"). IncrementHandler copies it field by field into a
 * local Node row; the publisher may be absent.
 */
public class UNode extends GsonBean {
    public String nodeId;
    public int status;
    public String deviceToken;
    public long publishTimestamp;// 发布时间戳
    public String content;
    public String address;
    public int type;
    public String latitude;// 纬度
    public String longitude;// 经度
    public int activeNode;
    public int effectTime;// 有效期
    public String publisherUid;
    public int fromSource;// 来源
    /**
     * publisherUid is a separate field, so the publisher's id is known even when this object is
     * null.
     */
    public WMUser publisher;

    public String getNodeId() {
        return nodeId;
    }

    public int getStatus() {
        return status;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public long getPublishTimestamp() {
        return publishTimestamp;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getActiveNode() {
        return activeNode;
    }

    public int getEffectTime() {
        return effectTime;
    }

    public String getPublisherUid() {
        return publisherUid;
    }

    public int getFromSource() {
        return fromSource;
    }

    public WMUser getPublisher() {
        // Gson leaves this null when the JSON has no publisher, so callers check for null before
        // reading it.
        return publisher;
    }
}
