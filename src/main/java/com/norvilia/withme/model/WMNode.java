/*
 * Holds one post (text, a media list, publish date and time, location and status fields) as a
 * model that converts to and from the database Node entity and can be passed between Android
 * components as a Parcelable. The Node constructor copies only scalar fields. setPhoto and setUser
 * then fill in the media list and the poster. toNode reverses the copy, rejoining the publish date
 * and time around one space. isSupport, isEmpty, getTipContent and the has* helpers read content
 * and photos together to classify the node and build a short summary text.
 */
package com.norvilia.withme.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WMNode extends GsonBean implements Parcelable{
    public static final int TYPE_IMPORT = 1;
    public static final int TYPE_BUILD = 0;
    public static final int TYPE_TEMP = 9;
    public static final int FROM_ME = 1;
    public static final int FROM_WITHME = 2;
    /**
     * These are the activeNode codes; isActiveSupport accepts exactly these three values (0, 1 and
     * 2) and rejects any other.
     */
    public static final int ACTIVE_NULL=0;
    public static final int ACTIVE_VIDEO=1;
    public static final int ACTIVE_AUDIO=2;

    public int type;
    public int postType;
    public String nodeId;
    /**
     * Together with publishTime this mirrors Node's publish_time. The Node constructor takes
     * characters 0 to 10 as the date and everything from index 11 as the time, which skips the
     * separator at index 10. toNode rejoins them with one space.
     */
    public String publishDate;// yyyy-MM-dd
    public String publishTime;// HH:mm:ss
    /**
     * A decimal long kept as text. getLongTimestamp and toNode parse it, so any non-blank value
     * must be a valid long, or Long.parseLong throws NumberFormatException.
     */
    public String timestamp;//long
    /**
     * Boxed so it can be null, which is why the parcel code uses writeValue and readValue for it
     * instead of writeInt.
     */
    public Integer source;
    public String address;
    public String lon;
    public String lat;
    public int effectTime;
    public int activeNode;
    public int from_source = FROM_ME;

    public String content;
    public ArrayList<WMPhoto> photos;//media
    public WMUser postUser;
    public int status;
    public WMUser shareUser;

    /**
     * upNodeStatus and shareUser go through the parcel, but toNode never writes them into a Node.
     */
    public int upNodeStatus=0;
    public String native_id;

    public boolean isSupport(){
        // True only when activeNode is one of the three supported codes and the node has at least
        // one media item or non-blank content. For example, activeNode 3 gives false even with
        // text, and activeNode 0 with no photos and blank text also gives false.
        return isActiveSupport(activeNode)?(getPhotoNum()>0 || !StringUtil.isBlank(content)):false;
    }

    public static boolean isActiveSupport(int activeNode){
        return activeNode == ACTIVE_VIDEO || activeNode == ACTIVE_NULL || activeNode == ACTIVE_AUDIO;
    }

    public boolean isFromShare(){
        // Either marker is enough: from_source FROM_WITHME (2) or postType 2 makes this true.
        return from_source == FROM_WITHME || postType == 2;
    }

    public WMNode(){
        // New local nodes get their own native_id here. The Node constructor below does not chain
        // to this one and takes native_id from the stored row instead.
        this.native_id = UuidGenerator.randomUuid();
        this.activeNode = ACTIVE_NULL;
    }


    public boolean isEmpty(){
        // Empty means there is both no visible text and no media, so a node that has only photos
        // is not empty.
        boolean emptyContent = StringUtil.isBlankIgnoreSpaces(content);
        boolean emptyPhoto = (photos==null || photos.size() ==0);
        return emptyContent && emptyPhoto;
    }

    public int getPhotoNum(){
        return photos==null?0:photos.size();
    }

    public WMNode(Node node){
        // Copies scalar fields only; photos and postUser stay null until setPhoto and setUser are
        // called.
        this.native_id = node.getNative_id();
        this.nodeId = node.getNode_id();
        this.content = node.getContent();
        this.postType = node.getPost_type();
        this.publishDate = StringUtil.substringRange(node.getPublish_time(),0,10);
        this.publishTime = StringUtil.substringFrom(node.getPublish_time(), 11);
        this.source = node.getSource();
        this.address  = node.getAddress();
        this.status = node.getStatus();
        // A missing node_type falls back to TYPE_BUILD (0).
        this.type = node.getNode_type()!=null?node.getNode_type():TYPE_BUILD;
        this.lon = node.getLon();
        this.lat = node.getLat();
        this.timestamp = String.valueOf(node.getTimestamp());
        this.effectTime = node.getEffectTime();
        this.from_source = node.getFrom_source();
        this.activeNode =node.getActiveNode();
    }

    public void setPhoto(List<Photo> photos) {
        // Always replaces the list. A null input therefore leaves an empty list rather than null,
        // and any earlier photos are dropped.
        this.photos = new ArrayList<>();
        for (int i = 0; photos != null && i < photos.size(); i++) {
            // Only media whose type Media.supportNode accepts are kept; the others are skipped.
            if (Media.supportNode(photos.get(i).getType())) {
                this.photos.add(new WMPhoto(photos.get(i)));
            }
        }
    }

    public String getDate() {
        return publishDate + " " + publishTime;
    }

    public long getLongTimestamp(){
        // A blank timestamp yields 0 here, while toNode uses DateUtils.MIN_TIME for an empty one.
        return StringUtil.isBlank(timestamp)?0:Long.parseLong(timestamp);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParseContent() {
        return ContentFormatter.toContent(content);
    }

    public String getTipContent() {
        // Formatted text takes priority, and media labels are used only when that text is blank.
        String parseContent = ContentFormatter.toContent(content);
        if (StringUtil.isBlank(parseContent)) {
            // If the text is blank and there is no media, the tip is an empty string.
            if (photos == null || photos.size() == 0) {
                return "";
            } else {
                StringBuilder builder = new StringBuilder();
                // Labels are appended in a fixed order (image, video, audio) with no separator.
                // For example, one audio and two videos give the video label followed by the audio
                // label. Media of none of these types give an empty string.
                if (hasImage()) {
                    builder.append(ResourceUtils.getString(R.string.tip_image));
                }
                if (hasVideo()) {
                    builder.append(ResourceUtils.getString(R.string.tip_video));
                }
                if (hasAudio()) {
                    builder.append(ResourceUtils.getString(R.string.tip_audio));
                }
                return builder.toString();
            }
        } else {
            return parseContent;
        }
    }

    public boolean hasImage(){
        if(photos == null || photos.size()==0 ) return false;
        // Stops at the first image; hasVideo and hasAudio scan the same way for their own types.
        for(WMPhoto photo:photos){
            if(photo.type == Media.TYPE_IMG){
                return true;
            }
        }
        return false;
    }

    public boolean hasVideo(){
        if(photos == null || photos.size()==0 ) return false;
        for(WMPhoto photo:photos){
            if(photo.type == Media.TYPE_VIDEO){
                return true;
            }
        }
        return false;
    }

    public boolean hasAudio(){
        if(photos == null || photos.size()==0 ) return false;
        for(WMPhoto photo:photos){
            if(photo.type == Media.TYPE_AUDIO){
                return true;
            }
        }
        return false;
    }

    public String getContent() {
        return content;
    }

    public List<Photo> getOriPhotos() {
        List<Photo> oriPhotos = new ArrayList<Photo>();
        if (this.photos != null) {
            // Each WMPhoto is converted back to a Photo. The result is never null and is empty
            // when photos is null.
            for (int i = 0; i < photos.size(); i++) {
                oriPhotos.add(photos.get(i).toPhoto());
            }
        }
        return oriPhotos;
    }

    public void setUser(User user) {
        this.postUser = new WMUser(user);
    }

    public Node toNode() {
        Node e = new Node();
        e.setNode_type(this.type);
        e.setPost_type(this.postType);
        // An empty timestamp maps to DateUtils.MIN_TIME; any other value must parse as a long.
        e.setTimestamp(TextUtils.isEmpty(timestamp)? DateUtils.MIN_TIME: Long.parseLong(timestamp));
        e.setContent(this.content);
        e.setNode_id(this.nodeId);
        // Inverse of the split in the Node constructor: a 10-character date, one space, then the
        // time.
        e.setPublish_time(this.publishDate+" "+this.publishTime);
        e.setSource(this.source);
        e.setAddress(this.address);
        e.setLat(this.lat);
        e.setLon(this.lon);
        e.setFrom_source(this.from_source);
        e.setNative_id(this.native_id);
        e.setStatus(this.status);
        e.setEffectTime(effectTime);
        e.setActiveNode(activeNode);

        // The publish uid comes from postUser when it is set. Without postUser, only postType 1
        // gets the current user's id and the device serial; other post types leave publish_uid and
        // device_token unset.
        if (this.postUser != null) {
            e.setPublish_uid(this.postUser.getUid());
        }
        else {
            if(this.postType == 1){
                // imported node: published by the current user on this device
                e.setPublish_uid(UserStore.getUserId());
                e.setDevice_token(Build.SERIAL);
            }
        }
        return e;
    }

    @Override
    public String toString() {
        return "WMNode{" +
                "type=" + type +
                ", postType=" + postType +
                ", nodeId='" + nodeId + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", source=" + source +
                ", address='" + address + '\'' +
                ", lon='" + lon + '\'' +
                ", lat='" + lat + '\'' +
                ", effectTime=" + effectTime +
                ", activeNode=" + activeNode +
                ", from_source=" + from_source +
                ", content='" + content + '\'' +
                ", photos=" + photos +
                ", postUser=" + postUser +
                ", status=" + status +
                ", shareUser=" + shareUser +
                ", upNodeStatus=" + upNodeStatus +
                ", native_id='" + native_id + '\'' +
                '}';
    }


    /*-----------------------------------parcel----------------------------------*/

    protected WMNode(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
        // on one side without the other makes every later value read wrongly.
        type = in.readInt();
        postType = in.readInt();
        nodeId = in.readString();
        publishDate = in.readString();
        publishTime = in.readString();
        timestamp = in.readString();
        // readValue pairs with writeValue so that a null source survives the round trip.
        source = (Integer) in.readValue(Integer.class.getClassLoader());
        address = in.readString();
        lon = in.readString();
        lat = in.readString();
        effectTime = in.readInt();
        activeNode = in.readInt();
        from_source = in.readInt();
        content = in.readString();
        // Pairs with writeTypedList and rebuilds each photo through WMPhoto.CREATOR.
        photos = in.createTypedArrayList(WMPhoto.CREATOR);
        postUser = in.readParcelable(WMUser.class.getClassLoader());
        status = in.readInt();
        shareUser =  in.readParcelable(WMUser.class.getClassLoader());
        upNodeStatus = in.readInt();
        native_id = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(postType);
        dest.writeString(nodeId);
        dest.writeString(publishDate);
        dest.writeString(publishTime);
        dest.writeString(timestamp);
        dest.writeValue(source);
        dest.writeString(address);
        dest.writeString(lon);
        dest.writeString(lat);
        dest.writeInt(effectTime);
        dest.writeInt(activeNode);
        dest.writeInt(from_source);
        dest.writeString(content);
        dest.writeTypedList(photos);
        dest.writeParcelable(postUser, flags);
        dest.writeInt(status);
        dest.writeParcelable(shareUser, flags);
        dest.writeInt(upNodeStatus);
        dest.writeString(native_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild nodes, including when WMNodeMsg reads its typed node list.
     */
    public static final Creator<WMNode> CREATOR = new Creator<WMNode>() {
        @Override
        public WMNode createFromParcel(Parcel in) {
            return new WMNode(in);
        }

        @Override
        public WMNode[] newArray(int size) {
            return new WMNode[size];
        }
    };

}
