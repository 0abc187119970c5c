/*
 * Converts database records from the shared library into the app's view models and timeline
 * adapter rows. toWMNode, toWMNodeMsg and toWMGroupMsg resolve users, privileges, nodes, comments
 * and photos through singleton database helpers and caches obtained from the given Context.
 * fillHouseType and fillGroupType run the message converters on the first visible or first unread
 * message to build list previews, and return status codes. buildNodeItems and buildGroupItems turn
 * lists of converted messages into ItemData rows in a first pass, then attach sorted comment lists
 * to the node rows in a second pass. Every member is static and the class holds no fields.
 */
package com.norvilia.withme.convert;

import android.content.Context;

import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.Node_GroupMsg;
import com.norvilia.dblib.android.Node_NodeMsg;
import com.norvilia.dblib.android.Privileges;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.GroupMsgDbHelper;
import com.norvilia.withme.db.NodeMsgDbHelper2;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.model.HouseType;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMNodeGroupMsg;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.model.WMNodeNodeMsg;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.module.timeline.adapter.groupmodel.CommentData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.GroupMsgLimitData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.NodeMsgLimitData;
import com.norvilia.withme.module.timeline.group.adapter.model.GroupType;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Each call passes in the Context that the database helpers need, because the class keeps no
 * instance of its own.
 */
public class ModelConverter {

    /**
     * Converts with cache set to false, so an id-less node is first swapped for its cached copy
     * and the full photo records are loaded.
     */
    public static WMNode toWMNode(Context context,Node node){
       return toWMNode(context,node,false);
    }

    /**
     * Returns null when context or node is null. The cache flag decides two things: whether an
     * id-less node is looked up again, and which photo source is used.
     */
    public static WMNode toWMNode(Context context,Node node,boolean cache){
        if(context == null || node == null){
            return null;
        }
        // When the node has no server id and this is not a cache conversion, it is replaced by the
        // NodeCache entry with the same native id, if one exists. With cache true, the given node
        // is used as it is.
        if(node.getId() == null && !cache) {
            Node d = NodeCache.getInstance(context).findByNativeId(node.getNative_id());
            if(d != null){
                node = d;
            }
        }
        WMNode model = new WMNode(node);
        // Only shared nodes look up a poster and a sharer. The poster comes from the publish uid,
        // and the sharer from the privilege that grants this node to the current user.
        if (model.isFromShare()) {
            User user = getUserByUid(context, node.getPublish_uid());
            if (user != null) {
                model.postUser = new WMUser(user);
            }
            Privileges privileges = PrivilegeDbHelper.getInstance(context).findToNode(UserStore.getUserId(), node.getNode_id());
            if (privileges != null) {
                User share = getUserByUid(context, privileges.getFrom_uid());
                if (share != null) {
                    model.shareUser = new WMUser(share);
                }
            }
        }
        // Any node whose poster was not found, including every non-shared node, is shown as posted
        // by the current user, using the UserStore profile.
        if (model.postUser == null) {
            model.postUser = new WMUser();
            model.postUser.setNickName(UserStore.getNickName());
            model.postUser.setPhoto(UserStore.getAvatar());
            model.postUser.setRealName(UserStore.getRealName());
            model.postUser.setUid(UserStore.getUserId());
        }
        // The sharer falls back to the very same WMUser object as the poster, so neither field is
        // null after this point.
        if (model.shareUser == null) {
            model.shareUser = model.postUser;
        }

        // Cache mode lists only photo references, and otherwise the full photo records are listed.
        // Both lists are keyed by the model's native id, not the server id.
        if(cache) {
            model.setPhoto(NodePhotoDbHelper.getInstance(context).listPhotoRefsByNodeId(model.native_id));
        } else {
            model.setPhoto(NodePhotoDbHelper.getInstance(context).listPhotosByNodeId(model.native_id));
        }

        return model;
    }

    /**
     * Returns null for a blank uid without querying the database. Otherwise it returns whatever
     * the contacts helper resolves for that uid.
     */
    private static User getUserByUid(Context context, String uid) {
        if (StringUtil.isBlank(uid)) {
            return null;
        }

        return ContactsDbHelper.getInstance(context).toUser(uid);
    }

    /**
     * Builds a WMNodeMsg only when the message id is not blank and the link helper returns a list
     * for it. Returns null for a null message, a missing link list, or a message that gathers no
     * nodes.
     */
    public static WMNodeMsg toWMNodeMsg(Context context,NodeMsg nodeMsg){
       if(nodeMsg != null){
            List<Node_NodeMsg> node_nodeMsgs = null;
            if (!StringUtil.isBlank(nodeMsg.getNodemsg_id())){
                node_nodeMsgs = NodeMsgDbHelper2.getInstance(context).listByNodeMsgId(nodeMsg.getNodemsg_id());
            }
            if (node_nodeMsgs != null){
                WMNodeMsg msg = new WMNodeMsg();
                // A null type is stored as -1 so the int comparisons in the loop below never unbox
                // a null Integer.
                msg.type = nodeMsg.getType() == null ? -1 :nodeMsg.getType();
                msg.effectTime = nodeMsg.getEffectTime();
                msg.houseId = nodeMsg.getHouse_id();
                msg.message = nodeMsg.getMessage();
                msg.nodeMsgId = nodeMsg.getNodemsg_id();
                msg.showTimestamp = nodeMsg.getShowtimestamp();
                msg.status = nodeMsg.getStatus();
                msg.source = nodeMsg.getSource();
                msg.setUnRead(nodeMsg.isUnRead());

                // The uid is set from the message after construction, so receiver and sender carry
                // the message's uids even when the contacts lookup returned null.
                WMUser receiver = new WMUser(getUserByUid(context,nodeMsg.getReceiver_uid()));
                receiver.setUid(nodeMsg.getReceiver_uid());
                msg.receiver = receiver;
                WMUser sender = new WMUser(getUserByUid(context,nodeMsg.getSender_uid()));
                sender.setUid(nodeMsg.getSender_uid());
                msg.sender = sender;

                // Each link row adds at most one node. For node messages, the row's native node id
                // is looked up and any non-empty model is kept. For comment messages, the row's
                // node id field is used as the comment id, and the node that the comment belongs
                // to is kept when it is supported.
                for(int i = 0;i < node_nodeMsgs.size();i++){
                    if (msg.type == WMNodeMsg.TYPE_NODE){
                        WMNode node = NodeCache.getInstance(context).findModelByNativeId(node_nodeMsgs.get(i).getNative_node_id());
                        if (node != null && !node.isEmpty()){
                            msg.addWMNode(new WMNodeNodeMsg(node_nodeMsgs.get(i)),node);
                        }
                    } else if (msg.type == WMNodeMsg.TYPE_COMMENT){
                        Comment comment = CommentDbHelper.getInstance(context).findByCommentId(node_nodeMsgs.get(i).getNode_id());
                        if (comment != null){
                            // msg.comments is overwritten for each comment found, so when there
                            // are several link rows the last comment found is the one kept.
                            msg.comments = comment;
                            WMNode node = NodeCache.getInstance(context).findModelByNodeId(msg.comments.getNode_id());
                            if (node != null && node.isSupport()){
                                msg.addWMNode(new WMNodeNodeMsg(node_nodeMsgs.get(i)),node);
                            }
                        }
                    }
                }
                // A message that gathered nothing comes back as null, and callers such as
                // fillHouseType then leave their preview at its reset values.
                return msg.isEmpty() ? null : msg;
            }
        }
        return null;
    }

    /**
     * Returns 0 for missing arguments, 1 when the friend is unknown,
     * 2 when the house has no messages and 99 when the preview was filled.
     */
    public static int fillHouseType(Context context,House house,HouseType t){
        if(house == null || t == null){
            return 0;
        }
        // The preview fields are reset before any early return, so a reused HouseType never keeps
        // counts, text or messages from an earlier house.
        t.houseBackground = house.getHouse_background();
        t.status = house.getStatus();
        t.houseId = house.getHouse_id();
        t.houseName = house.getHouse_name();
        t.ownerName = UserStore.getNickName();
        t.ownerAvatar = UserStore.getAvatar();
        t.nodeMsgCount = 0;
        t.unReadCount = 0;
        t.contentPrev = "";
        t.houseBackground = house.getHouse_background();
        t.nodeMsgs = null;
        // Returning 1 here leaves the owner uid and friend fields untouched; only the house fields
        // and the reset preview above have been written.
        User user = getUserByUid(context,house.getFriend_uid());
        if (user == null){
            return 1;
        }
        t.ownerUid = UserStore.getUserId();
        t.friendUid = user.getUid();
        t.friendName = user.getShowName();
        t.friendAvatar = user.getPhoto();
        NodeMsgDbHelper nodeMsgDbHelper = NodeMsgDbHelper.getInstance(context);
        // Only visible messages are counted. The list is stored on t before the empty check, so
        // t.nodeMsgs may be null or empty when 2 is returned.
        List<NodeMsg> nodeMsgs = nodeMsgDbHelper.listVisibleByHouse(house.getHouse_id());
        t.nodeMsgs = nodeMsgs;
        if(nodeMsgs == null || nodeMsgs.size() == 0){
            return 2;
        }
        // For example, five visible messages with two unread, as counted by countUnread, give
        // nodeMsgCount 5 and unReadCount 2. The preview is built only from the message at index 0.
        t.nodeMsgCount = nodeMsgs.size();
        t.unReadCount = nodeMsgDbHelper.countUnread(nodeMsgs);
        WMNodeMsg wmNodeMsg = toWMNodeMsg(context,nodeMsgs.get(0));
        // If the first message cannot be converted, the reset preview stays and 99 is still
        // returned.
        if (wmNodeMsg != null) {
            // Comment messages preview the comment text over the plain house background, or an
            // empty string when no comment was resolved.
            if (wmNodeMsg.type == WMNodeMsg.TYPE_COMMENT){
                t.houseBackground = house.getHouse_background();
                if (wmNodeMsg.comments != null){
                    t.contentPrev = wmNodeMsg.comments.getContent();
                } else {
                    t.contentPrev = "";
                }
            } else {
                // Messages from another user use the receive strings, and the current user's own
                // messages use the share strings below. A non-zero effectTime selects the
                // time-limited strings.
                if (!UserStore.getUserId().equals(wmNodeMsg.sender.getUid())) {
                    if (wmNodeMsg.effectTime != 0) {
                        if (wmNodeMsg.source == WMNodeMsg.FROM_SHARE) {
                            t.houseBackground = house.getHouse_background();
                            // The format receives the node count and effectTime in that order. For
                            // example, two nodes with effectTime 10 fill the first placeholder
                            // with 2 and the second with 10.
                            t.contentPrev = String.format(context.getString(R.string.preview_receive_short_share_massage), wmNodeMsg.nodes.size(), wmNodeMsg.effectTime);
                        } else {
                            t.houseBackground = house.getHouse_background();
                            t.contentPrev = String.format(context.getString(R.string.preview_receive_short_build_massage), wmNodeMsg.effectTime);
                        }
                    } else {
                        if (wmNodeMsg.source == WMNodeMsg.FROM_SHARE) {
                            t.houseBackground = house.getHouse_background();
                            t.contentPrev = String.format(context.getString(R.string.preview_receive_forever_share_massage), wmNodeMsg.nodes.size());
                        } else {
                            // Only the first node drives the preview. Its first photo address
                            // becomes the candidate background, and a blank or missing photo falls
                            // back to the house background.
                            WMNode node = null;
                            if (wmNodeMsg.nodes != null && wmNodeMsg.nodes.size() > 0) {
                                node = wmNodeMsg.nodes.get(0);
                            }
                            if (node != null) {
                                String photo = null;
                                if (node.photos != null && node.photos.size() > 0) {
                                    photo = node.photos.get(0).photoAddr;
                                }
                                if (StringUtil.isBlank(photo)) {
                                    photo = house.getHouse_background();
                                }

                                // Screen lock status 1 keeps the house background even when a node
                                // photo exists; any other value shows the chosen photo.
                                if (house.getScreen_lock_status() == 1) {
                                    t.houseBackground = house.getHouse_background();
                                } else {
                                    t.houseBackground = photo;
                                }
                                // House previews use the node's parsed content as the text.
                                t.contentPrev = node.getParseContent();
                            } else {
                                t.houseBackground = house.getHouse_background();
                                t.contentPrev = "";
                            }
                        }
                    }
                } else {
                    // For the user's own messages, shares always use the plain background with a
                    // share string. Other own messages follow the same first-node photo and screen
                    // lock rules as received ones.
                    if (wmNodeMsg.source == WMNodeMsg.FROM_SHARE) {
                        if (wmNodeMsg.effectTime != 0) {
                            t.houseBackground = house.getHouse_background();
                            t.contentPrev = String.format(context.getString(R.string.preview_share_short_share_massage), wmNodeMsg.nodes.size(), wmNodeMsg.effectTime);
                        } else {
                            t.houseBackground = house.getHouse_background();
                            t.contentPrev = String.format(context.getString(R.string.preview_share_forever_share_massage), wmNodeMsg.nodes.size());
                        }
                    } else {
                        WMNode node = null;
                        if (wmNodeMsg.nodes != null && wmNodeMsg.nodes.size() > 0) {
                            node = wmNodeMsg.nodes.get(0);
                        }
                        if (node != null) {
                            String photo = null;
                            if (node.photos != null && node.photos.size() > 0) {
                                photo = node.photos.get(0).photoAddr;
                            }
                            if (StringUtil.isBlank(photo)) {
                                photo = house.getHouse_background();
                            }

                            if (house.getScreen_lock_status() == 1) {
                                t.houseBackground = house.getHouse_background();
                            } else {
                                t.houseBackground = photo;
                            }
                            t.contentPrev = node.getParseContent();
                        } else {
                            t.houseBackground = house.getHouse_background();
                            t.contentPrev = "";
                        }
                    }
                }
            }
        }
        // 99 is returned whenever the friend and at least one visible message were found, whether
        // or not a preview could be built.
        return 99;
    }

    /**
     * Same conversion as toWMNodeMsg but for group messages, which have a sender and no receiver.
     * Returns null for a null message, a blank id, a missing link list, or a message with no
     * nodes.
     */
    public static WMGroupMsg toWMGroupMsg(Context context,GroupMsg groupMsg){
        if(groupMsg != null){
            List<Node_GroupMsg> node_nodeMsgs = null;
            if (!StringUtil.isBlank(groupMsg.getGroupMsgId())){
                node_nodeMsgs = GroupMsgDbHelper.getInstance(context).listByGroupMsgId(groupMsg.getGroupMsgId());
            }
            if (node_nodeMsgs != null){
                WMGroupMsg msg = new WMGroupMsg();
                msg.type = groupMsg.getType() == null ? -1 :groupMsg.getType();
                msg.effectTime = groupMsg.getEffectTime();
                msg.groupId = groupMsg.getGroupId();
                msg.groupMsgId = groupMsg.getGroupMsgId();
                msg.showTimestamp = groupMsg.getShowTimestamp();
                msg.status = groupMsg.getStatus();
                msg.message = groupMsg.getMessage();
                msg.source = groupMsg.getSource();
                msg.setUnRead(groupMsg.isUnRead());

                // The sender's uid is set from the message even when no contact matches it.
                WMUser sender = new WMUser(getUserByUid(context,groupMsg.getSenderUid()));
                sender.setUid(groupMsg.getSenderUid());
                msg.sender = sender;

                for(int i = 0;i < node_nodeMsgs.size();i++){
                    // Unlike house node messages, a group node link keeps its node only when the
                    // node is supported, not merely non-empty.
                    if (msg.type == WMGroupMsg.TYPE_NODE){
                        WMNode node = NodeCache.getInstance(context).findModelByNativeId(node_nodeMsgs.get(i).getNative_node_id());
                        if (node != null && node.isSupport()){
                            msg.addWMNode(new WMNodeGroupMsg(node_nodeMsgs.get(i)),node);
                        }

                    } else if (msg.type == WMGroupMsg.TYPE_COMMENT){
                        Comment comment = CommentDbHelper.getInstance(context).findByCommentId(node_nodeMsgs.get(i).getNode_id());
                        if (comment != null){
                            // As in toWMNodeMsg, the last comment found across the link rows is
                            // the one kept.
                            msg.comments = comment;
                            WMNode node = NodeCache.getInstance(context).findModelByNodeId(msg.comments.getNode_id());
                            if (node != null && node.isSupport()){
                                msg.addWMNode(new WMNodeGroupMsg(node_nodeMsgs.get(i)),node);
                            }
                        }
                    }
                }
                return msg.isEmpty() ? null : msg;
            }
        }
        return null;
    }

    /**
     * Returns null only for codes 0 and 1. fillGroupType returns 0, 2 or 99, so a group with no
     * recent messages (code 2) still yields a model.
     */
    public static GroupType toGroupType(Context context, Group r) {
        GroupType group = new GroupType();
        int i = fillGroupType(context, r, group);
        if (i <= 1) {
            return null;
        } else {
            return group;
        }

    }

    /**
     * Fills a group preview from the group record and the recent messages since the current user
     * entered the group. Returns 0 for missing arguments, 2 when there are no recent messages, and
     * 99 otherwise.
     */
    public static int fillGroupType(Context context, Group r, GroupType t) {
        if (r == null || t == null) {
            return 0;
        }
        t.groupBackground = r.getGroupBackground();
        t.contentPrev = null;
        t.groupId = r.getGroupId();
        t.groupMsgs = null;
        t.groupName = r.getGroupName();
        t.nodeMsgCount = 0;
        t.status = r.getStatus();
        t.unReadCount = 0;

        GroupMsgCache groupMsgCache = GroupMsgCache.getInstance(context);
        // The current user's own member row supplies the enter time. Without that row, 0L is
        // passed to listRecent and the photo background rules below are skipped.
        GroupMember groupMember = GroupMemberDbHelper.getInstance(context).findSelf(r.getGroupId());

        List<GroupMsg> groupMsgs = groupMsgCache.listRecent(r.getGroupId(), groupMember == null ? 0L : groupMember.getEnterGroupTime());

        t.groupMsgs = groupMsgs;

        // Both action counts are computed before the empty check, so they are filled even when the
        // method returns 2.
        t.meCaseCount = t.getActionCount(true);
        t.youCaseCount = t.getActionCount(false);

        if (groupMsgs == null || groupMsgs.size() == 0) {
            return 2;
        }

        t.groupMsgs = groupMsgs;
        t.nodeMsgCount = t.groupMsgs.size();
        // Unread messages are collected in list order and the preview uses the first of them. For
        // example, five recent messages where the second and fourth are unread give nodeMsgCount
        // 5, unReadCount 2, and a preview from the second message.
        List<GroupMsg> unreadList = new ArrayList<>();
        for (int i = 0, size = groupMsgs.size(); i < size; i++) {
            GroupMsg groupMsg = groupMsgs.get(i);

            if (groupMsg.isUnRead()) {
                unreadList.add(groupMsg);
            }
        }
        t.unReadCount = unreadList.size();
        WMGroupMsg wmGroupMsg = null;
        if (unreadList.size() > 0) {
            wmGroupMsg = toWMGroupMsg(context, unreadList.get(0));
        }
        // With no unread message or a failed conversion, contentPrev stays null. avatarPrev and
        // avatarNickPrev are not reset above, so they keep whatever t already held.
        if (wmGroupMsg != null) {
            // Comment previews show the comment text together with the sender's photo and display
            // name, or empty strings when no comment was resolved.
            if (wmGroupMsg.type == WMGroupMsg.TYPE_COMMENT) {
                t.groupBackground = r.getGroupBackground();
                if (wmGroupMsg.comments != null) {
                    t.contentPrev = wmGroupMsg.comments.getContent();
                    t.avatarPrev = wmGroupMsg.sender.getPhoto();
                    t.avatarNickPrev = wmGroupMsg.sender.getShowName();
                } else {
                    t.contentPrev = "";
                    t.avatarPrev = "";
                    t.avatarNickPrev = "";
                }
            } else {
                // Only node messages from other members change the preview. The current user's own
                // unread node messages leave the reset fields in place.
                if (!UserStore.getUserId().equals(wmGroupMsg.sender.getUid())) {
                    // Time-limited group messages always use the receive short-share string with
                    // the node count and effectTime, whatever their source.
                    if (wmGroupMsg.effectTime != 0) {
                        t.groupBackground = r.getGroupBackground();
                        t.contentPrev = String.format(context.getString(R.string.preview_receive_short_share_massage), wmGroupMsg.nodes.size(), wmGroupMsg.effectTime);
                        t.avatarPrev = wmGroupMsg.sender.getPhoto();
                        t.avatarNickPrev = wmGroupMsg.sender.getShowName();
                    } else {
                        WMNode node = null;
                        if (wmGroupMsg.nodes != null && wmGroupMsg.nodes.size() > 0) {
                            node = wmGroupMsg.nodes.get(0);
                        }
                        if (node != null) {
                            String photo = null;
                            if (node.photos != null && node.photos.size() > 0) {
                                photo = node.photos.get(0).photoAddr;
                            }

                            // The background rules apply only when the member row exists. A blank
                            // first photo, or screen lock status 1, falls back to the group
                            // background; otherwise the node photo is shown.
                            if (groupMember != null) {
                                if (StringUtil.isBlank(photo)) {
                                    photo = r.getGroupBackground();
                                } else {
                                    if (groupMember.getScreenLockStatus() == 1) {
                                        photo = r.getGroupBackground();
                                    }
                                }
                                t.groupBackground = photo;
                            }
                            // Group previews use the node's tip content, whereas house previews
                            // use its parsed content.
                            t.contentPrev = node.getTipContent();
                            t.avatarPrev = wmGroupMsg.sender.getPhoto();
                            t.avatarNickPrev = wmGroupMsg.sender.getShowName();
                        } else {
                            t.groupBackground = r.getGroupBackground();
                            t.contentPrev = "";
                            t.avatarPrev = "";
                            t.avatarNickPrev = "";
                        }
                    }
                }
            }
        }
        return 99;
    }

    /**
     * Turns converted house messages into timeline rows in input order. A null or empty list gives
     * an empty list, and empty messages are skipped.
     */
    public static List<ItemData> buildNodeItems(List<WMNodeMsg> msgs) {
        List<ItemData> items = new ArrayList<>();
        if (msgs == null || msgs.isEmpty()) {
            return items;
        }
        // Comments are grouped by the native id of the node they belong to, so every node row can
        // later receive all comments on it from the whole list.
        HashMap<String, List<Comment>> commentsMap = new HashMap<>();
        for (WMNodeMsg msg : msgs) {
            if(msg.isEmpty()){
                continue;
            }
            if (msg.type == WMNodeMsg.TYPE_COMMENT) {
                // Comment rows use view type 11 and take their publish time and day from the
                // commented node, not from the comment itself.
                CommentData commentData = new CommentData(11);
                commentData.setMsg_id(msg.nodeMsgId);
                commentData.setNative_node_id(msg.nodes.get(0).native_id);
                commentData.setUser(msg.sender);
                commentData.setUnRead(msg.isUnRead());
                commentData.setPublishTime(msg.nodes.get(0).getLongTimestamp());
                commentData.setShowTimestamp(msg.showTimestamp);
                commentData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(msg.nodes.get(0).getLongTimestamp()),0,10));
                // The list for a node is fetched, extended and put back, so several comment
                // messages on the same node build up one shared list.
                List<Comment> comments = commentsMap.get(msg.nodes.get(0).native_id);
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                if (msg.comments != null) {
                    comments.add(msg.comments);
                    commentData.setMessage(msg.comments.getContent());
                }
                commentsMap.put(msg.nodes.get(0).native_id, comments);
                addItem(items,commentData);
                continue;
            }
            // A time-limited message becomes a single row of type 10 that carries the whole
            // message, and only when its first node is supported. Its nodes are not turned into
            // separate rows.
            if (msg.isLimitNode()) {
                if (msg.nodes.get(0).isSupport()) {
                    NodeMsgLimitData limitData = new NodeMsgLimitData(10);
                    limitData.setUnRead(msg.isUnRead());
                    limitData.setNodeMsg(msg);
                    limitData.setUser(msg.sender);
                    limitData.setPublishTime(msg.showTimestamp);
                    limitData.setShowTimestamp(msg.showTimestamp);
                    limitData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(msg.showTimestamp),0,10));
                    addItem(items,limitData);
                }
                continue;
            }

            // Each supported node becomes its own row. node_nodeMsgs is read with the same index
            // as nodes, so the two lists must stay aligned by position.
            for (int i = 0; i < msg.nodes.size(); i++) {
                WMNode r = msg.nodes.get(i);

                if (r.isSupport()) {
                    // activeNode 0, 1 and 2 map to view types of the capped photo count, 13 and 14
                    // respectively. Any other value produces no row.
                    switch (r.activeNode) {
                        case 0:
                            // The view type is the photo count capped at 9: 12 photos give 9, and
                            // 3 photos give 3. The second argument is 1 here and 3 in
                            // buildGroupItems.
                            int count = Math.min(r.getPhotoNum(), 9);
                            NodeData nodeData = new NodeData(count, 1);
                            nodeData.setNode(r);
                            nodeData.setMsgId(msg.node_nodeMsgs.get(i).getNodemsg_id());
                            // A row is unread only when both the message and its own link row are
                            // unread.
                            nodeData.setUnRead(msg.isUnRead() && msg.node_nodeMsgs.get(i).isUnRead());
                            nodeData.setUser(msg.sender);
                            nodeData.setPublishTime(r.getLongTimestamp());
                            nodeData.setShowTimestamp(msg.showTimestamp);
                            // The day key is the first ten characters of the formatted publish
                            // time.
                            nodeData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(r.getLongTimestamp()),0,10));
                            addItem(items,nodeData);
                            break;
                        case 1:
                            NodeData videoNodeData = new NodeData(13, 1);
                            videoNodeData.setNode(r);
                            videoNodeData.setMsgId(msg.node_nodeMsgs.get(i).getNodemsg_id());
                            videoNodeData.setUnRead(msg.isUnRead() && msg.node_nodeMsgs.get(i).isUnRead());
                            videoNodeData.setUser(msg.sender);
                            videoNodeData.setPublishTime(r.getLongTimestamp());
                            videoNodeData.setShowTimestamp(msg.showTimestamp);
                            videoNodeData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(r.getLongTimestamp()),0,10));
                            addItem(items,videoNodeData);
                            break;
                        case 2:
                            NodeData locationNodeData = new NodeData(14, 1);
                            locationNodeData.setNode(r);
                            locationNodeData.setMsgId(msg.node_nodeMsgs.get(i).getNodemsg_id());
                            locationNodeData.setUnRead(msg.isUnRead() && msg.node_nodeMsgs.get(i).isUnRead());
                            locationNodeData.setUser(msg.sender);
                            locationNodeData.setPublishTime(r.getLongTimestamp());
                            locationNodeData.setShowTimestamp(msg.showTimestamp);
                            locationNodeData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(r.getLongTimestamp()),0,10));
                            addItem(items,locationNodeData);
                            break;
                    }
                }
            }
        }

        // This pass runs after all messages are read, so a node row also gets comments from
        // messages that appear after it. Each row receives the shared list for its native id,
        // sorted in place by ascending post date, or null when no comments were collected.
        for (ItemData item : items) {
            if (item instanceof NodeData) {
                List<Comment> comments = commentsMap.get(((NodeData) item).getNode().native_id);
                if (comments != null && comments.size() > 0) {
                    Collections.sort(comments, new Comparator<Comment>() {
                        // compare delegates here, and the post dates are compared as Long values
                        // so the earliest comes first.
                        public int compareComments(Comment r1, Comment r2) {
                            Long d1 = r1.getPost_date();
                            Long d2 = r2.getPost_date();
                            return d1.compareTo(d2);
                        }

                        @Override
                        public int compare(Comment lhs, Comment rhs) {
                            return compareComments(lhs, rhs);
                        }
                    });
                }
                ((NodeData) item).setComments(comments);
            }
        }
        return items;
    }

    /**
     * Same two passes as buildNodeItems, for group messages: rows are marked 3 instead of 1, and
     * link ids come from node_groupMsgs.
     */
    public static List<ItemData> buildGroupItems(List<WMGroupMsg> msgs) {
        List<ItemData> items = new ArrayList<>();
        // Only null is checked here; an empty list falls through the loops and still returns an
        // empty list.
        if (msgs == null) {
            return items;
        }

        HashMap<String, List<Comment>> commentsMap = new HashMap<>();
        for (WMGroupMsg msg : msgs) {
            if(msg.isEmpty()){
                continue;
            }
            if (msg.type == WMGroupMsg.TYPE_COMMENT) {
                CommentData commentData = new CommentData(11);
                commentData.setMsg_id(msg.groupMsgId);
                commentData.setNative_node_id(msg.nodes.get(0).native_id);
                commentData.setUser(msg.sender);
                commentData.setUnRead(msg.isUnRead());
                commentData.setPublishTime(msg.nodes.get(0).getLongTimestamp());
                commentData.setShowTimestamp(msg.showTimestamp);
                commentData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(msg.nodes.get(0).getLongTimestamp()),0,10));
                List<Comment> comments = commentsMap.get(msg.nodes.get(0).native_id);
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                if (msg.comments != null) {
                    comments.add(msg.comments);
                    commentData.setMessage(msg.comments.getContent());
                }
                commentsMap.put(msg.nodes.get(0).native_id, comments);
                addItem(items,commentData);
                continue;
            }
            // Any positive effectTime produces one limit row of type 10. There is no
            // supported-node check here, unlike the house version.
            if (msg.effectTime > 0) {
                GroupMsgLimitData limitData = new GroupMsgLimitData(10);
                limitData.setUnRead(msg.isUnRead());
                limitData.setGroupMsg(msg);
                limitData.setUser(msg.sender);
                limitData.setPublishTime(msg.showTimestamp);
                limitData.setShowTimestamp(msg.showTimestamp);
                limitData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(msg.showTimestamp),0,10));
                addItem(items,limitData);
                continue;
            }

            for (int i = 0; i < msg.nodes.size(); i++) {
                WMNode r = msg.nodes.get(i);

                if (r.isSupport()) {
                    switch (r.activeNode) {
                        case 0:
                            int count = Math.min(r.getPhotoNum(), 9);
                            NodeData nodeData = new NodeData(count, 3);
                            nodeData.setNode(r);
                            // The row's message id is the group message id taken from the link row
                            // at the same index as the node.
                            nodeData.setMsgId(msg.node_groupMsgs.get(i).getGroup_msg_id());
                            nodeData.setUnRead(msg.isUnRead() && msg.node_groupMsgs.get(i).isUnRead());
                            nodeData.setUser(msg.sender);
                            nodeData.setPublishTime(r.getLongTimestamp());
                            nodeData.setShowTimestamp(msg.showTimestamp);
                            nodeData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(r.getLongTimestamp()),0,10));
                            addItem(items,nodeData);
                            break;
                        case 1:
                            NodeData videoNodeData = new NodeData(13, 3);
                            videoNodeData.setNode(r);
                            videoNodeData.setMsgId(msg.node_groupMsgs.get(i).getGroup_msg_id());
                            videoNodeData.setUnRead(msg.isUnRead() && msg.node_groupMsgs.get(i).isUnRead());
                            videoNodeData.setUser(msg.sender);
                            videoNodeData.setPublishTime(r.getLongTimestamp());
                            videoNodeData.setShowTimestamp(msg.showTimestamp);
                            videoNodeData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(r.getLongTimestamp()),0,10));
                            addItem(items,videoNodeData);
                            break;
                        case 2:
                            NodeData locationNodeData = new NodeData(14, 3);
                            locationNodeData.setNode(r);
                            locationNodeData.setMsgId(msg.node_groupMsgs.get(i).getGroup_msg_id());
                            locationNodeData.setUnRead(msg.isUnRead() && msg.node_groupMsgs.get(i).isUnRead());
                            locationNodeData.setUser(msg.sender);
                            locationNodeData.setPublishTime(r.getLongTimestamp());
                            locationNodeData.setShowTimestamp(msg.showTimestamp);
                            locationNodeData.setDay(StringUtil.substringRange(DateUtils.formatDateTime(r.getLongTimestamp()),0,10));
                            addItem(items,locationNodeData);
                            break;
                    }
                }
            }
        }

        // As in buildNodeItems, comment lists are attached only after every message has been
        // processed, and each list is sorted by ascending post date.
        for (ItemData item : items) {
            if (item instanceof NodeData) {
                List<Comment> comments = commentsMap.get(((NodeData) item).getNode().native_id);
                if (comments != null && comments.size() > 0) {
                    Collections.sort(comments, new Comparator<Comment>() {
                        public int compareComments(Comment r1, Comment r2) {
                            Long d1 = r1.getPost_date();
                            Long d2 = r2.getPost_date();
                            return d1.compareTo(d2);
                        }

                        @Override
                        public int compare(Comment lhs, Comment rhs) {
                            return compareComments(lhs, rhs);
                        }
                    });
                }
                ((NodeData) item).setComments(comments);
            }
        }
        return items;
    }

    /**
     * Drops null rows and rows whose checkArgs returns false, so the returned lists contain only
     * rows that pass that check.
     */
    private static void addItem(List<ItemData> items,ItemData item){
        if(item != null && item.checkArgs()){
            items.add(item);
        }
    }

    /**
     * Copies a contact record field by field into a new view model. r must not be null, because it
     * is dereferenced straight away.
     */
    public static WMContacts toWMContacts(Contacts r) {
        WMContacts model = new WMContacts();
        model.installStatus = r.getInstall_status();
        model.setNickName(r.getNick_name());
        model.setRealName(r.getReal_name());
        model.setRemark(r.getRemark());
        model.setMobile(r.getMobile());
        model.friendType = r.getFriend_type();
        model.friendUid = r.getFriend_uid();
        model.photo = r.getPhoto();
        model.status = r.getStatus();
        model.from = r.getFrom();
        model.timestamp = r.getTimestamp();
        // Pinyin is derived from getShowName only after the name and remark fields are set, so it
        // reads the populated model.
        model.pingyin = PinyinUtils.toPinyin(model.getShowName());
        // Contacts for which isVip is true start out selected.
        model.isSelected = model.isVip();
        model.houseStatus = r.getHouseStatus();
        return model;
    }
}
