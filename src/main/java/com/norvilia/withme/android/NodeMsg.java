/*
 * Holds one message record that the app keeps in SQLite through NodeMsgDao and passes between
 * Android components as a Parcelable. The fifteen fields carry one shared order: the Parcel
 * constructor reads them in the same order writeToParcel writes them, and the fifteen-argument
 * constructor takes them in the column order that NodeMsgDao.readNodeMsg reads. The getters and
 * setters are what NodeMsgDao uses to bind and fill rows. isUnRead combines the stored read flag
 * with the sender and the current user from UserStore to decide whether the message still counts
 * as unread.
 */
package com.norvilia.withme.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.model.GsonBean;

public class NodeMsg extends GsonBean implements Parcelable {
    
    /**
     * Stays null until the row is inserted; NodeMsgDao.assignKey then writes the SQLite row id
     * back into it.
     */
    private Long id;  //自增id
    private String uid;

    private String nodemsg_id;

    private String native_nodemsg_id;

    private Integer effectTime;

    private String house_id; //房屋id

    private String message;  //消息内容

    private Integer source;

    private String receiver_uid;  //接受用户uid

    private String sender_uid;

    private Long showtimestamp;

    private Integer status;

    private Integer type;

    /**
     * Only the value 1 makes isUnRead return true; any other value counts as read.
     */
    private Integer local_read_status;  //本地是否已读取

    /**
     * A null here is reported as true by getUpdateRead, so a NodeMsg never persisted with a value
     * is stored as 1.
     */
    private Boolean updateRead;
    
    /**
     * Only this constructor runs EntityInitializer.init; the key-only, full-field and Parcel
     * constructors set fields directly and skip it.
     */
    public NodeMsg() {
        EntityInitializer.init(this);
    }
    
    /**
     * Must read in exactly the order writeToParcel writes: uid before nodemsg_id, and so on.
     * Swapping two reads shifts every later field and can throw ClassCastException on the casts.
     * Boxed numbers and the Boolean go through readValue, which keeps a written null as null;
     * strings go through readString, which also round-trips null.
     */
    protected NodeMsg(Parcel parcel) {
        id = ((java.lang.Long) parcel.readValue((java.lang.Long.class.getClassLoader())));
        uid = ((java.lang.String) parcel.readString());
        nodemsg_id = ((java.lang.String) parcel.readString());
        native_nodemsg_id = ((java.lang.String) parcel.readString());
        effectTime = ((Integer) parcel.readValue((java.lang.Integer.class.getClassLoader())));
        house_id = ((java.lang.String) parcel.readString());
        message = ((java.lang.String) parcel.readString());
        source = ((Integer) parcel.readValue((java.lang.Integer.class.getClassLoader())));
        receiver_uid = ((java.lang.String) parcel.readString());
        sender_uid = ((java.lang.String) parcel.readString());
        showtimestamp = ((java.lang.Long) parcel.readValue((java.lang.Long.class.getClassLoader())));
        status = ((Integer) parcel.readValue((java.lang.Integer.class.getClassLoader())));
        type = ((Integer) parcel.readValue((java.lang.Integer.class.getClassLoader())));
        local_read_status = ((Integer) parcel.readValue((java.lang.Integer.class.getClassLoader())));
        updateRead = ((java.lang.Boolean) parcel.readValue((java.lang.Boolean.class.getClassLoader())));
    }

    /**
     * Leaves every field except the key null and does not run EntityInitializer.
     */
    public NodeMsg(Long id) {
        this.id = id;
    }

    /**
     * NodeMsgDao.readNodeMsg calls this with cursor columns 0 to 14 in this argument order, so
     * adding a field means changing this signature, the DAO's Properties, createTable, bindValues
     * and both read methods together.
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

    public Integer getEffectTime() {
        return effectTime;
    }

    public String getHouse_id() {
        return house_id;
    }

    public Long getId() {
        return id;
    }
    
    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public String getMessage() {
        return message;
    }

    public String getNative_nodemsg_id() {
        return native_nodemsg_id;
    }

    public String getNodemsg_id() {
        return nodemsg_id;
    }

    public String getReceiver_uid() {
        return receiver_uid;
    }

    public String getSender_uid() {
        return sender_uid;
    }

    public Long getShowtimestamp() {
        return showtimestamp;
    }

    public Integer getSource() {
        return source;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Falls back to true when the field is null, so callers and NodeMsgDao.bindValues never see
     * null. For example, updateRead null gives true, while Boolean.FALSE gives false.
     */
    public Boolean getUpdateRead() {
        return this.updateRead == null ? true : this.updateRead.booleanValue();
    }

    /**
     * True only when all four checks pass. For example, local_read_status 1, sender_uid "abc" and
     * a current user id of "xyz" gives true. The same message sent by "xyz", sent with a blank
     * sender_uid, or sent with sender_uid "-1" gives false. A status of 0 or 2 also gives false.
     */
    public boolean isUnRead() {
        return this.local_read_status == 1 && !StringUtil.isBlank(sender_uid) && !UserStore.getUserId().equals(sender_uid) && !"-1".equals(sender_uid);
    }
    
    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNative_nodemsg_id(String native_nodemsg_id) {
        this.native_nodemsg_id = native_nodemsg_id;
    }

    public void setNodemsg_id(String nodemsg_id) {
        this.nodemsg_id = nodemsg_id;
    }

    public void setReceiver_uid(String receiver_uid) {
        this.receiver_uid = receiver_uid;
    }

    public void setSender_uid(String sender_uid) {
        this.sender_uid = sender_uid;
    }

    public void setShowtimestamp(Long showtimestamp) {
        this.showtimestamp = showtimestamp;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateRead(Boolean updateRead) {
        this.updateRead = updateRead;
    }

    @Override
    public String toString() {
        return "NodeMsg{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", nodemsg_id='" + nodemsg_id + '\'' +
                ", native_nodemsg_id='" + native_nodemsg_id + '\'' +
                ", effectTime=" + effectTime +
                ", house_id='" + house_id + '\'' +
                ", message='" + message + '\'' +
                ", source=" + source +
                ", receiver_uid='" + receiver_uid + '\'' +
                ", sender_uid='" + sender_uid + '\'' +
                ", showtimestamp=" + showtimestamp +
                ", status=" + status +
                ", type=" + type +
                ", local_read_status=" + local_read_status +
                ", updateRead=" + updateRead +
                '}';
    }
    
    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The write order here is the contract that the Parcel constructor reads back. writeValue is
     * used for Long, Integer and Boolean so that null can be written and later told apart from 0
     * or false; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeValue(id);
        parcel.writeString(uid);
        parcel.writeString(nodemsg_id);
        parcel.writeString(native_nodemsg_id);
        parcel.writeValue(effectTime);
        parcel.writeString(house_id);
        parcel.writeString(message);
        parcel.writeValue(source);
        parcel.writeString(receiver_uid);
        parcel.writeString(sender_uid);
        parcel.writeValue(showtimestamp);
        parcel.writeValue(status);
        parcel.writeValue(type);
        parcel.writeValue(local_read_status);
        parcel.writeValue(updateRead);
    }
    
    /**
     * Android finds this public static field by name to rebuild NodeMsg objects from a Parcel.
     * createFromParcel and newArray delegate to the typed helpers, so the objects produced are
     * NodeMsg instances and NodeMsg arrays.
     */
    public static final Creator<NodeMsg> CREATOR = new Creator() {

        public NodeMsg parseParcel(Parcel parcel) {
            return new NodeMsg(parcel);
        }
        
        public NodeMsg[] newNodeMsgArray(int size) {
            return new NodeMsg[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newNodeMsgArray(size);
        }
        
    };
}
