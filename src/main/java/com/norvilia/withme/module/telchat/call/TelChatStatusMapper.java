package com.norvilia.withme.module.telchat.call;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.module.telchat.model.TelChatStatusCode;

/**
 * Translates raw call result codes into the dialog's 1000..1007 codes with localized text.
 * mapOutgoingStatus turns certain negative codes into no-money, resting or busy states, and
 * mapIncomingStatus turns 11001, 404, 21 and 6 into resting or busy. Unmatched codes pass through
 * unchanged. resolveOutgoingStatus applies the mapIncomingStatus table and resolveIncomingStatus
 * the mapOutgoingStatus table, each then dropping anything outside the range.
 */
public class TelChatStatusMapper {

    // only codes mapped into 1000..1007 are shown by the call dialog; others yield null
    public static TelChatStatusCode resolveOutgoingStatus(int code, String desc){
        TelChatStatusCode mappedStatus = new TelChatStatusCode(code, desc);
        mappedStatus = mapIncomingStatus(mappedStatus);
        // E.g. 404 becomes 1002 with the resting text and is returned; 200 stays 200 and null is
        // returned.
        if(mappedStatus.getCode() >= 1000
                && mappedStatus.getCode() <= 1007){
            return mappedStatus;
        }
        return null;
    }

    public static TelChatStatusCode mapOutgoingStatus(TelChatStatusCode status){
        TelChatStatusCode mappedStatus = null;
        switch (status.getCode()){
            // -42 and -37/-35 share the no-money text but get 1003 versus 1001; the dialog treats
            // both codes alike.
            case -42:
                mappedStatus = new TelChatStatusCode(1003, ResourceUtils.getString(R.string.chat_talking_no_money));
                break;
            case -41:
            case -39:
            case -38:
            case -36:
                mappedStatus = new TelChatStatusCode(1002, ResourceUtils.getString(R.string.chat_talking_resting));
                break;
            case -40:
                mappedStatus = new TelChatStatusCode(1006, ResourceUtils.getString(R.string.chat_talking_busying));
                break;
            case -37:
            case -35:
                mappedStatus = new TelChatStatusCode(1001, ResourceUtils.getString(R.string.chat_talking_no_money));
                break;
            default:
                // Unmatched codes return the same object, so a code already in 1000..1007 keeps
                // its own desc.
                mappedStatus = status;
        }
        return mappedStatus;
    }

    public static TelChatStatusCode resolveIncomingStatus(int code, String desc){
        TelChatStatusCode mappedStatus = new TelChatStatusCode(code, desc);
        mappedStatus = mapOutgoingStatus(mappedStatus);
        // E.g. -40 becomes 1006 busy and is returned; 0 is unmatched and yields null.
        if(mappedStatus.getCode() >= 1000
                && mappedStatus.getCode() <= 1007){
            return mappedStatus;
        }
        return null;
    }


    public static TelChatStatusCode mapIncomingStatus(TelChatStatusCode status){
        TelChatStatusCode mappedStatus = null;
        switch (status.getCode()){
            case 11001:
            case 404:
                mappedStatus = new TelChatStatusCode(1002, ResourceUtils.getString(R.string.chat_talking_resting));
                break;
            case 21:
            case 6:
                mappedStatus = new TelChatStatusCode(1006, ResourceUtils.getString(R.string.chat_talking_busying));
                break;
            default:
                mappedStatus = status;
        }
        return mappedStatus;
    }
}
