/*
 * Holds one node record in memory and carries it between Android components as a Parcelable.
 * Fields are boxed so each can be null. The no-argument constructor fills defaults through
 * Init.initNode, while the id-only, all-field and Parcel constructors set only what they are
 * given. writeToParcel and the Parcel constructor must write and read the 22 fields in the same
 * order with matching methods, and CREATOR links the Parcel constructor to Android's unparcelling.
 * isFromShare derives a sharing flag from post_type and from_source.
 */
package com.norvilia.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Node extends BaseBean {

    private Long id;
    private String node_id;
    private String native_id;
    private String uid;
    private String device_token;
    private String publish_uid;
    private String publish_time;
    /**
     * Milliseconds since the epoch when set by Init.initNode.
     */
    private Long timestamp;
    private String content;
    private Integer status;
    private String lat;
    private String lon;
    private String address;
    /**
     * 数据来源,
     * 1=手机存储,
     * 2=github,
     * 3=dwp,
     * 4=第3方同步
     */
    private Integer source;
    /**
     * 保留字段
     * 		当前默认为0,
     * 				为0代表可无限次数查看等
     */
    private Integer effectTime;
    /**
     * 是否为带上传数据-1为带上传
     */
    private Integer upload;
    /**
     * 默认0，为文字，其余为图片，视频，录音
     */
    private Integer node_type;
    /**
     * 是否为分享的
     */
    private Integer post_type;
    /**
     * 0: 原有的, 1:本地生成的, 无所属, 2:来自分享的
     */
    private Integer from_source;
    /**
     * from_source为分享空间内节点的所属空间id,
     * from_source为分享新增节点的所属空间id, 并且之后有加入等需求,
     * 使用from_house所属空间
     *
     */
    private String from_house;
    /**
     *
     *
     * from_source为分享空间内节点的所属组id,
     *
     * from_source为分享组新增节点的所属组id, 并且之后有加入等需求,
     * 使用from_group所属组
     */
    private String from_group;
    /**
     * 是否是无意义节点
     */
    private Integer activeNode;

    /**
     * True when post_type or from_source equals 2. Each comparison unboxes its Integer, so a null
     * field that gets evaluated throws NullPointerException; because || stops early, from_source
     * is read only when post_type isn't 2. A node from the no-argument constructor has post_type 0
     * and from_source 1, so it returns false, while Node(Long id) leaves both null.
     */
    public boolean isFromShare(){
        return post_type == 2 || from_source == 2;
    }

    public Node() {
    	// Applies the defaults from Init.initNode, which reads DbConfig options, so this
    	// constructor depends on those being set up.
    	Init.initNode(this);
    }

    public Node(Long id) {
        // Sets only id; every other field, including post_type and from_source, stays null.
        this.id = id;
    }

    /**
     * Takes every field in declaration order and applies no defaults, so nulls passed in stay
     * null.
     */
    public Node(Long id, String node_id, String native_id, String uid, String device_token, String publish_uid, String publish_time, Long timestamp, String content, Integer status, String lat, String lon, String address, Integer source, Integer effectTime, Integer upload, Integer node_type, Integer post_type, Integer from_source, String from_house, String from_group, Integer activeNode) {
        this.id = id;
        this.node_id = node_id;
        this.native_id = native_id;
        this.uid = uid;
        this.device_token = device_token;
        this.publish_uid = publish_uid;
        this.publish_time = publish_time;
        this.timestamp = timestamp;
        this.content = content;
        this.status = status;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.source = source;
        this.effectTime = effectTime;
        this.upload = upload;
        this.node_type = node_type;
        this.post_type = post_type;
        this.from_source = from_source;
        this.from_house = from_house;
        this.from_group = from_group;
        this.activeNode = activeNode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getNative_id() {
        return native_id;
    }

    public void setNative_id(String native_id) {
        this.native_id = native_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getPublish_uid() {
        return publish_uid;
    }

    public void setPublish_uid(String publish_uid) {
        this.publish_uid = publish_uid;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 数据来源,
     * 1=手机存储,
     * 2=github,
     * 3=dwp,
     * 4=第3方同步
     */
    public Integer getSource() {
        return source;
    }

    /**
     * 数据来源,
     * 1=手机存储,
     * 2=github,
     * 3=dwp,
     * 4=第3方同步
     */
    public void setSource(Integer source) {
        this.source = source;
    }

    /**
     * 保留字段
     * 		当前默认为0,
     * 				为0代表可无限次数查看等
     */
    public Integer getEffectTime() {
        return effectTime;
    }

    /**
     * 保留字段
     * 		当前默认为0,
     * 				为0代表可无限次数查看等
     */
    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    /**
     * 是否为带上传数据-1为带上传
     */
    public Integer getUpload() {
        return upload;
    }

    /**
     * 是否为带上传数据-1为带上传
     */
    public void setUpload(Integer upload) {
        this.upload = upload;
    }

    /**
     * 默认0，为文字，其余为图片，视频，录音
     */
    public Integer getNode_type() {
        return node_type;
    }

    /**
     * 默认0，为文字，其余为图片，视频，录音
     */
    public void setNode_type(Integer node_type) {
        this.node_type = node_type;
    }

    /**
     * 是否为分享的
     */
    public Integer getPost_type() {
        return post_type;
    }

    /**
     * 是否为分享的
     */
    public void setPost_type(Integer post_type) {
        this.post_type = post_type;
    }

    /**
     * 0: 原有的, 1:本地生成的, 无所属, 2:来自分享的
     */
    public Integer getFrom_source() {
        return from_source;
    }

    /**
     * 0: 原有的, 1:本地生成的, 无所属, 2:来自分享的
     */
    public void setFrom_source(Integer from_source) {
        this.from_source = from_source;
    }

    /**
     * from_source为分享空间内节点的所属空间id,
     * from_source为分享新增节点的所属空间id, 并且之后有加入等需求,
     * 使用from_house所属空间
     *
     */
    public String getFrom_house() {
        return from_house;
    }

    /**
     * from_source为分享空间内节点的所属空间id,
     * from_source为分享新增节点的所属空间id, 并且之后有加入等需求,
     * 使用from_house所属空间
     *
     */
    public void setFrom_house(String from_house) {
        this.from_house = from_house;
    }

    /**
     *
     *
     * from_source为分享空间内节点的所属组id,
     *
     * from_source为分享组新增节点的所属组id, 并且之后有加入等需求,
     * 使用from_group所属组
     */
    public String getFrom_group() {
        return from_group;
    }

    /**
     *
     *
     * from_source为分享空间内节点的所属组id,
     *
     * from_source为分享组新增节点的所属组id, 并且之后有加入等需求,
     * 使用from_group所属组
     */
    public void setFrom_group(String from_group) {
        this.from_group = from_group;
    }

    /**
     * 是否是无意义节点
     */
    public Integer getActiveNode() {
        return activeNode;
    }

    /**
     * 是否是无意义节点
     */
    public void setActiveNode(Integer activeNode) {
        this.activeNode = activeNode;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed numbers go through writeValue, which records a type tag so a null comes back as null;
     * strings use writeString, which also carries null. The order of these calls is the format
     * that Node(Parcel) reads back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.node_id);
        dest.writeString(this.native_id);
        dest.writeString(this.uid);
        dest.writeString(this.device_token);
        dest.writeString(this.publish_uid);
        dest.writeString(this.publish_time);
        dest.writeValue(this.timestamp);
        dest.writeString(this.content);
        dest.writeValue(this.status);
        dest.writeString(this.lat);
        dest.writeString(this.lon);
        dest.writeString(this.address);
        dest.writeValue(this.source);
        dest.writeValue(this.effectTime);
        dest.writeValue(this.upload);
        dest.writeValue(this.node_type);
        dest.writeValue(this.post_type);
        dest.writeValue(this.from_source);
        dest.writeString(this.from_house);
        dest.writeString(this.from_group);
        // activeNode is written last and must also be read last in Node(Parcel).
        dest.writeValue(this.activeNode);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a change in order, or swapping
     * writeValue and writeString for one field, would shift every later field. The casts rely on
     * writeValue having stored Long or Integer values or null.
     */
    protected Node(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.node_id = in.readString();
        this.native_id = in.readString();
        this.uid = in.readString();
        this.device_token = in.readString();
        this.publish_uid = in.readString();
        this.publish_time = in.readString();
        this.timestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.content = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lat = in.readString();
        this.lon = in.readString();
        this.address = in.readString();
        this.source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.upload = (Integer) in.readValue(Integer.class.getClassLoader());
        this.node_type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.post_type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.from_source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.from_house = in.readString();
        this.from_group = in.readString();
        this.activeNode = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Node objects from a Parcel,
     * and newArray supplies arrays for parcelled lists of nodes.
     */
    public static final Parcelable.Creator<Node> CREATOR = new Parcelable.Creator<Node>() {
        public Node createFromParcel(Parcel source) {
            return new Node(source);
        }

        public Node[] newArray(int size) {
            return new Node[size];
        }
    };

}
