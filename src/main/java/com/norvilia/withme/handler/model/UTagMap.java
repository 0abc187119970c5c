/*
 * Gson-filled tag record whose public fields the getters return unchanged; nothing here parses or
 * checks them.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.withme.model.GsonBean;

/**
 * Tag as received in the server delta ("tags").
 */
public class UTagMap extends GsonBean {
    public String tagId;
    public String tagName;
    public long updateTimestamp;
    public String uid;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUid() {
        return uid;
    }
}
