// Stand-in for the NetEase NIM SDK, which these machines cannot have: the attachment of a call record message.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
}
