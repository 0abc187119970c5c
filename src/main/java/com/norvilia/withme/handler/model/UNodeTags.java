/*
 * Gson-filled link record with public fields only; it names the tag and the node by server ids,
 * with a status and an update time.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.withme.model.GsonBean;

/**
 * Node-to-tag link as received in the server delta ("nodeTags"), by server ids.
 */
public class UNodeTags extends GsonBean {
    public String tagId;
    public String nodeId;
    public int status;
    public long updateTimestamp;
}
