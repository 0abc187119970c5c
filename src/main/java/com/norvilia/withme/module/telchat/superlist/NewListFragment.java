/*
 * Fixes the sort value sent with each angel-list request at 2.
 */
package com.norvilia.withme.module.telchat.superlist;

/**
 * 话唠的（新人）排序界面
 */

public class NewListFragment extends BaseSuperListFragment {

    @Override
    public int getSort() {
        return 2;
    }
}
