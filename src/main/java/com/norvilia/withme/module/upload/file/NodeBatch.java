/*
 * Collects NodeFile uploads so each attached node reports progress and completion to the subclass.
 */
package com.norvilia.withme.module.upload.file;

import java.util.List;

public abstract class NodeBatch {

    private List<NodeFile> nodes = null;

    /**
     * Detaches old nodes first, so each reports only to its latest batch; null attaches nothing.
     */
    public void setNodes(List<NodeFile> inNodes) {
        if(nodes != null && nodes.size() > 0){
            for (NodeFile node : nodes) {
                node.setBatch(null);
            }
        }

        nodes = inNodes;

        if(nodes != null && nodes.size() > 0){
            for (NodeFile node : nodes) {
                node.setBatch(this);
            }
        }
    }


    public abstract void onProgress();

    public abstract void onComplete(String key);
}
