/*
 * Keeps travel node records for the current user in the database and in the BaseDbHelper cache,
 * keyed by native id. A singleton created on first use holds the NodeDao. save takes the row id of
 * a stored copy; a node that has a node id gets empty from_house and from_group values, and one
 * without a node id inherits them from the stored copy. The list methods skip shared nodes unless
 * PrivilegeDbHelper holds a privilege with status 1 for them. listTravelCards shuffles the nodes
 * and moves some that have a locally stored first photo to the front. listModelsOfDay and
 * listTimeline filter and convert their rows inside one session transaction, and delete2 removes
 * photos and tags before it removes the node row.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeDao;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.android.Privileges;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common2.ShuffleUtil;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMTravel;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class NodeCache extends BaseDbHelper {

    private static String TAG = "NodeDbHelper";

    public String keyOf(Node node){ return node.getNative_id(); }

    @Override public void save(BaseBean bean) { save((Node) bean); }

    @Override public String getUniqueKey(BaseBean bean) { return keyOf((Node) bean); }

    private static NodeCache instance;

    private NodeDao nodeDao;

    private NodeCache(Context context) {
        super(context);
    }

    public static NodeCache getInstance(Context context) {
        // The instance is rebuilt whenever it or its DAO is null, and the check runs again under
        // the lock so only one instance is built.
        if (instance == null || instance.nodeDao == null) {
            synchronized (NodeCache.class) {
                if (instance == null || instance.nodeDao == null) {
                    instance = new NodeCache(context);
                    instance.nodeDao = instance.getSession().getNodeDao();
                }
            }
        }
        return instance;
    }


    /**
     * 保存节点内容
     */
    public void save(Node node) {
        if (node != null) {
            // An incoming node without a row id takes the id of the stored node with the same
            // native id. If the incoming node also lacks a node id, it keeps the stored from_house
            // and from_group, since the update would otherwise overwrite them with the incoming
            // values.
            if (node.getId() == null) {
                Node db_node = findByNativeId(node.getNative_id());
                if (db_node != null) {
                    node.setId(db_node.getId());
                    if(StringUtil.isBlank(node.getNode_id())){
                        node.setFrom_house(db_node.getFrom_house());
                        node.setFrom_group(db_node.getFrom_group());
                    }
                }
            }
            // Whenever a node id is present, both origin fields are emptied, whichever path came
            // before.
            if(!StringUtil.isBlank(node.getNode_id())){
                node.setFrom_group("");
                node.setFrom_house("");
            }
            if (node.getId() != null) nodeDao.update(node);
            else nodeDao.insertOrReplace(node);
            super.save(node);
        }
    }


    public List<WMTravel> listTravelCards() {
        QueryBuilder<Node> qb = nodeDao.queryBuilder();
        qb.where(
                NodeDao.Properties.Status.lt(90),
                NodeDao.Properties.Node_type.isNotNull(),
                NodeDao.Properties.Node_type.notEq(WMNode.TYPE_TEMP),
                NodeDao.Properties.Uid.eq(UserStore.getUserId())
        );
        // Holds every node of the user that has a type other than TYPE_TEMP and a status below 90,
        // before the share filter below.
        List<Node> nodes = qb.list();
        List<Node> effNodes = new ArrayList<>();
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            if(nodes.get(i).isFromShare()){
                Privileges privileges = PrivilegeDbHelper.getInstance(getContext()).findFromNode(nodes.get(i).getPublish_uid(), nodes.get(i).getNode_id());
                // A shared node is kept only if its privilege exists and has a status of exactly
                // 1; a missing privilege or a null status drops it.
                if(privileges == null || privileges.getStatus() == null || privileges.getStatus().intValue() != 1){
                    continue;
                }
            }
            effNodes.add(nodes.get(i));
        }
        List<WMTravel> travelCards = new ArrayList<>();
        if (effNodes.size() == 0) return travelCards;
        NodePhotoDbHelper nodePhotoDbHelper = NodePhotoDbHelper.getInstance(getContext());
        // Builds an order of indexes into effNodes. The loop below reorders it so that nodes whose
        // first photo file exists come first.
        int[] permutationNums = ShuffleUtil.randomPermutation(effNodes.size());
        int validIndex = 0;
        // move up to 10 nodes whose first photo exists locally to the front
        for (int i = 0; i < permutationNums.length && validIndex < 10; i++) {
            List<Photo> photo = nodePhotoDbHelper.listPhotosByNodeId(effNodes.get(permutationNums[i]).getNative_id());
            if( photo != null && photo.size() > 0 && FileCache.fileExists(photo.get(0).getSource_addr())){
                // Slot i is swapped into slot validIndex, which is never past i, so each index
                // still appears exactly once. For example, if the checks at i=0 and i=2 succeed,
                // slot 0 stays where it is and the entry at slot 2 moves to slot 1.
                int temp = permutationNums[validIndex];
                permutationNums[validIndex] = permutationNums[i];
                permutationNums[i] = temp;
                validIndex++;
            }
        }
        // Checks at most 1000 entries and skips nodes with no photos, so there are never more than
        // 1000 cards.
        for (int i = 0; i < permutationNums.length && i < 1000; i++) {
            Node node = effNodes.get(permutationNums[i]);
            List<Photo> photoList = nodePhotoDbHelper.listPhotosByNodeId(node.getNative_id());
            if (photoList != null && photoList.size() > 0) {
                WMTravel travel = new WMTravel(node);
                Random random = new Random();
                // Each card gets a random photo of its node, which need not be the first photo
                // checked above.
                int index = random.nextInt(photoList.size());
                travel.photoUrl = photoList.get(index).getPhoto_addr();
                travel.sourceAddress = photoList.get(index).getSource_addr();
                travelCards.add(travel);
            }
        }
        return travelCards;
    }


    public void updateStatus(String nativeId, int status) {
        Node node = findByNativeId(nativeId);
        // The stored status is unboxed, so it must be non-null. The node is saved only when its
        // status changes, and save then runs its origin-field rules again.
        if (node != null && node.getStatus().intValue() != status) {
            node.setStatus(status);
            save(node);
        }
    }


    public void delete2(String nativeId) {
        Node node = findByNativeId(nativeId);
        if (node != null) {
            // Photos and tags are deleted by native id before the node row, using the native id
            // that was passed in.
            NodePhotoDbHelper.getInstance(getContext()).deleteByNodeId(nativeId);
            NodeTagDbHelper.getInstance(getContext()).deleteByNodeId(nativeId);
            delete(nodeDao, node);
        }
    }


    /**
     * 根据id查询节点信息
     *
     * @param nodeId node id
     * @return Node
     */
    public Node findByNodeId(String nodeId) {
        // Always queries the database, because the in-memory cache is keyed by native id and not
        // by node id.
        Node node = null;
        if (StringUtil.isBlank(nodeId)) return node;
        QueryBuilder<Node> qb = nodeDao.queryBuilder();
        qb.where(NodeDao.Properties.Node_id.eq(nodeId), NodeDao.Properties.Uid.eq(UserStore.getUserId()));
        node = (Node) unique(qb);
        return node;
    }

    public WMNode findModelByNodeId(String nodeId){
        Node node = findByNodeId(nodeId);
        // Gives null when no node matches, and otherwise the converted model.
        return node != null ? ModelConverter.toWMNode(getContext(), node) : null;
    }

    public Node findByNativeId(String nativeId) {
        Node node = null;
        if (StringUtil.isBlank(nativeId)) return node;
        // A cache hit skips the user filter that the database query applies.
        if (getInCache(nativeId) != null) node = (Node) getInCache(nativeId);
        else {
            QueryBuilder<Node> qb = nodeDao.queryBuilder();
            qb.where(NodeDao.Properties.Native_id.eq(nativeId), NodeDao.Properties.Uid.eq(UserStore.getUserId()));
            node = (Node) unique(qb);
        }
        return node;
    }

    public WMNode findModelByNativeId(String nativeId){
        Node node = findByNativeId(nativeId);
        return node != null ? ModelConverter.toWMNode(getContext(), node) : null;
    }

    /**
     * 获取所有未激活的节点
     *
     * @return list
     */
    public List<Node> listInactive() {
        // Selects local nodes that have no node id, ActiveNode 0, a type other than TYPE_TEMP and
        // a status below 90.
        QueryBuilder<Node> node_query_builder = nodeDao.queryBuilder();
        node_query_builder.where(
                NodeDao.Properties.Node_id.isNull(),
                NodeDao.Properties.Node_type.isNotNull(),
                NodeDao.Properties.ActiveNode.eq(0),
                NodeDao.Properties.Node_type.notEq(WMNode.TYPE_TEMP),
                NodeDao.Properties.Status.lt(90),
                NodeDao.Properties.Uid.eq(UserStore.getUserId())
        );
        return node_query_builder.list();
    }

    public List<WMNode> listModelsOfDay(String day) {
        if(StringUtil.isBlank(day))return null;
        // Parses the first 10 characters of day as yyyy-MM-dd. tm is td plus 86,400,000 ms, so the
        // query covers the half-open range from td up to one day later.
        Long td = DateUtils.parseDateToMillis(StringUtil.substringRange(day, 0, 10), "yyyy-MM-dd");
        Long tm = td + (24 * (60 * (60 * (1000L))));

        QueryBuilder<Node> qb = nodeDao.queryBuilder();
        qb.where(NodeDao.Properties.Timestamp.lt(tm)
                , NodeDao.Properties.Timestamp.ge(td)
                , NodeDao.Properties.Node_type.eq(WMNode.TYPE_IMPORT)
                , NodeDao.Properties.Status.lt(90)
                , NodeDao.Properties.Uid.eq(UserStore.getUserId())
        ).orderDesc(NodeDao.Properties.Timestamp);
        List<Node> list = qb.list();



        return getSession().callInTxNoException(() -> {
            List<WMNode> nodes = new ArrayList<>();
            PrivilegeDbHelper privilegeDbHelper = PrivilegeDbHelper.getInstance(getContext());
            for (int i = 0, size = list == null ? 0 : list.size(); i < size; i++) {
                if(list.get(i).isFromShare()){
                    Privileges privileges = privilegeDbHelper.findFromNode(list.get(i).getPublish_uid(), list.get(i).getNode_id());
                    if(privileges == null || privileges.getStatus().intValue() != 1) continue;
                }
                WMNode node = ModelConverter.toWMNode(getContext(), list.get(i));
                // Keeps only converted nodes that have activeNode 0, support as true and exactly
                // one photo.
                if (node != null && node.activeNode == 0 && node.isSupport() && node.getPhotoNum() == 1) {
                    nodes.add(node);
                }
            }
            return nodes;
        });
    }

    public List<Node> listTimeline(long timestamp, final int days){
        // A timestamp of zero or less is replaced by DateUtils.MAX_TIME, so the first page starts
        // from the newest node. The results are strictly older than the timestamp and have a
        // timestamp greater than 0.
        if(timestamp <= 0) timestamp = DateUtils.MAX_TIME;
        QueryBuilder<Node> qb = nodeDao.queryBuilder();
        qb.where(
                NodeDao.Properties.Timestamp.lt(timestamp),
                NodeDao.Properties.Timestamp.gt(0),
                NodeDao.Properties.Node_type.isNotNull(),
                NodeDao.Properties.Status.lt(90),
                NodeDao.Properties.Uid.eq(UserStore.getUserId())
        ).orderDesc(NodeDao.Properties.Timestamp);
        List<Node> list = qb.list();

        return getSession().callInTxNoException(() -> {
            List<Node> nodes = new ArrayList<>();
            PrivilegeDbHelper privilegeDbHelper = PrivilegeDbHelper.getInstance(getContext());
            HashSet<String> seenDates = new HashSet<>();
            for (int i = 0, size = list == null ? 0 : list.size(); i < size; i++) {
                if(list.get(i).isFromShare()){
                    Privileges privileges = privilegeDbHelper.findFromNode(list.get(i).getPublish_uid(), list.get(i).getNode_id());
                    if(privileges == null || privileges.getStatus().intValue() != 1) continue;
                }
                // When days is above 0, the results stop before the first node whose date would be
                // the days+1-th distinct yyyy-MM-dd date. For example, with days=2 and dates A, A,
                // B, C, the result is A, A, B. Shared nodes that were skipped do not count toward
                // the dates, and days of 0 or less sets no limit.
                if(days > 0) {
                    String date = DateUtils.formatDate( list.get(i).getTimestamp(), "yyyy-MM-dd");
                    if(!seenDates.contains(date)) seenDates.add(date);
                    if(seenDates.size() > days) return nodes;
                }
                nodes.add(list.get(i));
            }
            return nodes;
        });

    }
}
