// Stand-in for the NetEase NIM SDK, which these machines cannot have: no messages pass here, so parsers and filters are never asked and notifications go nowhere.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

public class MsgService {

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
    }

    public void registerIMMessageFilter(IMMessageFilter filter) {
    }

    public void sendCustomNotification(CustomNotification notification) {
    }
}
