/*
 * Keeps the links between nodes and tags for the signed-in user, each identified by a native node
 * id and a native tag id. saveTag is the one write path: it merges with any stored row for the
 * same pair and pushes the row's update timestamp to TagMapDbHelper before the write. syncTag
 * applies a tag state given by name. When no link exists yet, it first creates the TagMap entry
 * for the name and a bare Node if they are missing, then adds the link. Links whose Node_tag_id is
 * null are returned by listPendingByUid.
 */
package com.norvilia.withme.db;

import android.content.Context;
import android.text.TextUtils;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeTag;
import com.norvilia.dblib.android.NodeTagDao;
import com.norvilia.dblib.android.TagMap;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.model.WMTag;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NodeTagDbHelper extends BaseDbHelper {

    private static NodeTagDbHelper instance;

    private NodeTagDao nodeTagDao;

    private static String TAG = "NodeTagDbHelper";

    @Override
    public void save(BaseBean bean) {
        saveTag((NodeTag) bean);
    }

    @Override
    public String getUniqueKey(BaseBean bean) {
        return getTagKey((NodeTag) bean);
    }

    private NodeTagDbHelper(Context context) {
        super(context);
    }

    public String getTagKey(NodeTag nodeTag) {
        // Concatenates the node id and then the tag id, with no separator between them.
        return nodeTag.getNative_node_id() + nodeTag.getNative_tag_id();
    }

    public static NodeTagDbHelper getInstance(Context context) {
        if (instance == null || instance.nodeTagDao == null) {
            synchronized (NodeTagDbHelper.class) {
                if (instance == null || instance.nodeTagDao == null) {
                    instance = new NodeTagDbHelper(context);
                    instance.nodeTagDao = instance.getSession().getNodeTagDao();
                }
            }
        }
        return instance;
    }

    public void saveTag(NodeTag nodeTag) {
        if (nodeTag == null) {
            return;
        }
        // A link without a local id takes the id of the stored row for the same tag and node pair.
        // It keeps the later of the two timestamps; for example, old 500 and new 300 keep 500.
        if (nodeTag.getId() == null) {
            NodeTag old = findByNativeIds(nodeTag.getNative_tag_id(), nodeTag.getNative_node_id());
            if (old != null) {
                nodeTag.setId(old.getId());
                nodeTag.setUpdateTimestamp(Math.max(old.getUpdateTimestamp(),nodeTag.getUpdateTimestamp()));
            }
        }

        // The tag map's timestamp is updated on every save, including when nothing else changed.
        TagMapDbHelper.getInstance(getContext()).updateTimestamp(nodeTag.getNative_tag_id(),nodeTag.getUpdateTimestamp());

        if (nodeTag.getId() == null) {
            this.nodeTagDao.insertOrReplace(nodeTag);
        } else {
            this.nodeTagDao.update(nodeTag);
        }
        super.save(nodeTag);
    }

    /**
     * Deletes the node's links of every status for the current user, one at a time through the
     * base delete.
     */
    public void deleteByNodeId(String native_node_id){
        QueryBuilder<NodeTag> nodeTagQueryBuilder = nodeTagDao.queryBuilder();
        nodeTagQueryBuilder.where(NodeTagDao.Properties.Native_node_id.eq(native_node_id),NodeTagDao.Properties.Uid.eq(UserStore.getUserId()));
        List<NodeTag> list = nodeTagQueryBuilder.list();
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                delete(nodeTagDao,list.get(i));
            }
        }
    }

    public long countByTagId(String native_tag_id){
        if (StringUtil.isBlank(native_tag_id)) {
            return 0;
        }
        QueryBuilder<NodeTag> nodeTagQueryBuilder = nodeTagDao.queryBuilder();
        // Links with status 90 or above do not count toward the tag's usage.
        nodeTagQueryBuilder.where(NodeTagDao.Properties.Native_tag_id.eq(native_tag_id),NodeTagDao.Properties.Uid.eq(UserStore.getUserId()),
                NodeTagDao.Properties.Status.lt(90));
        return nodeTagQueryBuilder.count();
    }

    // 已存在且状态不同则更新状态；不存在则补建标签映射、节点后新建节点标签
    public void syncTag(WMTag wmTag){
        NodeTag nodeTag = findByTagName(wmTag.tagName,wmTag.native_node_id);
        // Clearing Node_tag_id puts the changed link back into the null-id set that
        // listPendingByUid returns, and the fresh timestamp wins over the stored one in saveTag.
        if(nodeTag != null && nodeTag.getStatus() != wmTag.status){
            nodeTag.setNode_tag_id(null);
            nodeTag.setStatus(wmTag.status);
            nodeTag.setUpdateTimestamp(System.currentTimeMillis());
            saveTag(nodeTag);
        }else if(nodeTag == null){
            // The tag name is resolved to a native tag id. A new random id is made when the name
            // has never been seen.
            TagMap map = TagMapDbHelper.getInstance(getContext()).findByTagName(wmTag.tagName);
            if(map == null){
                map = new TagMap();
                map.setNative_tag_id(UuidGenerator.randomUuid());
                map.setTag_name(wmTag.tagName);
                map.setUid(UserStore.getUserId());
                TagMapDbHelper.getInstance(getContext()).saveTagMap(map);
            }
            // A bare Node with a null type is saved when the node is not yet known.
            if (NodeCache.getInstance(getContext()).findByNativeId(wmTag.native_node_id) == null) {
                Node node = new Node();
                node.setNative_id(wmTag.native_node_id);
                node.setNode_type(null);
                NodeCache.getInstance(getContext()).save(node);
            }
            nodeTag = new NodeTag();
            nodeTag.setNative_node_id(wmTag.native_node_id);
            nodeTag.setNative_tag_id(map.getNative_tag_id());
            nodeTag.setStatus(wmTag.status);
            saveTag(nodeTag);
        }
    }

    public List<NodeTag> listPendingByUid(String ouid){
        QueryBuilder<NodeTag> nodeTagQueryBuilder = nodeTagDao.queryBuilder();
        // Filters on the uid passed in rather than on UserStore.getUserId(), unlike the other
        // queries.
        nodeTagQueryBuilder.where(NodeTagDao.Properties.Node_tag_id.isNull(),NodeTagDao.Properties.Uid.eq(ouid));
        return nodeTagQueryBuilder.list();
    }

    public NodeTag findByTagName(String tag_name,String native_node_id){
        if(TextUtils.isEmpty(tag_name) || TextUtils.isEmpty(native_node_id)){
            return null;
        }
        // A tag name with no TagMap entry has no links, so null is returned without a query.
        TagMap map = TagMapDbHelper.getInstance(getContext()).findByTagName(tag_name);
        if(map == null){
            return null;
        }
        return findByNativeIds(map.getNative_tag_id(),native_node_id);
    }

    public NodeTag findByNativeIds(String native_tag_id,String native_node_id) {
        if (TextUtils.isEmpty(native_tag_id) || TextUtils.isEmpty(native_node_id)) {
            return null;
        }
        // The cache key puts the tag id first and the node id second. The database is queried only
        // when the cache has no entry.
        if (getInCache(native_tag_id + native_node_id) != null) {
            return (NodeTag) getInCache(native_tag_id + native_node_id);
        }

        QueryBuilder<NodeTag> nodeTagQueryBuilder = nodeTagDao.queryBuilder();
        nodeTagQueryBuilder.where(NodeTagDao.Properties.Native_tag_id.eq(native_tag_id),NodeTagDao.Properties.Native_node_id.eq(native_node_id),NodeTagDao.Properties.Uid.eq(UserStore.getUserId()));
        return (NodeTag) unique(nodeTagQueryBuilder);
    }

    public List<NodeTag> listActiveByNode(String nativeNodeId){
        if(TextUtils.isEmpty(nativeNodeId)){
            return null;
        }
        QueryBuilder<NodeTag> nodeTagQueryBuilder = nodeTagDao.queryBuilder();
        // Returns only links with status under 90, which are the ones countByTagId also counts.
        nodeTagQueryBuilder.where(NodeTagDao.Properties.Native_node_id.eq(nativeNodeId), NodeTagDao.Properties.Status.lt(90),NodeTagDao.Properties.Uid.eq(UserStore.getUserId()));
        return nodeTagQueryBuilder.list();
    }

}
