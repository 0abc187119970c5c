/*
 * Builds a TimeLineDetail for one cached node and reports it through a ResultCallback.
 * getNodeDetail finds the node by the "native_node_id" request parameter and resolves its author
 * through the contacts store. It then copies the node's fields and adds photos from
 * NodePhotoDbHelper and up to six named tags from loadTags. The callback gets code 0 when no node
 * is found and code 1 with the detail otherwise. With a null callback the lookups still run, but
 * nothing is reported.
 */
package com.norvilia.withme.handler;

import android.content.Context;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeTag;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.android.TagMap;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.db.NodeTagDbHelper;
import com.norvilia.withme.db.TagMapDbHelper;
import com.norvilia.withme.model.TimeLineDetail;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.model.WMTag;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NodeDetailHandler extends BaseHandler {
    public NodeDetailHandler(Context context) {
        super(context);
    }

    /**
     * Runs on the calling thread and delivers before it returns; every store is reached through
     * getInstance(getContext()).
     */
    public void getNodeDetail(RequestParams params, ResultCallback callback) {
        String node_id = (String) params.get("native_node_id");
        TimeLineDetail detail = new TimeLineDetail();
        Node node = null;
        // A blank or missing id skips the cache lookup, so node stays null and the caller gets
        // code 0 rather than an exception.
        if (!StringUtil.isBlank(node_id)) {
            node = NodeCache.getInstance(getContext()).findByNativeId(node_id);
        }
        if (node == null) {
            // 0: node not found
            if (callback != null)
                callback.deliver(0);
            return;
        }
        // A known contact becomes a full WMUser; otherwise a bare WMUser carries only a uid, which
        // falls back to the current user when the node has no publisher, e.g. publish_uid "" gives
        // the current user's id and later makes isSelf true.
        User user = ContactsDbHelper.getInstance(getContext()).toUser(node.getPublish_uid());
        if (user != null) {
            detail.author = new WMUser(user);
        } else {
            detail.author = new WMUser();
            if (StringUtil.isBlank(node.getPublish_uid())) {
                detail.author.setUid(UserStore.getUserId());
            } else {
                detail.author.setUid(node.getPublish_uid());
            }
        }
        detail.deviceToken = node.getDevice_token();
        detail.nodeAddr = node.getAddress();
        detail.nodeId = node.getNode_id();
        detail.nodeLat = node.getLat();
        detail.nodeLng = node.getLon();
        detail.publishTime = node.getPublish_time();
        detail.status = node.getStatus();
        detail.content = node.getContent();
        detail.effectTime = node.getEffectTime();
        detail.activeNode = node.getActiveNode();
        // An empty publish time is filled from the raw timestamp; when both are missing
        // publishTime stays blank.
        if (StringUtil.isBlank(detail.publishTime) && node.getTimestamp() != null) {
            detail.publishTime = DateUtils.formatDateTime(node.getTimestamp());
        }
        // Photos are read by the requested id, while tags below use the node's own native id.
        List<Photo> photos = NodePhotoDbHelper.getInstance(getContext()).listPhotosByNodeId(node_id);
        // No photos leaves detail.photos null rather than an empty list, so readers must check for
        // null.
        if (photos != null && photos.size() > 0) {
            detail.photos = new ArrayList<>();
            for (Photo p : photos) {
                detail.photos.add(new WMPhoto(p));
            }
        } else {
            detail.photos = null;
        }
        detail.tags = loadTags(node.getNative_id());
        // The detail counts as the current user's own when the author uid is "-1" or equals the
        // stored user id.
        detail.isSelf = "-1".equals(detail.author.getUid()) || UserStore.getUserId().equals(detail.author.getUid());
        // 1: success
        if (callback != null)
            callback.deliver(1, detail);
    }

    /**
     * 加载记录中的标签
     */
    private ArrayList<WMTag> loadTags(String node_id) {
        ArrayList<WMTag> wmTags = new ArrayList<>();
        List<NodeTag> tags = NodeTagDbHelper.getInstance(getContext()).listActiveByNode(node_id);
        if (tags != null && tags.size() > 0) {
            // Only the first six active tags are examined, and a tag with no TagMap or a blank
            // name is dropped, e.g. eight tags with one unnamed among the first six yield five.
            for (int i = 0; i < tags.size() && i < 6; i++) {
                NodeTag tag = tags.get(i);
                WMTag t = new WMTag();
                t.status = tag.getStatus();
                t.native_node_id = tag.getNative_node_id();
                TagMap map = TagMapDbHelper.getInstance(getContext()).findByNativeTagId(tag.getNative_tag_id());
                if (map != null && !StringUtil.isBlank(map.getTag_name())) {
                    t.tagName = map.getTag_name();
                    wmTags.add(t);
                }
            }
        }
        // Never null: a node without tags gives an empty list.
        return wmTags;
    }
}
