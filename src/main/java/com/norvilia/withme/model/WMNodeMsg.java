/*
 * Models a node message, which carries one or more nodes, or a comment, between a sender and a
 * receiver. nodes and node_nodeMsgs are parallel lists filled by addWMNode, so index i in one
 * matches index i in the other. updateReadStatus relies on that alignment to refresh unread flags
 * from the database. The whole object, lists included, can be passed as a Parcelable.
 */
package com.norvilia.withme.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.Node_NodeMsg;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.NodeMsgDbHelper2;

import java.util.ArrayList;
import java.util.List;

public class WMNodeMsg extends BaseBean {

    public static final int FROM_BUILD = 1;
    public static final int FROM_SHARE = 2;
    public static final int TYPE_NODE = 1;
    public static final int TYPE_COMMENT = 2;

    public Integer effectTime;
    public String houseId;
    public String message;
    public String nodeMsgId;
    public Long showTimestamp;
    public Integer source;
    public Integer status;
    public Integer type;
    public ArrayList<WMNode> nodes;
    public ArrayList<WMNodeNodeMsg> node_nodeMsgs;
    public Comment comments;
    public WMUser receiver;
    public WMUser sender;
    boolean isUnRead;


    public WMNodeMsg(){
        // Both lists start empty rather than null, so addWMNode can append right away.
        this.nodes = new ArrayList<>();
        this.node_nodeMsgs = new ArrayList<>();
    }

    public void addWMNode(WMNodeNodeMsg wmNodeNodeMsg,WMNode wmNode){
        // Appends to both lists together to keep them index-aligned.
        this.nodes.add(wmNode);
        this.node_nodeMsgs.add(wmNodeNodeMsg);
    }

    public boolean isEmpty(){
        // type is unboxed here, so it must be set. A comment message is empty when it has no nodes
        // or no comment. Any other message is empty only when it has a sender and no nodes, so a
        // message with no sender is never empty.
        boolean isComment = type == TYPE_COMMENT;
        boolean isEmptyComment = nodes == null ||nodes.size() == 0 || comments == null;
        if(isComment) return isEmptyComment;
        return sender != null && (nodes == null ||nodes.size() == 0);
    }

    // a time-limited node sent by another user
    public boolean isLimitNode(){
        // All four conditions must hold: a sender exists, its uid is not "-1", it is not the
        // current user, and effectTime is non-zero. effectTime is unboxed, so it must be non-null
        // once the earlier checks pass.
        return sender!=null
                && !"-1".equals(sender.getUid())
                && !UserStore.getUserId().equals(sender.getUid())
                && effectTime != 0;
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public void updateReadStatus(Context context){
        // Looks up the stored message by nodeMsgId; if no stored message is found, nothing
        // changes.
        NodeMsg nodeMsg = NodeMsgDbHelper.getInstance(context).findByNodeMsgId(nodeMsgId);
        if(nodeMsg != null){
            if(nodeMsg.isUnRead()){
                List<Node_NodeMsg> list = NodeMsgDbHelper2.getInstance(context).listByNodeMsgId(nodeMsgId);
                if(list != null){
                    // Rows are paired with links by position, up to the shorter list. For example,
                    // 3 links and 2 rows update the first two links and leave the third as it was,
                    // so both lists must be in the same order.
                    int min = Math.min(node_nodeMsgs.size(),list.size());
                    for(int i=0;i<min;i++){
                        Node_NodeMsg node_nodeMsg = list.get(i);
                        WMNodeNodeMsg wmNodeNodeMsg = node_nodeMsgs.get(i);
                        wmNodeNodeMsg.setUnRead(node_nodeMsg.getLocal_read_status().intValue() == 1);
                    }
                }
            }
            else{
                // When the stored message is read, every link is marked read without checking the
                // per-link rows.
                for (int i = 0; i < node_nodeMsgs.size(); i++) {
                    WMNodeNodeMsg wmNodeNodeMsg = node_nodeMsgs.get(i);
                    wmNodeNodeMsg.setUnRead(false);
                }
            }
            // The message flag always ends up matching the stored message's flag.
            setUnRead(nodeMsg.isUnRead());
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field;
        // boxed fields use writeValue so that nulls survive.
        dest.writeValue(this.effectTime);
        dest.writeString(this.houseId);
        dest.writeString(this.message);
        dest.writeString(this.nodeMsgId);
        dest.writeValue(this.showTimestamp);
        dest.writeValue(this.source);
        dest.writeValue(this.status);
        dest.writeValue(this.type);

        dest.writeTypedList(nodes);
        // Written with writeList rather than writeTypedList, so the constructor reads it with
        // readList into a fresh list using WMNodeNodeMsg's class loader.
        dest.writeList(node_nodeMsgs);
        dest.writeParcelable(this.comments, flags);

        dest.writeParcelable(this.receiver, flags);
        dest.writeParcelable(this.sender, flags);
        dest.writeByte(isUnRead ? (byte) 1 : (byte) 0);
    }

    protected WMNodeMsg(Parcel in) {
        this.effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.houseId = in.readString();
        this.message = in.readString();
        this.nodeMsgId = in.readString();
        this.showTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        this.source = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nodes = in.createTypedArrayList(WMNode.CREATOR);
        this.node_nodeMsgs = new ArrayList<>();
        in.readList(node_nodeMsgs,WMNodeNodeMsg.class.getClassLoader());
        this.comments = in.readParcelable(Comment.class.getClassLoader());
        this.receiver = in.readParcelable(WMUser.class.getClassLoader());
        this.sender = in.readParcelable(WMUser.class.getClassLoader());
        this.isUnRead = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WMNodeMsg> CREATOR = new Parcelable.Creator<WMNodeMsg>() {
        @Override
        public WMNodeMsg createFromParcel(Parcel source) {
            return new WMNodeMsg(source);
        }

        @Override
        public WMNodeMsg[] newArray(int size) {
            return new WMNodeMsg[size];
        }
    };
}
