/*
 * Saves a locally edited node and its photos under a class-wide lock, then delivers the saved
 * Node. The node's existing photo links are cleared first, using its native id. The node row is
 * rebuilt from the WMNode with a null node id and the current user as publisher, then each
 * original photo is saved and linked again. A null node delivers code 0 and writes nothing.
 */
package com.norvilia.withme.handler;

import android.content.Context;
import android.os.Build;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

public class NodeSaveHandler extends BaseHandler {

    public NodeSaveHandler(Context ctx) {
        super(ctx);
    }

    public void handleRequest(RequestParams params, ResultCallback callback) {
        synchronized (NodeSaveHandler.class) {
            WMNode wmNode = (WMNode) params.get("node");
            String groupId = (String) params.get("group_id");
            String houseId = (String) params.get("house_id");
            if (wmNode == null) {
                callback.deliver(0);
            } else {
                //先删除照片
                NodePhotoDbHelper.getInstance(getContext()).deleteByNodeId(wmNode.native_id);
                Node node = new Node();
                // The node id is cleared even on a re-save, so NodeListConverter will look this
                // node up by its native id.
                node.setNode_id(null);
                node.setNative_id(wmNode.native_id);
                node.setPublish_uid(UserStore.getUserId());
                node.setDevice_token(Build.SERIAL);
                // A blank timestamp falls back to the current time. Otherwise the string must
                // parse as a long, or Long.valueOf throws NumberFormatException.
                node.setTimestamp(StringUtil.isBlank(wmNode.timestamp) ? System.currentTimeMillis() : Long.valueOf(wmNode.timestamp));
                node.setPublish_time(wmNode.getDate());
                node.setContent(wmNode.getContent());
                node.setLat(wmNode.lat);
                node.setLon(wmNode.lon);
                node.setAddress(wmNode.address);
                node.setNode_type(wmNode.type);
                //动态的类型
                node.setPost_type(1);
                node.setEffectTime(wmNode.effectTime);
                // Unlike ImageImportHandler, the node type stays as set in the model. A group or
                // house only adds its link and sets from_source 2, and both are set when both ids
                // are given.
                if (!StringUtil.isBlank(groupId)) {
                    node.setFrom_group(groupId);
                    node.setFrom_source(2);
                }
                if (!StringUtil.isBlank(houseId)) {
                    node.setFrom_house(houseId);
                    node.setFrom_source(2);
                }
                node.setActiveNode(wmNode.activeNode);
                NodeCache.getInstance(getContext()).save(node);
                //进行照片处理
                List<Photo> photos = wmNode.getOriPhotos();
                if (photos != null && photos.size() > 0) {
                    for (Photo photo : photos) {
                        PhotoDbHelper.getInstance(getContext()).savePhoto(photo);
                        //修改关联
                        NodePhotoDbHelper.getInstance(getContext()).linkPhoto(node, photo);
                    }
                }
                // Code 1 is delivered with the saved entity after all of its photos have been
                // linked.
                callback.deliver(1, node);
            }
        }

    }

}
