/*
 * Gson-filled photo record from the delta. The public fields take the JSON values by name and the
 * getters return them unchanged, with no checks or conversions. The photo belongs to its node only
 * through nodeId.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.withme.model.GsonBean;

/**
 * Photo as received in the server delta ("photos"), linked to its node by nodeId. The server
 * sends the width under "weight", as the app does when it uploads a photo.
 */
public class UPhoto extends GsonBean {
    public String photoId;
    public String nodeId;
    public String address;
    public String smallAddress;
    public String sourceAddress;
    /**
     * Holds the width. Keep the name "weight", since Gson matches the JSON key to the field name.
     */
    public int weight;
    public int height;
    public String photoQiNiuKey;
    public String deviceToken;
    public String format;
    public String position;
    public long cameraTimestamp;// 拍摄时间戳
    public int type;
    public String videoAddr;
    public int attachSize;

    public String getPhotoId() {
        return photoId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getAddress() {
        return address;
    }

    public String getSmallAddress() {
        return smallAddress;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public int getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public String getPhotoQiNiuKey() {
        return photoQiNiuKey;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getFormat() {
        return format;
    }

    public String getPosition() {
        return position;
    }

    public long getCameraTimestamp() {
        return cameraTimestamp;
    }

    public int getType() {
        return type;
    }

    public String getVideoAddr() {
        return videoAddr;
    }

    public int getAttachSize() {
        return attachSize;
    }
}
