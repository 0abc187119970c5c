/*
 * Supplies the detail pager with one fragment per page descriptor, building each fragment from the
 * descriptor's type and data. A position-keyed map tracks the fragment currently attached at each
 * position, so the activity can look up the visible page. Entries are released when the pager
 * destroys an item or when the adapter is cleared. Because every fragment is reported as changed,
 * each notifyDataSetChanged makes the pager rebuild all pages from the current list.
 */
package com.norvilia.withme.module.detailFix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.detailFix.adapter.AlbumBao;
import com.norvilia.withme.module.detailFix.adapter.BaseBao;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.detailFix.details.AlbumsDetailFragment;
import com.norvilia.withme.module.detailFix.details.BaseDetailFragment;
import com.norvilia.withme.module.detailFix.details.GroupMsgDetailFragment;
import com.norvilia.withme.module.detailFix.details.NodeDetailFragment;
import com.norvilia.withme.module.detailFix.details.NodeMsgDetailFragment;
import com.norvilia.withme.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FixDetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The map is keyed by pager position, not by page identity, so after a removal the entries
     * describe whatever page now sits at each index.
     */
    private HashMap<Integer,BaseDetailFragment> fragmentCache = new HashMap<>();
    private List<PageType> pages = new ArrayList<>();

    public FixDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    /**
     * The list is kept by reference rather than copied, so removeItem and clear change the
     * caller's list. Null is allowed, and getCount then reports 0.
     */
    public void setPages(List<PageType> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    /**
     * The page is matched by comparing sign() values. Each page's data must therefore be a
     * BaseBao. Only the first match is removed.
     */
    public void removeItem(BaseBao bao) {
        if (pages == null || bao == null) return;
        String pageKey = bao.sign();
        for (int i = 0; i < pages.size(); i++) {
            if (pageKey.equals(((BaseBao) pages.get(i).data).sign())) {
                pages.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view of the fragment cached at this position is released and its entry dropped
        // before the superclass saves and removes the fragment.
        if(fragmentCache.get(position)!=null) {
            ViewUtil.releaseView(fragmentCache.get(position).getView());
            fragmentCache.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment it restored from saved state instead of calling
        // getItem. Either way, the returned fragment replaces whatever was cached for the
        // position, and the view of the old entry is released.
        BaseDetailFragment fragment = (BaseDetailFragment) super.instantiateItem(container, position);
        if(fragmentCache.get(position)!=null) {
            ViewUtil.releaseView(fragmentCache.get(position).getView());
            fragmentCache.remove(position);
        }
        fragmentCache.put(position,fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public BaseDetailFragment createFragment(int position) {
        // An already cached fragment is returned as it is. Otherwise the descriptor type selects
        // the fragment: 0 gives a node detail, 1 a node message detail, 2 an album detail and 3 a
        // group message detail. Each gets its data as the "detail_bao" argument. Any other type
        // caches nothing, so null is returned.
        if(fragmentCache.get(position)==null) {
            PageType pageType = pages.get(position);
            switch (pageType.type) {
                case 0:
                    NodeBao nNodeBao = (NodeBao) pageType.data;
                    Bundle nNodeBaoBundle = new Bundle();
                    nNodeBaoBundle.putSerializable("detail_bao", nNodeBao);
                    NodeDetailFragment nodeDetailFragment = new NodeDetailFragment();
                    nodeDetailFragment.setArguments(nNodeBaoBundle);
                    fragmentCache.put(position,nodeDetailFragment);
                    break;
                case 1:
                    NodeBao nodeBao = (NodeBao) pageType.data;
                    Bundle nodeBaoBundle = new Bundle();
                    nodeBaoBundle.putSerializable("detail_bao", nodeBao);
                    NodeMsgDetailFragment nodeMsgDetailFragment = new NodeMsgDetailFragment();
                    nodeMsgDetailFragment.setArguments(nodeBaoBundle);
                    fragmentCache.put(position,nodeMsgDetailFragment);
                    break;
                case 2:
                    AlbumBao albumBao = (AlbumBao) pageType.data;
                    Bundle albumBaoBundle = new Bundle();
                    albumBaoBundle.putSerializable("detail_bao", albumBao);
                    AlbumsDetailFragment fragment = new AlbumsDetailFragment();
                    fragment.setArguments(albumBaoBundle);
                    fragmentCache.put(position,fragment);
                    break;
                case 3:
                    NodeBao groupNodeBao = (NodeBao) pageType.data;
                    Bundle groupNodeBaoBundle = new Bundle();
                    groupNodeBaoBundle.putSerializable("detail_bao", groupNodeBao);
                    GroupMsgDetailFragment groupMsgDetailFragment = new GroupMsgDetailFragment();
                    groupMsgDetailFragment.setArguments(groupNodeBaoBundle);
                    fragmentCache.put(position,groupMsgDetailFragment);
                    break;
            }
        }
        return fragmentCache.get(position);
    }

    public BaseDetailFragment getCachedFragment(int position)
    {
        return fragmentCache.get(position);
    }

    /**
     * POSITION_NONE marks every existing fragment as stale. After removeItem shifts the list, each
     * position is therefore rebuilt with its new page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    /**
     * Views are released before the map is emptied. The page list is emptied as well, which is the
     * same list passed to setPages.
     */
    public void clear() {
        Iterator<BaseDetailFragment> itor = fragmentCache.values().iterator();
        while (itor.hasNext()){
            BaseDetailFragment result = itor.next();
            ViewUtil.releaseView(result.getView());
        }
        fragmentCache.clear();
        pages.clear();
    }

}
