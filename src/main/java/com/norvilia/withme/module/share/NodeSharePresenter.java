/*
 * Uploads batches of nodes one at a time, then shares the finished batch to a social platform as a
 * text post. enqueueNodes adds a ShareTask, and processQueue starts the head task only when no
 * task is still running. UploadController reports progress and a final status, which are relayed
 * through ProgressNotifier under uploadId to the listener that trackUpload registers. That
 * listener records the status on currentTask, marks the task done with 99 and drains the queue
 * again. shareToPlatform needs the ShareHelper from onShareManagerReady and a current task that
 * finished with 200.
 */
package com.norvilia.withme.module.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.social.ShareHelper;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.convert.NodeListConverter;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.imageloader.BitmapCacheLoader;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.common.kit.ShareManagerHolder;
import com.norvilia.withme.module.share.callback.ShareCodeCallback;
import com.norvilia.withme.module.upload.ProgressNotifier;
import com.norvilia.withme.module.upload.progress.ProgressManager;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.module.upload.file.NodeFile;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NodeSharePresenter extends ShareManagerHolder {

    private static final String TAG = NodeSharePresenter.class.getSimpleName();
    private ShareHelper socialApi;

    /**
     * Represents one queued batch. Status 99 means the upload has ended, either way. progress ends
     * up holding the final status code (200 on success, 0 on failure), which shareToPlatform
     * checks.
     */
    static class ShareTask {
        ArrayList<WMNode> nodes;
        int status = 0;
        int progress = 0;
        int remoteId = -1;
        ShareCodeCallback callback;

        public ShareTask(ArrayList<WMNode> nodes) {
            this.nodes = nodes;
        }
    }

    /**
     * Holds tasks that are waiting or running. The running task stays at index 0 until the next
     * processQueue call after it finishes removes it.
     */
    private List<ShareTask> pendingTasks = new ArrayList<>();
    private ShareTask currentTask;
    private Context appContext;
    /**
     * Key under which upload progress and status are both dispatched and listened for. It stays 0
     * until trackUpload sets it, so trackUpload should run before the first enqueueNodes for the
     * listener to see the results.
     */
    private int uploadId;

    public NodeSharePresenter(BaseActivity activity) {
        super(activity);
        this.appContext = activity.getApplicationContext();
    }

    public void trackUpload(int uploadId) {
        this.uploadId = uploadId;
        ProgressNotifier.getInstance().addListener(uploadId, new ProgressNotifier.ProgressListener() {
            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onStatus(int status) {
                // Acts once per task: the first status ends it with 99, and later statuses for the
                // same task are ignored. Example: a failed upload dispatches 0, so progress
                // becomes 0 and shareToPlatform later returns without sharing.
                if (currentTask != null && currentTask.status != 99) {
                    currentTask.progress = status;
                    if(currentTask.callback != null) {
                        currentTask.callback.onResult(status);
                    }
                    currentTask.status = 99;
                    processQueue();
                }
            }
        });
    }

    @Override
    public void onShareManagerReady(ShareHelper api) {
        this.socialApi = api;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * A null or empty list is dropped silently. Otherwise the batch is queued and starts at once
     * if nothing is uploading.
     */
    public void enqueueNodes(ArrayList<WMNode> nodes) {
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        pendingTasks.add(new ShareTask(nodes));
        processQueue();
    }

    private void processQueue() {
        UploadController.setManualOverride(true);
        // While the current task has no status yet, a new task just waits in pendingTasks. The
        // onStatus listener starts it when the running upload ends.
        if (currentTask != null && currentTask.status != 99) {
            Logger.log(TAG, "节点正在上传,排队!!!!!");
        } else {
            // A finished task is removed only here. When the queue is empty, currentTask still
            // points at the last finished batch, which is what shareToPlatform reads.
            if (currentTask != null) {
                pendingTasks.remove(currentTask);
            }
            if (pendingTasks.size() > 0) {
                currentTask = pendingTasks.get(0);
                List<NodeFile> files = new ArrayList<>();
                int size = (currentTask.nodes == null ? 0 : currentTask.nodes.size());
                for (int i = 0; i < size; i++) {
                    files.add(new NodeFile(getContext(), currentTask.nodes.get(i).native_id, 1));
                }

                UploadController.uploadTasks(files, new ProgressManager.NodeBatchListener() {
                    @Override
                    public void onProgress(double progress) {
                        // Progress is truncated, clamped to 100 and sent with a max of 100; for
                        // example, 104.7 becomes 100.
                        ProgressNotifier.getInstance().dispatchProgress(uploadId, Math.min((int) progress, 100), 100);
                    }

                    @Override
                    public void onComplete(boolean success, List<NodeFile> files) {
                        // The batch result becomes status 200 or 0, which the trackUpload listener
                        // turns into the task's end state.
                        ProgressNotifier.getInstance().dispatchStatus(uploadId, success ? 200 : 0);
                    }
                });
            }
        }
    }

    /**
     * Throws when no ShareHelper has been supplied. It returns silently unless currentTask
     * finished with 200, so calling it before the upload completes does nothing.
     */
    public void shareToPlatform(final int platform, final int liveTime, final ShareListener listener) {
        if (socialApi == null) {
            throw new IllegalArgumentException("第三方分享需要绑定SocialShareAPI！！！");
        } else if(currentTask == null || currentTask.progress != 200) {
            return;
        } else {
            Params params = new Params();
            params.put("node_json", PostJsonBuilder.buildNodesJson(NodeListConverter.convertToNodes(getContext(), currentTask.nodes)));
            params.put("live_time", liveTime);
            String timeTag = null;
            // liveTime picks the title suffix. The values 0, 3 and 10 each have a fixed literal;
            // any other value appends its number, so 7 appends "7".
            switch (liveTime) {
                case 0:
                    timeTag = "";
                    break;
                case 3:
                    timeTag = "";
                    break;
                case 10:
                    timeTag = "";
                    break;
                default:
                    timeTag = liveTime + "";
                    break;
            }
            socialApi.setTitle("我发了一段只属于我们的记忆，我希望你记住" + timeTag);
            socialApi.setTargetUrl(UserStore.getNickName() + " 给你分享了一段记忆");

            // Platforms 1, 2 and 4 always end up with some image. For liveTime 0 a preview from
            // the nodes' photos is tried first, then the user's avatar URL, then the bundled logo;
            // for any other liveTime the preview is skipped. Platform 3 uses only the preview and
            // otherwise clears the image.
            switch (platform) {
                case 1:
                case 2:
                case 4:
                    if(liveTime == 0) {
                        if(!attachPreviewImage(socialApi)) {
                            if(!StringUtil.isBlank(UserStore.getAvatar())) {
                                socialApi.setImageUrl(UserStore.getAvatar());
                            } else {
                                socialApi.setImageResId(R.drawable.withmelogo);
                            }
                        }
                    } else {
                        if(!StringUtil.isBlank(UserStore.getAvatar())) {
                            socialApi.setImageUrl(UserStore.getAvatar());
                        } else {
                            socialApi.setImageResId(R.drawable.withmelogo);
                        }
                    }
                    break;
                case 3:
                    if(liveTime == 0) {
                        if(!attachPreviewImage(socialApi)) {
                            socialApi.clearImage();
                        }
                    } else {
                        socialApi.clearImage();
                    }
                    break;
            }

            // The share text comes from the server. Only after THIRD_SHARE succeeds is the
            // response's data field set as text and the share started; a failed request shows its
            // message and shares nothing.
            HTTP_REQUEST.THIRD_SHARE.execute(params, new EmptyHttpCallback() {
                @Override
                public void onSuccess(JSONObject responseData) {
                    socialApi.setText(new JsonObjectWrapper(responseData).getString("data"));
                    switch (platform) {
                        case 1:
                            socialApi.shareWithoutMedia(SHARE_MEDIA.WEIXIN, listener);
                            break;
                        case 2:
                            socialApi.shareWithoutMedia(SHARE_MEDIA.WEIXIN_CIRCLE, listener);
                            break;
                        case 3:
                            socialApi.shareWithoutMedia(SHARE_MEDIA.WEIBO, listener);
                            break;
                        case 4:
                            socialApi.shareWithoutMedia(SHARE_MEDIA.QQ, listener);
                            break;
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    ToastUtil.showText(message);
                    switch (platform) {
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Walks the nodes in order and stops at the first one whose first stored photo yields an
     * image. It returns true once the helper has a bitmap or a URL. A node without a server nodeId
     * is looked up by native_id, otherwise by nodeId; either way, photos are listed by the cached
     * node's native_id.
     */
    private boolean attachPreviewImage(ShareHelper api) {
        boolean success = false;
        for (int i = 0; i < currentTask.nodes.size(); i++) {
            List<Photo> localPhotos = null;
            if (StringUtil.isBlank(currentTask.nodes.get(i).nodeId)) {
                //节点未上传
                Node dbNode = NodeCache.getInstance(getContext()).findByNativeId(currentTask.nodes.get(i).native_id);
                if (dbNode != null) {
                    localPhotos = NodePhotoDbHelper.getInstance(getContext()).listPhotosByNodeId(dbNode.getNative_id());
                }
            } else {
                Node dbNode = NodeCache.getInstance(getContext()).findByNodeId(currentTask.nodes.get(i).nodeId);
                if (dbNode != null) {
                    localPhotos = NodePhotoDbHelper.getInstance(getContext()).listPhotosByNodeId(dbNode.getNative_id());
                }
            }
            if (localPhotos != null && localPhotos.size() > 0) {
                // Only the first photo of each node is tried. A local file that is missing or
                // fails to decode falls through to the remote address, which gets the SIZE_SSS
                // suffix appended.
                Photo photo = localPhotos.get(0);
                if (FileCache.fileExists(photo.getSource_addr())) {
                    //图片存在本地
                    Bitmap bitmap = BitmapCacheLoader.getInstance().loadBitmap(photo.getSource_addr(), ImageSize.SIZE_SSS);
                    if (bitmap != null) {
                        api.setImageBitmap(bitmap);
                        success = true;
                        break;
                    }
                }

                //未获取到本地缓存图片
                if (!StringUtil.isBlank(photo.getPhoto_addr())) {
                    api.setImageUrl(photo.getPhoto_addr() + ImageSize.SIZE_SSS);
                    success = true;
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Drops queued tasks and releases the share helper. currentTask is left unchanged.
     */
    public void clearQueue() {
        pendingTasks.clear();
        UploadController.setManualOverride(false);
        if(socialApi != null) {
            socialApi.release();
        }
    }
}
