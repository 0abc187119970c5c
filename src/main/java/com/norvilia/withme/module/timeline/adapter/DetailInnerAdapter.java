/*
 * Pages through WMNode items with one TimeDetailFragment per node, inside a
 * FragmentStatePagerAdapter. Fragments that are currently instantiated are cached by position:
 * instantiateItem adds them, and destroyItem, removeNode and releaseFragments remove them, hiding
 * each one's keyboard on the way out. Because getItemPosition always answers POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages. setNodeInfo must be called before pages are created,
 * since its values are copied into each new fragment's arguments.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.timeline.TimeDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailInnerAdapter extends FragmentStatePagerAdapter {

    private List<WMNode> items;
    private int effectTime;
    private String nodeMsgId;
    /**
     * Maps a pager position to the fragment currently instantiated there.
     */
    private HashMap<Integer, TimeDetailFragment> fragments = new HashMap<Integer, TimeDetailFragment>();


    public DetailInnerAdapter(FragmentManager fm,ArrayList<WMNode> _items) {
        super(fm);
        items = _items;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.debug("DetailInnerAdapter",  "getItem " + position);
        // A cached fragment is reused; a position past the end of items yields null rather than
        // throwing.
        if (getFragment(position) != null) {
            return getFragment(position);
        } else if (position >= items.size()) {
            return null;
        } else {
            TimeDetailFragment detailView = new TimeDetailFragment();
            Bundle data = new Bundle();
            data.putString("node_native_id", items.get(position).native_id);
            // nodeMsgId is only put in the arguments once setNodeInfo has given it a value;
            // effectTime is 0 until then.
            if (nodeMsgId != null) data.putString("nodeMsgId", nodeMsgId);
            data.putInt("effectTime",effectTime);
            detailView.setArguments(data);
            return detailView;
        }
    }

    public void releaseFragments() {
        for (Map.Entry<Integer, TimeDetailFragment> entry : fragments.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().hideKeyboard();
            }
        }
        fragments.clear();
    }

    public void setNodeInfo(String __nodeMsgId, int _effectTime) {
        nodeMsgId = __nodeMsgId;
        effectTime = _effectTime;
    }

    public void appendNodes(List<WMNode> nodes) {
        if (nodes != null && nodes.size() > 0) {
            items.addAll(nodes);
            notifyDataSetChanged();
        }
    }

    public WMNode getNode(int index) {
        return items.get(index);
    }

    public void removeNode(int index) {
        items.remove(index);
        // Removing a node shifts every later position down (removing index 1 of 3 moves the old
        // index 2 to 1), so the position cache would be stale and is dropped.
        fragments.clear();
        notifyDataSetChanged();
    }

    public TimeDetailFragment getFragment(int index) {
        return fragments.get(index);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragments.get(position) != null) {
            fragments.get(position).hideKeyboard();
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on each data change, so
        // removed or shifted nodes never keep a stale fragment.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state; any older entry at
        // this position is replaced after hiding its keyboard.
        TimeDetailFragment fragment = (TimeDetailFragment) super.instantiateItem(container, position);
        if (fragments.get(position) != null) {
            fragments.get(position).hideKeyboard();
            fragments.remove(position);
        }
        fragments.put(position, fragment);
        return fragment;
    }
}
