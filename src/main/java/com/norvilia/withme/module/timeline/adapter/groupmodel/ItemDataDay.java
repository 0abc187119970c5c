/*
 * Groups one day's entries under that day's label; isEmpty treats a null list the same as an empty
 * one, so callers need not null-check itemDataList.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.norvilia.withme.model.GsonBean;

import java.util.List;

/**
 * 一天的数据
 */

public class ItemDataDay extends GsonBean {
    public String day;
    public List<ItemData> itemDataList;

    public ItemDataDay(String day, List<ItemData> itemDataList) {
        this.day = day;
        this.itemDataList = itemDataList;
    }

    public boolean isEmpty() {
        return itemDataList == null || itemDataList.size() == 0;
    }
}
