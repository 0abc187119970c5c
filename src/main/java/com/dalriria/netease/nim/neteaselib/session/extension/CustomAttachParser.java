/*
 * Hands the SDK a parser that returns null for every attachment string, whatever it contains, so
 * no custom attachment object is ever built.
 */
package com.dalriria.netease.nim.neteaselib.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Parser for custom message attachments. The app defines no custom attachment types, so nothing
 * is recognised.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        return null;
    }
}
