/*
 * A mutable bean of four strings, all null until set; it is Serializable, so it can also go
 * through Java serialization.
 */
package com.dalriria.netease.nim.neteaselib.model;

import java.io.Serializable;

/**
 * One side of a call: NIM account (assid), app uid, nick name and photo. The caller's own
 * VoiceExtra travels with the call as JSON (JsonUtil) and is read back on the callee's side.
 */
public class VoiceExtra implements Serializable {

    /**
     * Gson uses the field names as JSON keys, so renaming a field breaks the reading of extras
     * sent from the other side.
     */
    private String assid;
    private String uid;
    private String nickName;
    private String photo;

    public String getAssid() {
        return assid;
    }

    public void setAssid(String assid) {
        this.assid = assid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
