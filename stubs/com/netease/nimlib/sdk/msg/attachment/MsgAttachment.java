// Stand-in for the NetEase NIM SDK, which these machines cannot have: the attachment of a message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
}
