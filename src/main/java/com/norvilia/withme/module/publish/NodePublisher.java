/*
 * Publishes an edited node: it saves the node's photos locally, uploads each media item, posts the
 * node as JSON to the edit endpoint, and writes the server's version back to the local database.
 * publishNode chains these steps through upload and HTTP callbacks; each failure path dismisses
 * the loading dialog and reports onPublishFailed. On success saveNodeLocally stores the node and
 * its photo links, and the listener gets onPublishSaved. The activity supplies the database
 * helpers and stops response handling once it is finishing.
 */
package com.norvilia.withme.module.publish;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.model.gson.UEditNode;
import com.norvilia.withme.module.publish.callback.PublishActionListener;
import com.norvilia.withme.module.upload.progress.ProgressManager;
import com.norvilia.withme.module.upload.file.ItemFile;
import com.norvilia.withme.module.upload.file.LivePhotoItemFile;
import com.norvilia.withme.module.upload.file.PhotoItemFile;
import com.norvilia.withme.module.upload.file.VideoItemFile;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class NodePublisher {

    private BaseActivity activity;
    public NodePublisher(BaseActivity activity){
        this.activity = activity;
    }

    public void publishNode(final WMNode node, final PublishActionListener listener){
        LoadingDialog.showLoading(activity, ResourceUtils.getString(R.string.updating));
        List<Photo> nodePhotos = node.getOriPhotos();
        // Photos are stored before the upload items are made, because those items are built from
        // native ids alone.
        if(nodePhotos != null && nodePhotos.size() > 0){
            for (int i=0;i<nodePhotos.size();i++){
                PhotoDbHelper.getInstance(activity).savePhoto(nodePhotos.get(i));
            }
        }
        List<ItemFile> uploads = new CopyOnWriteArrayList<ItemFile>();
        if(nodePhotos != null && nodePhotos.size() > 0){
            for (int i=0;i<nodePhotos.size();i++){
                final Photo photo = nodePhotos.get(i);
                // Images add one photo item, videos add a video item plus a photo item for the
                // same native id, audio adds one live-photo item, and other types add nothing;
                // e.g. one image and one video queue three items.
                switch (photo.getType()){
                    case Media.TYPE_IMG: uploads.add(new PhotoItemFile(activity, photo.getNative_id())); break;
                    case Media.TYPE_VIDEO: uploads.add(new VideoItemFile(activity, photo.getNative_id())); uploads.add(new PhotoItemFile(activity, photo.getNative_id())); break;
                    case Media.TYPE_AUDIO: uploads.add(new LivePhotoItemFile(activity, photo.getNative_id())); break;
                }
            }
        }
        UploadController.uploadItems(uploads, new ProgressManager.ItemBatchListener() {
            @Override
            public void onProgress(double percent) {
                Logger.log("uploadItemFiles", "percent " + percent);
            }

            @Override
            public void onComplete(boolean isSuccess, List<ItemFile> uploadItems) {
                Logger.log("uploadItemFiles", "success " + isSuccess);
                if (isSuccess) {
                    Params params = new Params();
                    List<Photo> photos = new ArrayList<Photo>();
                    // A null result list is treated as empty, so the node is posted with no
                    // photos.
                    int length = uploadItems == null ? 0 : uploadItems.size();
                    for (int i = 0; i < length; i++) {
                        // Only entries that are PhotoItemFile instances contribute to the photo
                        // list sent to the server.
                        if (uploadItems.get(i) instanceof PhotoItemFile) {
                            photos.add(((PhotoItemFile) uploadItems.get(i)).getPhoto());
                        }
                    }
                    // The node's photos are replaced with the uploaded ones before the JSON is
                    // built, so the post carries the upload results.
                    node.setPhoto(photos);
                    String json = PostJsonBuilder.buildWmNodeJson(node);
                    params.put("json", json);
                    HTTP_REQUEST.NODE_EDIT.execute(params, new ToastResponseCallback() {

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // If the activity is finishing, the response is dropped without
                            // calling the listener or dismissing the loading dialog.
                            if (activity.isDestroyedOrFinishing()) return;
                            List<UEditNode> uEditNodes = ResponseParser.parseNodes(jsonObject.toString());
                            // Only the first parsed node is used; an empty or unparsable result is
                            // reported as a failed publish.
                            if (uEditNodes != null && uEditNodes.size() > 0) {
                                UEditNode uEditNode = uEditNodes.get(0);
                                node.setContent(uEditNode.content);
                                node.timestamp = String.valueOf(uEditNode.timestamp);
                                List<Photo> photos = new ArrayList<>();
                                if (uEditNode.photos != null) {
                                    for (WMPhoto wmPhoto : uEditNode.photos) {
                                        // A server photo is matched to a local row by its photo
                                        // id; a missing one is rebuilt from the server's addresses
                                        // and format.
                                        Photo mPhoto = PhotoDbHelper.getInstance(activity).findByPhotoId(wmPhoto.photoId);
                                        if (mPhoto == null) {
                                            mPhoto = new Photo();
                                            mPhoto.setTake_time("");
                                            mPhoto.setSource_addr(wmPhoto.sourceAddr);
                                            mPhoto.setFormat(wmPhoto.format);
                                            mPhoto.setVideoUrl(wmPhoto.videoAddr);
                                        } else {
                                            // A matched local photo has its id cleared and
                                            // receives a fresh native id before the server fields
                                            // are copied onto it.
                                            mPhoto.setId(null);
                                            mPhoto.setNative_id(UuidGenerator.randomUuid());
                                        }
                                        // Width is taken from the server photo's weight field.
                                        mPhoto.setWidth(wmPhoto.weight);
                                        mPhoto.setHeight(wmPhoto.height);
                                        mPhoto.setPhoto_id(wmPhoto.photoId);
                                        mPhoto.setSmall_addr(wmPhoto.smallAddr);
                                        mPhoto.setPhoto_addr(wmPhoto.photoAddr);
                                        mPhoto.setPosition(wmPhoto.position);
                                        mPhoto.setType(wmPhoto.type);
                                        photos.add(mPhoto);
                                    }
                                }
                                node.setPhoto(photos);
                                // Status is set to 1 here, but saveNodeLocally resets the stored
                                // copy to 0 when the node has no server node id.
                                node.status = 1;
                                saveNodeLocally(node);
                                if (listener != null) {
                                    listener.onPublishSaved(node.native_id);
                                }
                            } else {
                                LoadingDialog.dismissLoading();
                                if (listener != null) {
                                    listener.onPublishFailed(node.native_id);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            ToastUtil.showText(message);
                            LoadingDialog.dismissLoading();
                            if (listener != null) {
                                listener.onPublishFailed(node.native_id);
                            }
                        }
                    });
                } else {
                    LoadingDialog.dismissLoading();
                    ToastUtil.showText("");
                    if (listener != null) {
                        listener.onPublishFailed(node.native_id);
                    }
                }
            }
        });
    }

    /**
     * Replaces the node's stored copy: its old photo links are deleted first, so the loop below
     * rebuilds the full set without leftovers from earlier saves.
     */
    public void saveNodeLocally(WMNode wmNode){
        List<Photo> photos = wmNode.getOriPhotos();
        NodePhotoDbHelper.getInstance(activity).deleteByNodeId(wmNode.native_id);
        Node oriNode = wmNode.toNode();
        if (StringUtil.isBlank(wmNode.nodeId)) {
            oriNode.setStatus(0);
        }
        // A temporary node is stored as a built node.
        if(oriNode.getNode_type() == WMNode.TYPE_TEMP) oriNode.setNode_type(WMNode.TYPE_BUILD);
        NodeCache.getInstance(activity).save(oriNode);
        // A null photo list runs the loop zero times, leaving the node saved with no photo links.
        for (int i = 0; photos != null && i < photos.size(); i++) {
            PhotoDbHelper.getInstance(activity).savePhoto(photos.get(i));
            NodePhotoDbHelper.getInstance(activity).linkPhoto(oriNode, photos.get(i));
        }
    }
}
