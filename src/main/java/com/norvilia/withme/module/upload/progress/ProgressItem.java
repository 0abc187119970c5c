/*
 * Holds one upload's done flag under a key; setDone stores the flag and, once attachGroup has
 * linked a group, asks that group to recount.
 */
package com.norvilia.withme.module.upload.progress;

public class ProgressItem {

    public boolean done;
    public String key;
    private ProgressGroup group;

    public ProgressItem(String key, boolean done) {
        this.key = key;
        this.done = done;
    }

    void attachGroup(ProgressGroup group){
        this.group = group;
    }

    public final void setDone(boolean done){
        this.done = done;
        if(group != null){
            group.onItemChanged();
        }
    }
}
