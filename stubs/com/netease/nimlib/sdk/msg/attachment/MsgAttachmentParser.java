// Stand-in for the NetEase NIM SDK, which these machines cannot have: turns a custom attachment's JSON into an attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
