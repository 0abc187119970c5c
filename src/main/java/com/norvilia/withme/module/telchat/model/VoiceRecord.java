/*
 * Gson fills this review record, which has getters only. checkType picks one of the two kinds of
 * message named above, and the id, status, readStatus, checkDesc and gmtModified values pass
 * through exactly as the server sends them.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.withme.model.GsonBean;

/**
 * One review message of the angel's account (CHECK_RECORD_RETRIEVE, data.voiceCheckRecords).
 * checkType 0 is a violation, 1 a special notice.
 */
public class VoiceRecord extends GsonBean {
    private String id;
    private int status;
    private int readStatus;
    private int checkType;
    private String checkDesc;
    private long gmtModified;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getCheckType() {
        return checkType;
    }

    public String getCheckDesc() {
        return checkDesc;
    }

    public long getGmtModified() {
        return gmtModified;
    }
}
