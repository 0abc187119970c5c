/*
 * Stores and queries message rows for the signed-in user, keyed by nodemsg_id, and turns them into
 * timeline items. Every query filters on Uid equal to UserStore.getUserId(), so rows saved under
 * another account stay hidden. saveMsg is the one write path: markRead and updateStatus load a row
 * through findByNodeMsgId, change it and save it back. Local_read_status 1 means unread and 0
 * means read, and a status above 90 counts as closed. markRead also clears the matching unread
 * link rows kept by NodeMsgDbHelper2, and deleteByHouse removes those link rows before each
 * message.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.NodeMsgDao;
import com.norvilia.dblib.android.Node_NodeMsg;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemData;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemDataDay;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class NodeMsgDbHelper extends BaseDbHelper {

    private static NodeMsgDbHelper instance;

    private NodeMsgDao nodeMsgDao;

    private static String TAG = "NodeMsgsDbHelper";

    @Override
    public void save(BaseBean bean) {
        saveMsg((NodeMsg) bean);
    }

    @Override
    public String getUniqueKey(BaseBean bean) {
        return getMsgKey((NodeMsg) bean);
    }

    private NodeMsgDbHelper(Context context) {
        super(context);
    }

    public String getMsgKey(NodeMsg msg) {
        return msg.getNodemsg_id();
    }

    /**
     * Builds the helper again whenever it or its DAO is missing. The Context is only used when a
     * new helper is built. The second check inside the lock stops two threads from both building
     * one.
     */
    public static NodeMsgDbHelper getInstance(Context context) {
        if (instance == null || instance.nodeMsgDao == null) {
            synchronized (NodeMsgDbHelper.class) {
                if (instance == null || instance.nodeMsgDao == null) {
                    instance = new NodeMsgDbHelper(context);
                    instance.nodeMsgDao = instance.getSession().getNodeMsgDao();
                }
            }
        }
        return instance;
    }

    public void saveMsg(NodeMsg msg) {
        if (msg == null) {
            return;
        }
        NodeMsg nodeMsg;
        // A message from the server has no local primary key. Reusing the key of the stored row
        // with the same nodemsg_id turns the write into an update, so no duplicate row is added.
        if (msg.getId() == null) {
            nodeMsg = findByNodeMsgId(msg.getNodemsg_id());
            if (nodeMsg != null) {
                msg.setId(nodeMsg.getId());
                // An incoming unread flag does not override the stored one. For example, a stored
                // 0 with an incoming 1 stays 0, so a re-sync cannot mark a message unread again
                // after it was read here.
                if(msg.getLocal_read_status() != null && msg.getLocal_read_status() == 1){
                    msg.setLocal_read_status(nodeMsg.getLocal_read_status());
                }
            }
        } else {
            nodeMsg = msg;
        }
        if (msg.getId() == null) {
            nodeMsgDao.insertOrReplace(msg);
        } else {
            nodeMsgDao.update(msg);
        }
        // Called only after the row is written, so msg already has its database id when the base
        // class receives it.
        super.save(msg);
    }

    /**
     * Does nothing to the read state unless the row is stored and still unread. The
     * setUpdateRead(true) flag goes through saveMsg with the change.
     */
    public void markRead(String nodemsg_id){
        NodeMsg msg = findByNodeMsgId(nodemsg_id);
        if(msg != null && msg.getLocal_read_status() != null && msg.getLocal_read_status() == 1){
            msg.setLocal_read_status(0);
            msg.setUpdateRead(true);
            saveMsg(msg);

            NodeMsgDbHelper2 linkHelper = NodeMsgDbHelper2.getInstance(getContext());
            // The per-node link rows keep their own read flag, so each unread one is also set to
            // 0.
            List<Node_NodeMsg> nmsgs = linkHelper.listUnreadByNodeMsgId(msg.getNodemsg_id());
            if(nmsgs != null){
                for (Node_NodeMsg nmsg : nmsgs){
                    nmsg.setLocal_read_status(0);
                    linkHelper.saveNodeMsg(nmsg);
                }
            }
        }

        // Runs whether or not the message was unread. A stored message with a positive effectTime
        // and a status under 90 is moved to status 99, and updateStatus then also forces it to
        // read.
        if (msg != null && msg.getEffectTime() != null && msg.getEffectTime() > 0 && msg.getStatus() != null && msg.getStatus() < 90) {
            updateStatus(nodemsg_id, 99);
        }

    }

    public void markHouseRead(String house_id){
        // Each message is fetched again by id inside markRead. An empty or blank house_id gives
        // null, and the loop condition skips it.
        List<NodeMsg> msgs = listUnreadByHouse(house_id);
        for (int i = 0; msgs != null && i < msgs.size(); i++){
            markRead(msgs.get(i).getNodemsg_id());
        }
    }

    public void updateStatus(String nodemsg_id, int status) {
        NodeMsg msg = findByNodeMsgId(nodemsg_id);
        // Returns early when the row is missing or already has this status, which avoids a write.
        if(msg == null || (msg.getStatus() != null && msg.getStatus() == status)){
            return;
        }
        msg.setStatus(status);
        // A closing status such as 99 also marks the row read, so it drops out of the unread
        // queries.
        if(status > 90){
            msg.setLocal_read_status(0);
        }
        saveMsg(msg);
    }

    public List<ItemData> toItemDataList(final List<NodeMsg> msgs) {
        // Returns null, not an empty list, for null or empty input; groupByDay relies on this.
        if (msgs == null || msgs.isEmpty()) {
            return null;
        }

        // Runs every conversion inside one session transaction. Messages for which ModelConverter
        // returns null are dropped before the items are built.
        return getSession().callInTxNoException(new Callable<List<ItemData>>() {
            @Override
            public List<ItemData> call() throws Exception {
                return buildItems();
            }

            public List<ItemData> buildItems() {
                List<WMNodeMsg> wmNodeMsgs = new ArrayList<>();
                for (int i = 0; i < msgs.size(); i++) {
                    WMNodeMsg wmNodeMsg = ModelConverter.toWMNodeMsg(getContext(), msgs.get(i));
                    if (wmNodeMsg != null) {
                        wmNodeMsgs.add(wmNodeMsg);
                    }
                }

                return ModelConverter.buildNodeItems(wmNodeMsgs);
            }
        });

    }

    public ArrayList<ItemDataDay> groupByDay(List<NodeMsg> msgs) {

        List<ItemData> list = toItemDataList(msgs);

        if (list == null) {
            return new ArrayList<>();
        }

        // Sorts newest first: a later publish time on lhs returns -1.
        Collections.sort(list, new Comparator<ItemData>() {
            @Override
            public int compare(ItemData lhs, ItemData rhs) {
                return compareByTime(lhs, rhs);
            }

            public int compareByTime(ItemData lhs, ItemData rhs) {
                if (lhs.getPublishTime() == rhs.getPublishTime()) {
                    return 0;
                } else if (lhs.getPublishTime() > rhs.getPublishTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        ArrayList<ItemDataDay> dayList = new ArrayList<>();
        String lastDay;
        int i = 0;
        while (i < list.size()) {
            // Groups on the first ten characters of the formatted publish time. Because the list
            // is sorted, all items with the same key sit next to each other and form one
            // ItemDataDay.
            lastDay = StringUtil.substringRange(DateUtils.formatDateTime(list.get(i).getPublishTime()), 0, 10);
            List<ItemData> days = new ArrayList<>();
            // The do-while takes the current item before it checks the next one, so each group
            // holds at least one item and the outer loop always moves forward.
            do {
                days.add(list.get(i++));
            } while (i < list.size() && (lastDay.equals(StringUtil.substringRange(DateUtils.formatDateTime(list.get(i).getPublishTime()), 0, 10))));

            if (days.size() > 0) {
                dayList.add(new ItemDataDay(lastDay, days));
            }
        }

        return dayList;
    }

    public NodeMsg findByNodeMsgId(String node_id) {
        if (StringUtil.isBlank(node_id)) {
            return null;
        }
        // The cache is looked up with the same nodemsg_id that getUniqueKey returns. The database
        // is only queried when the cache has no entry.
        if (getInCache(node_id) != null) {
            return (NodeMsg) getInCache(node_id);
        }
        QueryBuilder<NodeMsg> nodeMsgQueryBuilder = nodeMsgDao.queryBuilder();
        nodeMsgQueryBuilder.where(NodeMsgDao.Properties.Nodemsg_id.eq(node_id), NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()));
        return (NodeMsg) unique(nodeMsgQueryBuilder);
    }

    public List<NodeMsg> listByHouse(String house_id) {
        if (StringUtil.isBlank(house_id)) {
            return null;
        }
        QueryBuilder<NodeMsg> nodeMsgQueryBuilder = nodeMsgDao.queryBuilder();
        // Includes every status and showtimestamp, newest first. deleteByHouse depends on this to
        // reach every row of the house.
        nodeMsgQueryBuilder.where(NodeMsgDao.Properties.House_id.eq(house_id), NodeMsgDao.Properties.Uid.eq(UserStore.getUserId())).orderDesc(NodeMsgDao.Properties.Showtimestamp);
        return nodeMsgQueryBuilder.list();
    }

    public void deleteByHouse(String house_id){
        List<NodeMsg> nodeMsgs = listByHouse(house_id);
        if(nodeMsgs != null) {
            for (int i = 0; i < nodeMsgs.size(); i++) {
                // Removes the message's link rows in NodeMsgDbHelper2 before the message itself.
                NodeMsgDbHelper2.getInstance(getContext()).deleteByNodeMsgId(nodeMsgs.get(i).getNodemsg_id());
                delete(nodeMsgDao,nodeMsgs.get(i));
            }
        }
    }

    public int countUnreadInHouse(String friend_uid){
        if (StringUtil.isBlank(friend_uid)) {
            return 0;
        }
        // Maps the friend to their confirmed house first. A friend with no confirmed house gets 0.
        House house = HouseCache.getInstance(getContext()).findConfirmedByFriend(friend_uid);
        if(house != null){
            return countUnread(listUnreadByHouse(house.getHouse_id()));
        }
        return 0;
    }

    public NodeMsg findLatestBySender(String friend_uid) {
        if (StringUtil.isBlank(friend_uid)) {
            return null;
        }
        QueryBuilder<NodeMsg> nodeMsgQueryBuilder = nodeMsgDao.queryBuilder();
        // Rows with showtimestamp 0 are left out. With the list sorted by showtimestamp
        // descending, its first element is the latest visible message.
        nodeMsgQueryBuilder.where(NodeMsgDao.Properties.Sender_uid.eq(friend_uid), NodeMsgDao.Properties.Showtimestamp.notEq(0),NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()))
                .orderDesc(NodeMsgDao.Properties.Showtimestamp);
        List<NodeMsg> nodeMsgs = nodeMsgQueryBuilder.list();
        return nodeMsgs != null && nodeMsgs.size() > 0 ? nodeMsgs.get(0) : null;
    }

    // 可显示（showtimestamp 非 0）且 status 小于 90 的留言
    public List<NodeMsg> listVisibleByHouse(String house_id) {
        if (StringUtil.isBlank(house_id)) {
            return null;
        }
        QueryBuilder<NodeMsg> nodeMsgQueryBuilder = nodeMsgDao.queryBuilder();
        nodeMsgQueryBuilder.where(NodeMsgDao.Properties.House_id.eq(house_id),
                NodeMsgDao.Properties.Showtimestamp.notEq(0), NodeMsgDao.Properties.Status.lt(90),
                NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()))
            .orderDesc(NodeMsgDao.Properties.Showtimestamp);
        return nodeMsgQueryBuilder.list();
    }

    // 他人发送的 未读 可显示 且 status 小于 90 的留言
    public List<NodeMsg> listUnreadByHouse(String house_id) {
        if (StringUtil.isBlank(house_id)) {
            return null;
        }
        QueryBuilder<NodeMsg> nodeMsgQueryBuilder = nodeMsgDao.queryBuilder();
        // The Sender_uid filter keeps the user's own messages out of unread counts and out of
        // markHouseRead.
        nodeMsgQueryBuilder.where(NodeMsgDao.Properties.House_id.eq(house_id), NodeMsgDao.Properties.Showtimestamp.notEq(0),
            NodeMsgDao.Properties.Status.lt(90), NodeMsgDao.Properties.Local_read_status.eq(1), NodeMsgDao.Properties.Sender_uid.notEq(UserStore.getUserId()),
            NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()))
            .orderDesc(NodeMsgDao.Properties.Showtimestamp);
        return nodeMsgQueryBuilder.list();
    }

    // showtimestamp 不早于 timestamp 且 status 小于 90 的留言

    public List<WMNodeMsg> listSince(String house_id,long timestamp){
        if (StringUtil.isBlank(house_id)) {
            return null;
        }
        QueryBuilder<NodeMsg> nodeMsgQueryBuilder = nodeMsgDao.queryBuilder();
        // The ge bound is inclusive, so a row whose showtimestamp equals timestamp is returned.
        nodeMsgQueryBuilder.where(NodeMsgDao.Properties.House_id.eq(house_id),
                NodeMsgDao.Properties.Showtimestamp.ge(timestamp),
                NodeMsgDao.Properties.Status.lt(90), NodeMsgDao.Properties.Uid.eq(UserStore.getUserId()))
            .orderDesc(NodeMsgDao.Properties.Showtimestamp);
        final List<NodeMsg> nodeMsgs = nodeMsgQueryBuilder.list();

        // The query runs before the transaction and only the conversion runs inside it. If no rows
        // match, the result is an empty list.
        return getSession().callInTxNoException(new Callable<List<WMNodeMsg>>() {

            @Override
            public List<WMNodeMsg> call() throws Exception {
                return buildWMNodeMsgs();
            }

            public List<WMNodeMsg> buildWMNodeMsgs(){
                List<WMNodeMsg> msgs = new ArrayList<>();
                for(int i = 0; i < nodeMsgs.size(); i++) {
                    WMNodeMsg wmNodeMsg = ModelConverter.toWMNodeMsg(getContext(), nodeMsgs.get(i));
                    if (wmNodeMsg != null) {
                        msgs.add(wmNodeMsg);
                    }
                }
                return msgs;
            }

        });
    }

    public int countUnread(List<NodeMsg> nodeMsgs) {
        if (nodeMsgs == null || nodeMsgs.size() == 0) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < nodeMsgs.size(); i++) {
            NodeMsg nodeMsg = nodeMsgs.get(i);
            // Counts by the bean's isUnRead() rather than by the query filter, so a list that is
            // already unread-only still goes through this check.
            if (nodeMsg.isUnRead()) {
                count++;
            }
        }
        return count;
    }

}
