// Stand-in for the NetEase NIM SDK, which these machines cannot have: a custom notification to another account.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class CustomNotification {

    private String sessionId;
    private SessionTypeEnum sessionType;
    private CustomNotificationConfig config;
    private boolean sendToOnlineUserOnly;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public void setConfig(CustomNotificationConfig config) {
        this.config = config;
    }

    public void setSendToOnlineUserOnly(boolean sendToOnlineUserOnly) {
        this.sendToOnlineUserOnly = sendToOnlineUserOnly;
    }
}
