/*
 * Sends a locally stored node that has no server id yet, then writes the returned node id, effect
 * time and photo data back into the local database. Uploads for the same native_id run one at a
 * time: a call made while one is in flight is queued in pendingQueue. Each path that finishes
 * releases the id and calls uploadNext, which replays one queued request. Callbacks get onStarted
 * before the request and onResult with state 1 for uploaded or already uploaded, or 2 for failure.
 */
package com.norvilia.withme.module.upload.nodeupload;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.utils.JsonArrayWrapper;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;

/**
 * Node上传helper
 */
public class NodeRequestHelper {
    public interface NodeUploadCallback{
        void onStarted();
        /**
         * state is 1 when the node is or already was uploaded and 2 on failure; msg carries a
         * message or is empty.
         */
        void onResult(int state, String msg);
    }

    /**
     * Native ids whose upload is running; a second call for one of them is deferred instead of
     * sent twice.
     */
    private static Set<String> inFlightNativeIds = Collections.synchronizedSet(new HashSet<String>(8));
    /**
     * Deferred uploads, replayed one at a time by uploadNext after an upload ends.
     */
    private static Queue<PendingUpload> pendingQueue = new ArrayDeque<>();

    public static class PendingUpload {
        WMNode node;
        NodeUploadCallback callback;
    }


    public static void uploadNode(final WMNode node, final NodeUploadCallback callback) {
        Logger.log("NodeRequestHelper", "uploadNode: " + node);
        if (node == null) {
            if (callback != null) callback.onResult(2, "节点不存在");
            return;
        }
        // A node that already has a server id counts as uploaded and returns without touching the
        // in-flight set.
        if (!StringUtil.isBlank(node.nodeId)) {
            if (callback != null) callback.onResult(1, "节点已存在");
            return;
        }
        // The queued entry keeps the caller's callback, so that caller is notified only when the
        // entry is replayed.
        if (inFlightNativeIds.contains(node.native_id)) {
            PendingUpload p = new PendingUpload();
            p.node = node;
            p.callback = callback;
            pendingQueue.add(p);
            return;
        }

        inFlightNativeIds.add(node.native_id);
        // The stored node, not the passed one, decides what is sent; the passed node only supplies
        // its photos.
        final Node dbNode = NodeCache.getInstance(AppInitializer.appContext).findByNativeId(node.native_id);

        // 节点存在且尚未上传
        if (dbNode != null && StringUtil.isBlank(dbNode.getNode_id())) {

            // 开始上传事件
            if (callback != null) callback.onStarted();

            //请求参数
            if (!StringUtil.isBlank(UserStore.getUserId())) {

                Params params = new Params();
                params.put("uid", UserStore.getUserId());
                params.put("from_source", dbNode.getFrom_source());
                // build_type is 4 for an imported node and 1 otherwise, including when the node
                // type is null.
                params.put("build_type", dbNode.getNode_type() != null && dbNode.getNode_type() == WMNode.TYPE_IMPORT ? 4 : 1);
                params.put("activeNode", dbNode.getActiveNode());
                // 场屋
                if (!StringUtil.isBlank(dbNode.getFrom_house())) {
                    params.put("house_id", dbNode.getFrom_house());
                    // If both a house and a group are set, live_time is put twice with the same
                    // effect time.
                    params.put("live_time", dbNode.getEffectTime());
                }
                // 群
                if (!StringUtil.isBlank(dbNode.getFrom_group())) {
                    params.put("group_list", dbNode.getFrom_group());
                    params.put("live_time", dbNode.getEffectTime());
                }

                //Photo上传
                List<Photo> photos = PostJsonBuilder.convertPhotos(node.photos);
                // The converted photo list is reused in onSuccess to attach the server's photo
                // data in the same order.
                params.put("json", PostJsonBuilder.buildNodeJson(dbNode, photos));

                // Node 上传请求
                HTTP_REQUEST.NODE_BUILD.execute(params, new ToastResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject responseObj) {
                        JsonObjectWrapper object = new JsonObjectWrapper(responseObj).getData();
                        JsonArrayWrapper nodeWrapper = object.getArray("nodes");
                        // Only the first returned node is applied; an empty nodes array skips the
                        // local update but still syncs messages and reports success.
                        if (nodeWrapper.size() > 0) {
                            JsonObjectWrapper nodeItem = nodeWrapper.getItem(0);

                            // 存nodeId
                            dbNode.setNode_id(nodeItem.getString("nodeId"));
                            dbNode.setStatus(1);
                            dbNode.setEffectTime(nodeItem.getInt("effectTime"));

                            // 节点类型为空或为9时改为0
                            if (dbNode.getNode_type() == null || dbNode.getNode_type() == WMNode.TYPE_TEMP) {
                                dbNode.setNode_type(WMNode.TYPE_BUILD);
                            }

                            NodeCache.getInstance(AppInitializer.appContext).save(dbNode);

                            // 服务器返回的photo_id
                            if (photos!= null && photos.size() > 0) {
                                JsonArrayWrapper photoWrapper = nodeItem.getArray("photos");
                                if (photoWrapper.size() > 0) {
                                    PhotoDbHelper photoDbHelper = PhotoDbHelper.getInstance(AppInitializer.appContext);
                                    // Server photos are matched to local photos by position, and
                                    // the loop stops at the shorter list, so extra entries on
                                    // either side are ignored.
                                    for (int i = 0; i < photoWrapper.size() && i < photos.size(); i++) {
                                        Photo photo = photos.get(i);
                                        JsonObjectWrapper photoItem =  photoWrapper.getItem(i);
                                        photo.setPhoto_id(photoItem.getString("photoId"));
                                        photo.setSmall_addr(photoItem.getString("smallAddr"));
                                        photo.setPhoto_addr(photoItem.getString("photoAddr"));
                                        photo.setVideoUrl(photoItem.getString("videoAddr"));

                                        photoDbHelper.savePhoto(photo);
                                        // Hands the updated photo to fillPendingPhotos, keyed by
                                        // its source address.
                                        photoDbHelper.fillPendingPhotos(photo.getSource_addr(),photo);
                                    }
                                }
                            }
                        }
                        // 同步消息
                        IncrementHandler incrementHandler = new IncrementHandler(AppInitializer.appContext);
                        // Message sync runs on the response data whether or not a node was
                        // returned.
                        incrementHandler.syncNodeMsgs(object);
                        incrementHandler.syncGroupMsgs(object);
                        if (callback != null) callback.onResult(1, "");
                        // Releasing the id before uploadNext lets a queued request for the same
                        // node proceed; that request then finds the stored node id set and reports
                        // 1.
                        inFlightNativeIds.remove(dbNode.getNative_id());
                        uploadNext();
                    }

                    // Nothing happens here; release and replay are done in onSuccess and onError.
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(int errno, String strMsg) {
                        // Failure reports state 2 with the server message and frees the id just as
                        // success does.
                        if (callback != null) callback.onResult(2, strMsg);
                        inFlightNativeIds.remove(dbNode.getNative_id());
                        uploadNext();
                    }
                });
            } else {
                // Without a signed-in user nothing is sent; the failure releases the id.
                if (callback != null) callback.onResult(2, "未登录");
                inFlightNativeIds.remove(dbNode.getNative_id());
                uploadNext();
            }
        } else {
            // Reached when no stored node exists or it already has a node id; the latter case
            // reports success.
            if (dbNode == null) {
                if (callback != null) callback.onResult(2, "节点不存在");
            } else {
                if (callback != null) callback.onResult(1, "上传成功");
            }
            inFlightNativeIds.remove(node.native_id);
            uploadNext();
        }
    }

    /**
     * Replays only the head of the queue; the replayed call replays the next one when it finishes.
     */
    private static void uploadNext() {
        if (pendingQueue.size() > 0) {
            PendingUpload upload = pendingQueue.poll();
            uploadNode(upload.node, upload.callback);
        }
    }
}
