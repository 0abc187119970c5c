/*
 * Turns the done flags of a list of ProgressItem objects into a percentage and done, remaining and
 * total counts for a subclass. attachItems links each item to this group and registers it with
 * ProgressManager under the group key. A status change that reaches an item through setDone calls
 * onItemChanged, which recounts the whole list.
 */
package com.norvilia.withme.module.upload.progress;

import java.util.List;

public abstract class ProgressGroup {

    private int groupId;
    private List<ProgressItem> items;

    public void attachItems(int key, List<ProgressItem> items) {
        // Runs before the new key is stored, so the previous groupId is unregistered and the
        // previous list emptied; with a null or empty list nothing is attached afterwards.
        reset();
        this.groupId = key;
        this.items = items;
        if(this.items != null && this.items.size() > 0){
            for(int i = 0; i < this.items.size(); i++){
                ProgressItem  item = this.items.get(i);
                if(item != null){
                    item.attachGroup(this);
                    ProgressManager.putGroupListener(key,item.key,item);
                }
            }
        }
    }

    public synchronized void reset(){
        if(this.items != null && this.items.size() > 0){
            this.items.clear();
            this.items = null;
        }
        ProgressManager.removeGroupListener(this.groupId);
    }

    public void onItemChanged(){
        updateProgress();
    }

    /**
     * Null entries count toward the total but never as done, so 3 done among 7 entries gives
     * onCounts 3, 4, 7; a null or empty list reports nothing.
     */
    public final void  updateProgress(){
        if(items != null && items.size() > 0) {
            int size = 0;
            for(int i = 0; i < items.size(); i++){
                ProgressItem item = items.get(i);
                if(item != null){
                    size += item.done?1:0;
                }
            }
            // Integer percentage of done items, for example 3 of 7 gives 300/7 = 42.
            onProgress(Math.min(size * 100 / items.size(),100));
            onCounts(size,items.size() - size,items.size());
        }
    }


    public abstract void onProgress(double progress);
    public abstract void onCounts(int doneCount,int remainingCount,int totalCount);

}
