/*
 * Collects ItemFile uploads so each attached item reports progress and completion to the subclass.
 */
package com.norvilia.withme.module.upload.file;

import java.util.List;

public abstract class ItemBatch {

    private List<ItemFile> items = null;

    /**
     * Detaches old items first, so each reports only to its latest batch; null attaches nothing.
     */
    public void setItems(List<ItemFile> inItems) {
        if(items != null && items.size() > 0){
            for (ItemFile item : items) {
                item.setBatch(null);
            }
        }

        items = inItems;

        if(items != null && items.size() > 0){
            for (ItemFile item : items) {
                item.setBatch(this);
            }
        }
    }

    public abstract void onProgress();

    public abstract void onComplete(String key);

}
