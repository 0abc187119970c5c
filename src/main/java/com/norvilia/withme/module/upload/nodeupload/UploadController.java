/*
 * Starts node and item uploads after binding them to ProgressManager, and holds two static flags
 * that decide whether uploads are blocked. isUploadBlocked is true when auto upload is off, or,
 * for type 0, when the manual override is on. The setters resync nodes through checkService when a
 * change lifts the block, and clear the QiNiuManager queue while a block remains.
 */
package com.norvilia.withme.module.upload.nodeupload;

import android.content.Context;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.module.upload.file.ItemFile;
import com.norvilia.withme.module.upload.file.NodeFile;
import com.norvilia.withme.module.upload.progress.ProgressManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadController {

    /**
     * Set from outside; while it is null, lifting a block starts no node sync.
     */
    public static UploadCheckService checkService;

    private static boolean autoUpload = true;
    private static boolean manualOverride = false;

    public static void startUpload(Context context, String nodeNativeId, int source) {
        NodeFile nodeFile = new NodeFile(context, nodeNativeId, source);
        // Binding comes before start, so the manager already holds the node when it starts.
        ProgressManager.bindNode(nodeFile);
        nodeFile.start();
    }

    public static void startUploadWithLog(Context context, String nodeNativeId, int source, String tag) {
        startUpload(context, nodeNativeId, source);
        Logger.log("UploadController", tag + " ;uploadNode: [[" + nodeNativeId);
    }

    public static void uploadItems(List<ItemFile> items, ProgressManager.ItemBatchListener listener) {
        if (items != null && items.size() > 0) {
            ProgressManager.batchItems(items, listener);
            for (ItemFile item: items) {
                item.start();
            }
        } else {
            // A null or empty list completes at once as a success with an empty result list.
            if (listener != null) listener.onComplete(true, new ArrayList<>());
        }
    }

    public static void uploadTasks(List<NodeFile> nodeFiles, ProgressManager.NodeBatchListener listener) {
        if (nodeFiles == null) return;
        // Works on a copy, so later changes to the caller's list don't affect this batch.
        CopyOnWriteArrayList<NodeFile> files = new CopyOnWriteArrayList<>(nodeFiles);
        ProgressManager.batchNodes(files, listener);
        for (NodeFile nodeFile: files) {
            nodeFile.start();
        }
    }

    public static void setManualOverride(boolean override) {
        // Checks type 0, which either flag can block, so syncNodes runs only on a change from
        // blocked to unblocked. Example: with auto on and override true, setting it false goes
        // from blocked to unblocked and nodes sync.
        if (isUploadBlocked(0)) {
            manualOverride = override;
            if (!isUploadBlocked(0) && checkService != null) {
                checkService.syncNodes();
            }
        } else {
            manualOverride = override;
        }
        if (isUploadBlocked(0)) {
            QiNiuManager.getInstance().clearQueue();
        }
    }

    /**
     * Unlike setManualOverride, this sets the flag and clears the queue without checking for a
     * change or syncing.
     */
    public static void enableManualOverride() {
        manualOverride = true;
        QiNiuManager.getInstance().clearQueue();
    }

    public static void setAutoUpload(boolean enable) {
        if (isUploadBlocked(0)) {
            autoUpload = enable;
            if (!isUploadBlocked(0) && checkService != null) {
                checkService.syncNodes();
            }
        } else {
            autoUpload = enable;
        }
        if (isUploadBlocked(0)) {
            QiNiuManager.getInstance().clearQueue();
        }
    }

    // 类型0还受手动开关控制
    public static boolean isUploadBlocked(int type) {
        // Example: with autoUpload true and manualOverride true, type 0 is blocked but type 1 is
        // not.
        return !autoUpload || (type == 0 && manualOverride);
    }
}
