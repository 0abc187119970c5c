/*
 * Gson data holder with public fields for a node: ids, address, content, status, latitude and
 * longitude as strings, photos, device token, source and two long time values; no logic.
 */
package com.norvilia.withme.model.gson;

import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMPhoto;

import java.util.List;

public class UEditNode extends GsonBean {
    public String uid;
    public String nodeId;
    public String nodeAddr;
    public String content;
    public int status;
    public long lastModified;

    public String deviceToken;//设备token

    public String nodeLat;//纬度
    public String nodeLon;//经度

    public List<WMPhoto> photos;
    public int source;
    public long timestamp;

}
