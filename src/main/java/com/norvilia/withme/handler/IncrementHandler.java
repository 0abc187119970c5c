/*
 * Applies one incremental sync response from the server to the local database. handleRequest holds
 * a class-wide lock and passes the response string to runIncrement. runIncrement unwraps the data
 * object and runs ten sync steps inside one NodeCache session transaction: nodes, photos, tags,
 * node tags, contacts, privileges, houses, node messages, groups and group messages. Each step
 * parses one JSON key into a list of transfer models, creates or updates the matching rows, and
 * returns the list size. The callback gets the response's lastDate when any step saw records, and
 * "-1" when none did or an exception escaped.
 */
package com.norvilia.withme.handler;

import android.content.Context;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.NodeTag;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.android.TagMap;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.GroupMsgDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.NodeMsgDbHelper2;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.db.NodeTagDbHelper;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.db.TagMapDbHelper;
import com.norvilia.withme.db.UserDbHelper;
import com.norvilia.withme.handler.model.UContacts;
import com.norvilia.withme.handler.model.UGroup;
import com.norvilia.withme.handler.model.UGroupMsg;
import com.norvilia.withme.handler.model.UHouse;
import com.norvilia.withme.handler.model.UMember;
import com.norvilia.withme.handler.model.UNode;
import com.norvilia.withme.handler.model.UNodeMsg;
import com.norvilia.withme.handler.model.UNodeTags;
import com.norvilia.withme.handler.model.UPhoto;
import com.norvilia.withme.handler.model.UPrivileges;
import com.norvilia.withme.handler.model.UTagMap;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.JsonUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

public class IncrementHandler extends BaseHandler {

    public IncrementHandler(Context ctx) {
        super(ctx);
    }

    /**
     * Locking on the class object keeps two increments from applying at once, even across separate
     * handler instances. runInTx runs the Runnable synchronously, so the callback fires while both
     * the lock and the transaction are still held.
     */
    public void handleRequest(RequestParams params, final ResultCallback callback) {
        synchronized (IncrementHandler.class) {
            // The params must hold the raw server response string under the key "response".
            String response = (String) params.get("response");
            runIncrement(response, new StringCallback() {
                @Override
                public void onResult(String result) {
                    callback.deliver(1, result);
                }
            });
        }
    }

    public void runIncrement(final String response, final StringCallback callback) {
        final JsonObjectWrapper json = new JsonObjectWrapper(response).getData();
        // lastDate is read before the transaction starts so it can be reported if the steps find
        // data.
        final String lastDate = json.getString("lastDate");
        //是否有数据更新
        try {
            NodeCache.getInstance(getContext()).getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // The steps run in this order on purpose. Nodes and tags are stored before
                    // photos and node tags look them up, so a placeholder row is only created for
                    // records absent from this response. The count sums list sizes, not changed
                    // rows: 3 nodes and 2 photos give 5, and lastDate is reported.
                    int count = 0;
                    count += syncNodes(json);
                    count += syncPhotos(json);
                    count += syncTags(json);
                    count += syncNodeTags(json);
                    count += syncContacts(json);
                    count += syncPrivileges(json);
                    count += syncHouses(json);
                    count += syncNodeMsgs(json);
                    count += syncGroups(json);
                    count += syncGroupMsgs(json);
                    if (count == 0) {
                        callback.onResult("-1");
                    } else {
                        callback.onResult(lastDate);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            callback.onResult("-1");
        }


    }

    /**
     * Upserts nodes keyed by server node id, saving the publisher as a user first.
     */
    private int syncNodes(JsonObjectWrapper json) {
        String nodes = json.getString("node");
        Logger.log("IncrementHandler", "nodes:" + nodes);
        List<UNode> uNodes = JsonUtils.parseList(nodes, UNode.class);
        if (uNodes != null && uNodes.size() != 0) {
            NodeCache nodeCache = NodeCache.getInstance(getContext());
            UserDbHelper userDbHelper = UserDbHelper.getInstance(getContext());
            for (UNode uNode : uNodes) {

                // The publisher is stored only when it is present and has a non-blank uid.
                if(uNode.getPublisher() != null && !StringUtil.isBlank(uNode.getPublisher().getUid()))
                    userDbHelper.saveUser(uNode.getPublisher().toUser(getContext()));


                Node node = nodeCache.findByNodeId(uNode.getNodeId());
                if (node == null) {// 无此动态
                    node = new Node();
                    node.setNode_id(uNode.getNodeId());
                    node.setStatus(uNode.getStatus());
                    node.setDevice_token(uNode.getDeviceToken());
                    // Publish time is formatted from the same timestamp that is stored in
                    // setTimestamp, so the two values agree.
                    node.setPublish_time(DateUtils.formatDateTime(uNode.getPublishTimestamp()));
                    node.setContent(uNode.getContent());
                    node.setAddress(uNode.getAddress());
                    node.setNode_type(uNode.getType());
                    node.setLat(uNode.getLatitude());
                    node.setActiveNode(uNode.getActiveNode());
                    node.setLon(uNode.getLongitude());
                    node.setEffectTime(uNode.getEffectTime());
                    node.setPublish_uid(uNode.getPublisherUid());
                    // post_type is 1 when the node's uid equals the publisher uid. Anything else,
                    // a null uid included, gives 2.
                    node.setPost_type(node.getUid() != null && node.getUid().equals(uNode.getPublisherUid()) ? 1 : 2);
                    node.setTimestamp(uNode.getPublishTimestamp());
                    node.setFrom_source(uNode.getFromSource());
                    nodeCache.save(node);
                } else {// 有此动态
                    node.setStatus(uNode.getStatus());
                    node.setDevice_token(uNode.getDeviceToken());
                    node.setPublish_time(DateUtils.formatDateTime(uNode.getPublishTimestamp()));
                    node.setContent(uNode.getContent());
                    node.setAddress(uNode.getAddress());
                    node.setNode_type(uNode.getType());
                    node.setLat(uNode.getLatitude());
                    node.setLon(uNode.getLongitude());
                    node.setEffectTime(uNode.getEffectTime());
                    node.setPublish_uid(uNode.getPublisherUid());
                    node.setActiveNode(uNode.getActiveNode());
                    node.setPost_type(node.getUid() != null && node.getUid().equals(uNode.getPublisherUid()) ? 1 : 2);
                    node.setTimestamp(uNode.getPublishTimestamp());
                    node.setFrom_source(uNode.getFromSource());
                    // Only the update path blanks from_group and from_house, so a node that
                    // already had a group or house link loses it here.
                    node.setFrom_group("");
                    node.setFrom_house("");
                    nodeCache.save(node);
                }
            }
            return uNodes.size();
        } else {
            return 0;
        }
    }

    /**
     * Stores each server photo and links it to its node.
     */
    private int syncPhotos(JsonObjectWrapper json) {
        String photos = json.getString("photos");
        Logger.log("IncrementHandler", "photos:" + photos);
        List<UPhoto> uPhotos = JsonUtils.parseList(photos, UPhoto.class);
        if (uPhotos != null && uPhotos.size() != 0) {
            PhotoDbHelper photoDbHelper = PhotoDbHelper.getInstance(getContext());
            for (UPhoto uPhoto : uPhotos) {
                Photo photo = photoDbHelper.findByPhotoId(uPhoto.getPhotoId());
                // Photo fields are written only for a new row or one still lacking photo_addr. A
                // photo that already has an address keeps its local values but is still relinked
                // below.
                if (photo == null || photo.getPhoto_addr() == null) {
                    //更新照片
                    if (photo == null)
                        photo = new Photo();

                    photo.setPhoto_id(uPhoto.getPhotoId());
                    photo.setPhoto_addr(uPhoto.getAddress());
                    photo.setSmall_addr(uPhoto.getSmallAddress());
                    photo.setSource_addr(uPhoto.getSourceAddress());
                    photo.setWidth(uPhoto.getWeight());
                    photo.setHeight(uPhoto.getHeight());
                    photo.setKey(uPhoto.getPhotoQiNiuKey());
                    photo.setDevice_token(uPhoto.getDeviceToken());
                    photo.setFormat(uPhoto.getFormat());
                    photo.setPosition(uPhoto.getPosition());
                    photo.setTake_time(DateUtils.formatDateTime(uPhoto.getCameraTimestamp()));
                    photo.setType(uPhoto.getType());
                    photo.setVideoUrl(uPhoto.getVideoAddr());
                    photo.setPosition(uPhoto.getPosition());
                    photo.setAttach_size(uPhoto.getAttachSize());
                    photoDbHelper.savePhoto(photo);
                }
                //更新对应的动态
                Node node = NodeCache.getInstance(getContext()).findByNodeId(uPhoto.getNodeId());
                // A miss creates a placeholder node holding only the server node id. A later
                // syncNodes call that finds it by that id fills in the remaining fields.
                if (node == null) {// 无此动态
                    node = new Node();
                    node.setNode_id(uPhoto.getNodeId());
                    NodeCache.getInstance(getContext()).save(node);
                }else{
                    // Only an existing node goes through deleteExpiredPhotos, keyed by its native
                    // id, before the link is made. A new placeholder has no links yet.
                    NodePhotoDbHelper.getInstance(getContext()).deleteExpiredPhotos(node.getNative_id());
                }

                NodePhotoDbHelper.getInstance(getContext()).linkPhoto(node, photo);
            }
            return uPhotos.size();
        } else {
            return 0;
        }
    }

    /**
     * Upserts tag definitions keyed by server tag id. A new tag gets a random native_tag_id, and
     * node tags later join through that id.
     */
    private int syncTags(JsonObjectWrapper json) {
        String tags = json.getString("tags");
        Logger.log("IncrementHandler", "tags:" + tags);
        List<UTagMap> uTags = JsonUtils.parseList(tags, UTagMap.class);
        if (uTags != null && uTags.size() != 0) {
            TagMapDbHelper tagDbHelper = TagMapDbHelper.getInstance(getContext());
            for (UTagMap uTag : uTags) {
                TagMap tag = tagDbHelper.findByTagId(uTag.getTagId());
                if (tag == null) {
                    tag = new TagMap();
                    tag.setTag_id(uTag.getTagId());
                    tag.setTag_name(uTag.getTagName());
                    tag.setNative_tag_id(UuidGenerator.randomUuid());
                    tag.setUpdateTimestamp(uTag.getUpdateTimestamp());
                    tag.setUid(uTag.getUid());
                } else {
                    tag.setTag_name(uTag.getTagName());
                }
                tagDbHelper.saveTagMap(tag);
            }
            return uTags.size();
        } else {
            return 0;
        }
    }


    /**
     * Links tags to nodes. A tag or node still missing after the earlier steps is created as a
     * stub: a tag with an empty name, or a node with only its ids and a null type.
     */
    private int syncNodeTags(JsonObjectWrapper json) {
        String tags = json.getString("nodeTags");
        Logger.log("IncrementHandler", "NodeTags:" + tags);
        List<UNodeTags> uTags = JsonUtils.parseList(tags, UNodeTags.class);
        if (uTags != null && uTags.size() != 0) {
            for (UNodeTags uTag : uTags) {
                TagMap tag = TagMapDbHelper.getInstance(getContext()).findByTagId(uTag.tagId);
                if (tag == null) {//标记不存在
                    tag = new TagMap();
                    tag.setNative_tag_id(UuidGenerator.randomUuid());
                    tag.setTag_id(uTag.tagId);
                    tag.setTag_name("");
                    tag.setUpdateTimestamp(uTag.updateTimestamp);
                    TagMapDbHelper.getInstance(getContext()).saveTagMap(tag);
                }
                Node node = NodeCache.getInstance(getContext()).findByNodeId(uTag.nodeId);
                if (node == null) {
                    node = new Node();
                    node.setNode_id(uTag.nodeId);
                    // The native id is set explicitly because the NodeTag below refers to the node
                    // through it.
                    node.setNative_id(UuidGenerator.randomUuid());
                    node.setNode_type(null);
                    NodeCache.getInstance(getContext()).save(node);
                }
                // Every entry builds a fresh NodeTag with a random node_tag_id. It joins tag and
                // node through their native ids, not their server ids.
                NodeTag nTag = new NodeTag();
                nTag.setStatus(uTag.status);
                nTag.setNative_tag_id(tag.getNative_tag_id());
                nTag.setNative_node_id(node.getNative_id());
                nTag.setNode_tag_id(UuidGenerator.randomUuid());
                nTag.setUpdateTimestamp(uTag.updateTimestamp);
                NodeTagDbHelper.getInstance(getContext()).saveTag(nTag);
            }
            return uTags.size();
        } else {
            return 0;
        }
    }

    /**
     * Upserts friends, matching existing contacts by mobile number.
     */
    private int syncContacts(JsonObjectWrapper json) {
        String contacts = json.getString("friends");
        Logger.log("IncrementHandler", "contacts:" + contacts);
        List<UContacts> uContactses = JsonUtils.parseList(contacts, UContacts.class);
        if (uContactses != null && uContactses.size() != 0) {
            ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(getContext());
            for (UContacts uContacts : uContactses) {

                Contacts c = contactsDbHelper.findByMobile(uContacts.mobile);
                // A new contact takes its timestamp from the latest node message sent by that
                // friend, when one exists.
                if (c == null) {//新建联系人
                    Contacts newContacts = uContacts.toContacts();
                    NodeMsgDbHelper nodeMsgDbHelper = NodeMsgDbHelper.getInstance(getContext());
                    NodeMsg lastNodeMsg = nodeMsgDbHelper.findLatestBySender(newContacts.getFriend_uid());
                    if (lastNodeMsg != null) {
                        newContacts.setTimestamp(lastNodeMsg.getShowtimestamp());
                    }
                    contactsDbHelper.saveContacts(newContacts);
                } else {
                    // For an existing contact, server data replaces the row. The row id,
                    // timestamp, from, status and both house statuses are kept from the local
                    // copy.
                    Contacts newContacts = uContacts.toContacts();
                    newContacts.setId(c.getId());
                    newContacts.setTimestamp(c.getTimestamp());
                    newContacts.setFrom(c.getFrom());
                    newContacts.setStatus(c.getStatus());
                    newContacts.setHouseStatus(c.getHouseStatus());
                    newContacts.setHouseConfirmStatus(c.getHouseConfirmStatus());
                    contactsDbHelper.saveContacts(newContacts);
                }
            }
            return uContactses.size();
        } else {
            return 0;
        }
    }


    /**
     * Each privilege is saved exactly as converted, with no lookup of existing rows.
     */
    private int syncPrivileges(JsonObjectWrapper json) {
        String privileges = json.getString("privileges");
        Logger.log("IncrementHandler", "privileges:" + privileges);
        List<UPrivileges> uPrivilegeses = JsonUtils.parseList(privileges, UPrivileges.class);
        if (uPrivilegeses != null && uPrivilegeses.size() != 0) {
            PrivilegeDbHelper privilegeDbHelper = PrivilegeDbHelper.getInstance(getContext());
            for (UPrivileges uPrivileges2 : uPrivilegeses) {
                privilegeDbHelper.savePrivileges(uPrivileges2.toPrivileges());
            }
            return uPrivilegeses.size();
        } else {
            return 0;
        }
    }


    public int syncHouses(JsonObjectWrapper json) {
        String houses = json.getString("houses");
        Logger.log("IncrementHandler", "houses:" + houses);
        List<UHouse> uHouses = JsonUtils.parseList(houses, UHouse.class);
        if (uHouses != null && uHouses.size() != 0) {
            for (UHouse houses2 : uHouses) {
                saveHouse(houses2);
            }
            return uHouses.size();
        } else {
            return 0;
        }
    }

    /**
     * Makes sure the house's friend has a contact row, then upserts the house by house id.
     */
    public void saveHouse(UHouse uHouse) {
        if (uHouse == null)
            return;

        HouseCache houseCache = HouseCache.getInstance(getContext());
        if (uHouse.getFriend() != null) {
            UHouse.Friend uHouseFriend = uHouse.getFriend();
            // A contact that already exists for this friend uid is left as stored.
            Contacts contacts = ContactsDbHelper.getInstance(getContext()).findByFriendUid(uHouseFriend.uid);
            if (contacts == null) {
                contacts = new Contacts();
                contacts.setReal_name(uHouseFriend.realName);
                contacts.setRemark(uHouseFriend.remark);
                contacts.setFriend_uid(uHouseFriend.uid);
                // When the nickname is blank, the display name falls back to the masked mobile
                // number.
                contacts.setNick_name(StringUtil.isBlank(uHouseFriend.nickName) ? StringUtil.maskPhone(uHouseFriend.mobile) : uHouseFriend.nickName);
                contacts.setMobile(uHouseFriend.mobile);
                contacts.setPhoto(uHouseFriend.photo);
                // install_status is 1 only when the house's current uid equals the friend's uid. A
                // null current uid gives 0.
                contacts.setInstall_status(
                        uHouse.getCurrentUid() == null
                                ? 0 :
                                (uHouse.getCurrentUid().equals(uHouseFriend.uid)
                                        ? 1 : 0));
                ContactsDbHelper.getInstance(getContext()).saveContacts(contacts);
            }
        }

        House house = houseCache.findById(uHouse.getHouseId());
        if (house == null) {
            houseCache.save(uHouse.toHouses());
        } else {
            House house1 = uHouse.toHouses();
            house1.setId(house.getId());
            house1.setTimestamp(house.getTimestamp());
            // On update, the local row id and timestamp are kept, but the created timestamp comes
            // from the server.
            house1.setCreatedTimestamp(uHouse.getCreatedTimestamp());
            houseCache.save(house1);
        }
    }

    /**
     * Saves node messages and moves the show timestamp of the other party's contact and of the
     * message's house.
     */
    public int syncNodeMsgs(JsonObjectWrapper json) {
        String nodeMsgs = json.getString("nodeMsgs");
        Logger.log("IncrementHandler", "nodeMsgs:" + nodeMsgs);
        List<UNodeMsg> uNodeMsgses = JsonUtils.parseList(nodeMsgs, UNodeMsg.class);
        if (uNodeMsgses != null && uNodeMsgses.size() != 0) {
            NodeMsgDbHelper2 msgDbHelper = NodeMsgDbHelper2.getInstance(getContext());
            UserDbHelper userDbHelper = UserDbHelper.getInstance(getContext());
            HouseCache houseCache = HouseCache.getInstance(getContext());
            ContactsDbHelper contactsDbHelper = ContactsDbHelper.getInstance(getContext());
            for (UNodeMsg uNodeMsgs : uNodeMsgses) {
                WMUser sender = uNodeMsgs.getSender();//此用户是非本人的用户
                // UserStore.getUserId() must not be null here, since equals is called on it.
                // Sender and receiver are stored, and their contact timestamps moved, only when
                // they are not the current user. In a chat with one friend, only that friend's
                // contact changes.
                if (sender != null && !UserStore.getUserId().equals(sender.getUid())) {
                    userDbHelper.saveUser(sender.toUser(getContext()));
                    contactsDbHelper.updateTimestamp(sender.getUid(), uNodeMsgs.getShowTimestamp());
                }

                if (uNodeMsgs.getReceiver() != null && !UserStore.getUserId().equals(uNodeMsgs.getReceiver().getUid())) {
                    userDbHelper.saveUser(uNodeMsgs.getReceiver().toUser(getContext()));
                    contactsDbHelper.updateTimestamp(uNodeMsgs.getReceiver().getUid(), uNodeMsgs.getShowTimestamp());
                }
                msgDbHelper.saveFromServer(uNodeMsgs);

                // The house timestamp moves for every message, using whatever house id the message
                // carries.
                houseCache.updateTimestamp(uNodeMsgs.getHouseId(), uNodeMsgs.getShowTimestamp());
            }
            return uNodeMsgses.size();
        } else {
            return 0;
        }
    }


    public int syncGroups(JsonObjectWrapper json) {
        String groups = json.getString("groups");
        Logger.log("IncrementHandler", "groups:" + groups);
        List<UGroup> uGroups = JsonUtils.parseList(groups, UGroup.class);
        if (uGroups != null && uGroups.size() != 0) {
            for (UGroup uGroup : uGroups) {
                saveGroup(uGroup);
            }
            return uGroups.size();

        } else {
            return 0;
        }
    }

    /**
     * Upserts the group by group id, keeping the local id, timestamp and create time on update.
     * Members are then saved as both group members and users.
     */
    public void saveGroup(UGroup uGroup) {
        if (uGroup == null)
            return;

        GroupDbHelper groupDbHelper = GroupDbHelper.getInstance(getContext());
        Group group = groupDbHelper.findByGroupId(uGroup.getGroupId());
        if (group == null) {
            groupDbHelper.saveGroup(uGroup.toGroup());
        } else {
            Group g = uGroup.toGroup();
            g.setId(group.getId());
            g.setTimestamp(group.getTimestamp());
            g.setCreateTime(group.getCreateTime());
            groupDbHelper.saveGroup(g);
        }
        // A group without a member list still has its row saved. Members are only added or saved
        // here, never removed.
        if(uGroup.getUsers() == null || uGroup.getUsers().isEmpty())
            return;
        List<UMember> members = uGroup.getUsers();

        GroupMemberDbHelper memberDbHelper = GroupMemberDbHelper.getInstance(getContext());
        for (UMember uMember : members){
            memberDbHelper.saveMember(uMember.toGroupMember(uGroup.getGroupId()));
            UserDbHelper.getInstance(getContext()).saveUser(uMember.toUser());
        }
    }

    /**
     * 新增群组消息
     */
    public int syncGroupMsgs(JsonObjectWrapper json) {
        // Saves group messages and stores senders other than the current user as users. The
        // UserStore id must not be null here. Each message moves its group's timestamp to the
        // message's show timestamp.
        String groupMsgs = json.getString("groupMsgs");
        Logger.log("IncrementHandler", "groupMsgs:" + groupMsgs);
        List<UGroupMsg> uNodeMsgses = JsonUtils.parseList(groupMsgs, UGroupMsg.class);
        if (uNodeMsgses != null && uNodeMsgses.size() != 0) {
            GroupMsgDbHelper msgDbHelper = GroupMsgDbHelper.getInstance(getContext());
            UserDbHelper userDbHelper = UserDbHelper.getInstance(getContext());
            GroupDbHelper groupDbHelper = GroupDbHelper.getInstance(getContext());
            for (UGroupMsg uNodeMsgs : uNodeMsgses) {
                WMUser sender = uNodeMsgs.getSender();//此用户是非本人的用户
                if (sender != null && !UserStore.getUserId().equals(sender.getUid())) {
                    userDbHelper.saveUser(sender.toUser(getContext()));
                }
                msgDbHelper.saveFromServer(uNodeMsgs);
                groupDbHelper.updateTimestamp(uNodeMsgs.getGroupId(), uNodeMsgs.getShowTimestamp());
            }
            return uNodeMsgses.size();
        } else {
            return 0;
        }
    }


    public static interface StringCallback {
        void onResult(String response);
    }
}
