package com.norvilia.withme.module.telchat.superlist;

/**
 * 话唠的（本周）排序界面
 */

public class WeekListFragment extends BaseSuperListFragment {

    /**
     * Sort value 1 is sent as "sort" for the weekly list; the newcomer list sends 2.
     */
    @Override
    public int getSort() {
        return 1;
    }
}
