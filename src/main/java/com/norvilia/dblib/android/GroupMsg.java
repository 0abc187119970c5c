/*
 * Holds one group message row as a mutable bean, carries it across Android components through a
 * Parcel, and decides whether it counts as unread for the signed-in user. Only the no-argument
 * constructor passes the new object to Init.initGroupMsg; the id-only and full constructors assign
 * just what they receive, and GroupMsgDao builds entities from cursor rows through the full one.
 * writeToParcel and the Parcel constructor must list the fifteen fields in the same order, and
 * CREATOR is what the platform calls to rebuild instances.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.config.DbConfig;

/** Group message, one row of GROUP_MSG. */
public class GroupMsg extends BaseBean {

    /**
     * Row key. A null id is left unbound on insert so SQLite generates one, and
     * GroupMsgDao.updateKeyAfterInsert then writes that row id back here.
     */
    private Long id;
    private String uid;
    private String groupId;
    private String groupMsgId;
    private Integer effectTime;
    private String senderUid;
    private String groupName;
    private Integer status;
    private Integer type;
    private Long showTimestamp;
    private String message;
    private Integer source;
    /**
     * Compared with Init.UNREAD in isUnRead; a null value means the message is never treated as
     * unread.
     */
    private Integer local_read_status;
    /**
     * Stored in the table as INTEGER 1 or 0, and restored as true whenever the stored value is
     * non-zero.
     */
    private Boolean updateRead;
    private Long nodeTimestamp;

    /**
     * Only this constructor runs Init.initGroupMsg, so whatever it assigns is absent on entities
     * made by the other constructors, read from a cursor or read from a Parcel.
     */
    public GroupMsg() {
        Init.initGroupMsg(this);
    }

    public GroupMsg(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches column positions 0 to 14 as GroupMsgDao.readEntity passes them, so
     * inserting or reordering a parameter must be mirrored there.
     */
    public GroupMsg(Long id, String uid, String groupId, String groupMsgId, Integer effectTime, String senderUid, String groupName, Integer status, Integer type, Long showTimestamp, String message, Integer source, Integer local_read_status, Boolean updateRead, Long nodeTimestamp) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.groupMsgId = groupMsgId;
        this.effectTime = effectTime;
        this.senderUid = senderUid;
        this.groupName = groupName;
        this.status = status;
        this.type = type;
        this.showTimestamp = showTimestamp;
        this.message = message;
        this.source = source;
        this.local_read_status = local_read_status;
        this.updateRead = updateRead;
        this.nodeTimestamp = nodeTimestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupMsgId() {
        return groupMsgId;
    }

    public void setGroupMsgId(String groupMsgId) {
        this.groupMsgId = groupMsgId;
    }

    public Integer getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(Long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    public Boolean getUpdateRead() {
        return updateRead;
    }

    public void setUpdateRead(Boolean updateRead) {
        this.updateRead = updateRead;
    }

    public Long getNodeTimestamp() {
        return nodeTimestamp;
    }

    public void setNodeTimestamp(Long nodeTimestamp) {
        this.nodeTimestamp = nodeTimestamp;
    }

    /** Unread locally, and sent by someone else (not the current user, not "-1"). */
    public boolean isUnRead() {
        // The null check must come before the comparison because local_read_status is unboxed
        // there, and a null would throw. Because && short-circuits, DbConfig is consulted only
        // after the cheaper checks pass. Example: an unread message from sender "  " is not
        // unread, since it is blank after trim; one from "u7" while the current uid is "u1" is
        // unread. If the configured uid is null, equals returns false and the message still counts
        // as unread.
        return local_read_status != null && local_read_status == Init.UNREAD
                && senderUid != null && senderUid.trim().length() > 0
                && !"-1".equals(senderUid)
                && !senderUid.equals(DbConfig.getOptions().getUid());
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed fields go through writeValue, which writes a type tag so null survives the round trip;
     * strings use writeString, which also carries null. Any change to this order must be made
     * identically in GroupMsg(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.groupId);
        dest.writeString(this.groupMsgId);
        dest.writeValue(this.effectTime);
        dest.writeString(this.senderUid);
        dest.writeString(this.groupName);
        dest.writeValue(this.status);
        dest.writeValue(this.type);
        dest.writeValue(this.showTimestamp);
        dest.writeString(this.message);
        dest.writeValue(this.source);
        dest.writeValue(this.local_read_status);
        dest.writeValue(this.updateRead);
        dest.writeValue(this.nodeTimestamp);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value or fail a cast. Init.initGroupMsg is not run here.
     */
    protected GroupMsg(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.groupId = in.readString();
        this.groupMsgId = in.readString();
        this.effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.senderUid = in.readString();
        this.groupName = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.showTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.message = in.readString();
        this.source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updateRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.nodeTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling GroupMsg instances;
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<GroupMsg> CREATOR = new Parcelable.Creator<GroupMsg>() {
        public GroupMsg createFromParcel(Parcel source) {
            return new GroupMsg(source);
        }

        public GroupMsg[] newArray(int size) {
            return new GroupMsg[size];
        }
    };

}
