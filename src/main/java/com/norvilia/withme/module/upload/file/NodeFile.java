/*
 * Uploads every file of one cached node, then the node record. The constructor builds ItemFiles
 * from the node's photos and becomes their batch, so item reports arrive at onProgress and
 * onComplete. These aggregate size-weighted progress and success and failure counts. Once every
 * item has a result, finish reports failure or sends the node through
 * NodeRequestHelper.uploadNode. Outcomes go to up to three listeners, then to an optional
 * NodeBatch; the aggregating methods are synchronized on this object, so reports from different
 * threads are handled one at a time.
 */
package com.norvilia.withme.module.upload.file;

import android.content.Context;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.upload.nodeupload.NodeRequestHelper;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.uikit.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeFile extends ItemBatch {

    private String nodeId;
    private Context context;

    /**
     * Filled once by createItems, which always returns a list, possibly empty.
     */
    private List<ItemFile> itemFiles = null;

    public NodeFile(Context context, String nodeId, int mode) {
        this.nodeId = nodeId;
        this.context = context.getApplicationContext();

        itemFiles = createItems(context, NodeCache.getInstance(context).findModelByNativeId(nodeId), mode);

        setItems(itemFiles);
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getState() {
        return state;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Maps each original photo by type: 1 gives a PhotoItemFile with the given mode; 2 gives a
     * VideoItemFile and a PhotoItemFile with their default mode 1; 3 gives a LivePhotoItemFile;
     * other types give nothing.
     */
    public static List<ItemFile> createItems(Context context, WMNode node, int mode) {
        CopyOnWriteArrayList<ItemFile> list = new CopyOnWriteArrayList<ItemFile>();
        if (node != null && node.getOriPhotos() != null) {
            for (Photo photo : new CopyOnWriteArrayList<Photo>(node.getOriPhotos())) {
                if (1 == photo.getType().intValue()) {
                    list.add(new PhotoItemFile(context, photo.getNative_id(), mode));
                } else if (2 == photo.getType().intValue()) {
                    list.add(new VideoItemFile(context, photo.getNative_id()));
                    list.add(new PhotoItemFile(context, photo.getNative_id()));
                } else if (3 == photo.getType().intValue()) {
                    list.add(new LivePhotoItemFile(context, photo.getNative_id()));
                }
            }
        }
        return list;
    }

    private NodeBatch batch;

    public void setBatch(NodeBatch batch) {
        this.batch = batch;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Never below 1, so callers can divide by it; the shown item types each count 1, so three
     * items give 3.
     */
    public long getTotalSize(){
        int count = itemFiles == null ? 0 : itemFiles.size();
        long totalSize = 0;
        for (int i = 0; i < count; i++) {
            ItemFile item = itemFiles.get(i);
            totalSize += item.getSize();
        }
        return Math.max(1, totalSize);
    }

    private double progress;

    // 0 = in progress, 1 = success, -1 = failure
    public int state = 0;

    /**
     * The node counts as uploaded when the cache holds it with a non-blank node_id.
     */
    public boolean exists(){
        Node nd = NodeCache.getInstance(getContext()).findByNativeId(nodeId);
        if(nd != null && !StringUtil.isBlank(nd.getNode_id())){
            return true;
        }
        return false;
    }

    public void start(){

        // An existing node is reported done at once with every item counted a success, and no file
        // is uploaded.
        if(exists()){
            progress = 1;
            state = 1;

            int count = itemFiles == null ? 0 :  itemFiles.size();

            if(countListener != null){
                countListener.onCount(count , 0 , count);
            }

            if(stateListener!= null) {
                stateListener.onFinish(true);
            }

            if(batch != null) {
                batch.onComplete(nodeId);
            }

            return;
        }else{
            if(stateListener!= null) {
                stateListener.onNotFound();
            }
        }

        // With no items, finish(0, 0) finds success equal to total and uploads the node directly.
        if(itemFiles.isEmpty()){
            finish(0 , 0);
            return;
        }

        // An item may report completion from inside its own start, so onComplete can run before
        // this loop ends.
        for (ItemFile item : itemFiles) {
            item.start();
        }
    }

    public List<ItemFile> getItems() {
        return itemFiles;
    }

    public interface  NodeProgressListener{
        public void onProgress(double progress);
    }
    public interface  NodeCountListener{
        public void onCount(int successCount , int failCount,int total);
    }
    public interface  NodeStateListener{
        public void onNotFound();
        public void onStart();
        public void onProgressTick();
        public void onFinish(boolean isSuccess);
    }

    private NodeProgressListener progressListener;
    private NodeCountListener countListener;
    private NodeStateListener stateListener;

    /**
     * Progress is computed only when a progress listener is set; otherwise it stays unchanged
     * while the tick and batch still fire.
     */
    @Override
    public synchronized void onProgress() {
        if(progressListener != null) {

            double originProgress = 0;
            double originAll = 0;

            for (ItemFile item : itemFiles) {
                originProgress += item.getProgress() * item.getSize();
                originAll += item.getSize();
            }


            // Example: items at 1, 0.5 and 0, each of size 1, give 1.5 / 3 = 0.5, reported as 50;
            // a zero total size counts as complete.
            double newProgress = originAll == 0 ? 1 : 1 * originProgress / originAll;

            // A lower value returns early, so neither the tick nor the batch hears of it.
            if (newProgress < progress) {
                return;
            }

            progress = newProgress;

            progressListener.onProgress(progress * 100);

            Logger.log("NodeFile", "onProgress:  progress="+originProgress+"  ;all="+originAll);
        }
        if(stateListener!= null){
            stateListener.onProgressTick();
        }
        if(batch != null){
            batch.onProgress();
        }
    }

    /**
     * Items still at result 0 keep the node waiting. Example: total 3 with 2 successes and 1
     * failure reaches finish(2, 3); 1 success and 0 failures only reports counts.
     */
    @Override
    public synchronized void onComplete(String key) {
        int total = itemFiles.size();

        int fail = 0;
        int success = 0;

        for (ItemFile item3 : itemFiles) {
            if(item3.getResult() == 1){
                success++;
            }
            if(item3.getResult() == -1){
                fail++;
            }
        }

        Logger.log("NodeFile"  , "onComplete: key="+key+";success="+success+"  ;failure="+fail);

        if((success+fail) == total){
            finish(success , total);
        }else{
            if(countListener != null){
                countListener.onCount(success , fail , total);
            }
        }

    }

    /**
     * Reports final progress and counts, then marks the node failed or, when every item succeeded,
     * uploads the node record.
     */
    public synchronized void finish(int success , int total){
        if(getContext() == null){
            return;
        }

        // Runs first so listeners see the last progress before the final counts.
        onProgress();

        if(countListener != null){
            countListener.onCount(success , total-success , total);
        }

        // finish(2, 3) ends here with onCount(2, 1, 3), state -1 and onFinish(false).
        if(success != total){
            state = -1;

            if(stateListener!= null) {
                stateListener.onFinish(false);
            }

            if(batch != null) {
                batch.onComplete(nodeId);
            }
        }else{
            // The model is reloaded from the cache; state only changes once onResult arrives.
            NodeRequestHelper.uploadNode(NodeCache.getInstance(getContext()).findModelByNativeId(nodeId), new NodeRequestHelper.NodeUploadCallback() {
                @Override
                public void onStarted() {
                    if (stateListener != null) {
                        stateListener.onStart();
                    }
                    Logger.log("NodeFile" , "onStartRequest");
                }

                @Override
                public void onResult(int status, String msg) {
                    // Status 1 is success; any other status sets -1.
                    state = status == 1 ? 1 : -1;

                    if (stateListener != null) {
                        stateListener.onFinish(status == 1);
                    }

                    if (batch != null) {
                        batch.onComplete(nodeId);
                    }

                    Logger.log("NodeFile" , "onComplete: status=" + status + " ;msg=" + msg);
                }
            });
        }
    }


    public void setProgressListener(NodeProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCountListener(NodeCountListener countListener) {
        this.countListener = countListener;
    }

    public void setStateListener(NodeStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
