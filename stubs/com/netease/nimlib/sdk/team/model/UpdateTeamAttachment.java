// Stand-in for the NetEase NIM SDK, which these machines cannot have: the attachment telling which team fields changed.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.HashMap;
import java.util.Map;

public class UpdateTeamAttachment implements MsgAttachment {

    private final Map<TeamFieldEnum, Object> updatedFields = new HashMap<>();

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return updatedFields;
    }
}
