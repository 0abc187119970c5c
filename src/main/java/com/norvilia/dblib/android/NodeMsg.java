/*
 * Holds one NODE_MSG row in boxed fields, so every column can be null, and carries it between
 * Android components as a Parcelable. NodeMsgDao fills it through the full constructor or the
 * setters and reads it through the getters. writeToParcel and the Parcel constructor write and
 * read the same fifteen fields in the same order. isUnRead combines the stored read status and
 * sender with the current user id from DbConfig to decide whether a message counts as unread.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.config.DbConfig;

/** Node message, one row of NODE_MSG. */
public class NodeMsg extends BaseBean {

    private Long id;
    private String uid;
    private String nodemsg_id;
    private String native_nodemsg_id;
    private Integer effectTime;
    private String house_id;
    private String message;
    private Integer source;
    private String receiver_uid;
    private String sender_uid;
    private Long showtimestamp;
    private Integer status;
    private Integer type;
    private Integer local_read_status;
    /**
     * NodeMsgDao stores this as INTEGER 1 or 0, and null stays NULL.
     */
    private Boolean updateRead;

    /**
     * Only this constructor runs Init.initNodeMsg. Objects built with the id-only or full
     * constructor, by the DAO or from a Parcel skip it.
     */
    public NodeMsg() {
        Init.initNodeMsg(this);
    }

    /**
     * Sets only id and leaves every other field null.
     */
    public NodeMsg(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the NODE_MSG column order, which NodeMsgDao.readEntity relies on
     * when it passes cursor values by position.
     */
    public NodeMsg(Long id, String uid, String nodemsg_id, String native_nodemsg_id, Integer effectTime, String house_id, String message, Integer source, String receiver_uid, String sender_uid, Long showtimestamp, Integer status, Integer type, Integer local_read_status, Boolean updateRead) {
        this.id = id;
        this.uid = uid;
        this.nodemsg_id = nodemsg_id;
        this.native_nodemsg_id = native_nodemsg_id;
        this.effectTime = effectTime;
        this.house_id = house_id;
        this.message = message;
        this.source = source;
        this.receiver_uid = receiver_uid;
        this.sender_uid = sender_uid;
        this.showtimestamp = showtimestamp;
        this.status = status;
        this.type = type;
        this.local_read_status = local_read_status;
        this.updateRead = updateRead;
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

    public String getNodemsg_id() {
        return nodemsg_id;
    }

    public void setNodemsg_id(String nodemsg_id) {
        this.nodemsg_id = nodemsg_id;
    }

    public String getNative_nodemsg_id() {
        return native_nodemsg_id;
    }

    public void setNative_nodemsg_id(String native_nodemsg_id) {
        this.native_nodemsg_id = native_nodemsg_id;
    }

    public Integer getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    public String getHouse_id() {
        return house_id;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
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

    public String getReceiver_uid() {
        return receiver_uid;
    }

    public void setReceiver_uid(String receiver_uid) {
        this.receiver_uid = receiver_uid;
    }

    public String getSender_uid() {
        return sender_uid;
    }

    public void setSender_uid(String sender_uid) {
        this.sender_uid = sender_uid;
    }

    public Long getShowtimestamp() {
        return showtimestamp;
    }

    public void setShowtimestamp(Long showtimestamp) {
        this.showtimestamp = showtimestamp;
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

    /**
     * All four checks must hold: the read status equals Init.UNREAD, the sender is non-blank, the
     * sender is not "-1", and the sender is not the uid from DbConfig options. A sender of "  " or
     * "-1", or the current user's own uid, is never unread. The null and blank checks come first,
     * so trim and equals are never called on a null sender.
     */
    public boolean isUnRead() {
        return local_read_status != null && local_read_status == Init.UNREAD
                && sender_uid != null && sender_uid.trim().length() > 0
                && !"-1".equals(sender_uid)
                && !sender_uid.equals(DbConfig.getOptions().getUid());
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue is used for the boxed numbers and the Boolean because it records a type tag and
     * so round-trips null; writeString also accepts null. This order is the parcel layout, and the
     * Parcel constructor must read in exactly the same order or values land in the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.nodemsg_id);
        dest.writeString(this.native_nodemsg_id);
        dest.writeValue(this.effectTime);
        dest.writeString(this.house_id);
        dest.writeString(this.message);
        dest.writeValue(this.source);
        dest.writeString(this.receiver_uid);
        dest.writeString(this.sender_uid);
        dest.writeValue(this.showtimestamp);
        dest.writeValue(this.status);
        dest.writeValue(this.type);
        dest.writeValue(this.local_read_status);
        dest.writeValue(this.updateRead);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Each cast matches the type written, and
     * a null written by writeValue comes back as null.
     */
    protected NodeMsg(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uid = in.readString();
        this.nodemsg_id = in.readString();
        this.native_nodemsg_id = in.readString();
        this.effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.house_id = in.readString();
        this.message = in.readString();
        this.source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.receiver_uid = in.readString();
        this.sender_uid = in.readString();
        this.showtimestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updateRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android uses this public static field, which must be named CREATOR, to rebuild NodeMsg
     * objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<NodeMsg> CREATOR = new Parcelable.Creator<NodeMsg>() {
        public NodeMsg createFromParcel(Parcel source) {
            return new NodeMsg(source);
        }

        public NodeMsg[] newArray(int size) {
            return new NodeMsg[size];
        }
    };

}
