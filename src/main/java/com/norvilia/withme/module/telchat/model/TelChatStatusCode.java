/*
 * An immutable pair of a status code and its text. The second constructor resolves the string
 * resource through ResourceUtils when the object is built, so the text stays as it was resolved at
 * that moment.
 */
package com.norvilia.withme.module.telchat.model;

import com.dalriria.util.ResourceUtils;

/**
 * A call result: its code (raw server/NIM code, or the 1000-range code TelChatStatusMapper maps
 * it to) and the text shown for it.
 */
public class TelChatStatusCode {
    private int code;
    private String desc;

    public TelChatStatusCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public TelChatStatusCode(int code, int descRes) {
        this(code, ResourceUtils.getString(descRes));
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
