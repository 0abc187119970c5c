/*
 * Gson-filled privilege record; toPrivileges copies every field into a new dblib Privileges row,
 * changing only the setter names to the row's style.
 */
package com.norvilia.withme.handler.model;

import com.norvilia.dblib.android.Privileges;
import com.norvilia.withme.model.GsonBean;

/**
 * Privilege as received in the server delta ("privileges"): fromUid granted toUid the node.
 */
public class UPrivileges extends GsonBean {
    public String privilegesId;
    public String fromUid;// 授予权限的用户id
    public String toUid;// 被授予权限的用户id
    public String nodeId;
    public int status;
    public int effectTime;

    public Privileges toPrivileges() {
        Privileges privileges = new Privileges();
        // Each value moves across unchanged, so status and effectTime keep the server's numbers.
        privileges.setPrivileges_id(privilegesId);
        privileges.setFrom_uid(fromUid);
        privileges.setTo_uid(toUid);
        privileges.setNode_id(nodeId);
        privileges.setStatus(status);
        privileges.setEffectTime(effectTime);
        return privileges;
    }
}
