/*
 * A titled entry that adds one rule to ItemData's checks: the title must not be blank, and this is
 * checked before the day and user rules.
 */
package com.norvilia.withme.module.timeline.adapter.groupmodel;

import com.norvilia.withme.utils.StringUtil;

/**
 * 标题数据
 */

public class TitleData extends ItemData {
    public String title;
    /**
     * Uses the read-by-default constructor and places no restriction on type.
     */
    public TitleData(int type) {
        super(type);
    }

    @Override
    public boolean checkArgs() {
        if (StringUtil.isBlank(title)) {
            log("title不能为空");
            return false;
        }
        return super.checkArgs();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return super.toString() + "TitleData{" +
                "title='" + title + '\'' +
                '}';
    }
}
