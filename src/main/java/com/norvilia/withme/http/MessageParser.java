/*
 * Copies one page of messages from a reply into a MessageInfo owned by the caller, turning each
 * JSON item into a WMMessage.
 */
package com.norvilia.withme.http;

import com.norvilia.withme.module.message.model.MessageInfo;
import com.norvilia.withme.module.message.model.WMMessage;
import com.norvilia.withme.utils.JsonArrayWrapper;
import com.norvilia.withme.utils.JsonObjectWrapper;

import org.json.JSONObject;

/**
 * Reads a MSG_RETRIEVE reply: data.lastDate, data.lastId and the data.messages list.
 */
public class MessageParser {

    /**
     * Returns false when the reply has no "data" object; the info is then left as it was.
     */
    public static boolean parse(JSONObject json, MessageInfo info) {
        JsonObjectWrapper data = new JsonObjectWrapper(json).getData();
        if (data.isNull()) {
            return false;
        }
        // Both fields are set before the loop, so the caller gets the new lastDate and lastId even
        // if building a message throws.
        info.lastDate = data.getString("lastDate");
        info.lastId = data.getString("lastId");
        JsonArrayWrapper messages = data.getArray("messages");
        for (int i = 0; i < messages.size(); i++) {
            // Appends to info.messages rather than replacing it, so reusing one MessageInfo across
            // replies accumulates messages; the list must already exist.
            info.messages.add(new WMMessage(messages.getItem(i)));
        }
        return true;
    }
}
