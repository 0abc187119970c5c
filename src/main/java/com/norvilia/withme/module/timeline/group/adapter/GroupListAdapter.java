package com.norvilia.withme.module.timeline.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.timeline.group.GroupTimelineActivity;
import com.norvilia.withme.module.timeline.group.adapter.model.GroupType;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.ShaderImageView;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Group list with a single view type. Binding is driven by tags: computeTag binds the row and
 * returns type.toString(), and isViewUpToDate compares against it to skip rebinding.
 */
public class GroupListAdapter extends BaseListAdapter<GroupType> {
    public static String TAG = GroupListAdapter.class.getSimpleName();

    private List<Integer> unReadPositions;
    private List<GroupType> groupTypes;
    private RefreshLoadListView listView;

    private int selectIndex = 0;
    private LayoutInflater inflater;

    public GroupListAdapter(Context context, RefreshLoadListView listView) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.unReadPositions = new ArrayList<>(1);
        this.listView = listView;
    }

    /**
     * Keeps the list that was passed in rather than copying it, so release() also empties the
     * caller's list. Always asks for the async prepare.
     */
    @Override
    public boolean needsAsyncPrepare(List<GroupType> groupTypes) {
        this.groupTypes = groupTypes;
        return true;
    }


    /**
     * Rebuilds the unread row positions and returns the total unread count. For example, counts 0,
     * 3 and 120 give positions [1, 2] and a result of 123. selectIndex is not reset here.
     */
    public int countUnread() {
        int count = 0;
        if (groupTypes != null) {
            unReadPositions.clear();
            for (int i = 0; i < groupTypes.size(); i++) {
                GroupType type = groupTypes.get(i);
                if (type.unReadCount > 0) {
                    unReadPositions.add(i);
                    count += type.unReadCount;
                }
            }
        }
        return count;
    }


    @Override
    public int getCount() {
        return groupTypes == null ? 0 : groupTypes.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_group_list_v2, parent, false);
        v.setTag(new ViewHolder(v));
        return v;
    }

    /**
     * Refreshes the group at this position from the context. Out-of-range positions are ignored.
     */
    @Override
    public void disableBindTracking(int position) {
        if (groupTypes != null && position < groupTypes.size()) {
            groupTypes.get(position).update(getContext());
        }
    }

    /**
     * There is no bounds check, so position must be valid for groupTypes.
     */
    @Override
    public boolean isViewUpToDate(int position, View v) {
        GroupType type = groupTypes.get(position);
        return isTagMatching(type, v);
    }

    /**
     * The tag is type.toString(), so any field shown in the row must appear in toString. Otherwise
     * a change will not trigger a rebind.
     */
    @Override
    public String computeTag(int position, View v) {
        GroupType type = groupTypes.get(position);
        bindViewHolder(v, (ViewHolder) v.getTag(), type);
        return type.toString();
    }


    @Override
    public void bindView(int position, View view) {
        final View frontLayout = view.findViewById(R.id.front_layout);
        // A new listener is created on every bind with the position captured. The click re-checks
        // the bounds, so a list that has since shrunk is ignored.
        frontLayout.setOnClickListener(new ItemClickListener(position));
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            GroupType type = null;
            if (groupTypes != null && position < groupTypes.size()) {
                type = groupTypes.get(position);
            }
            if (type != null) {
                GroupTimelineActivity.start(getContext(), type.groupId);
            }
        }
    }


    private void bindViewHolder(View view, ViewHolder viewHolder, GroupType type) {
        viewHolder.groupName.setText(StringUtil.isBlank(type.groupName) ? ResourceUtils.getString(R.string.default_group_name) : type.groupName);
        viewHolder.meCareCount.setText(String.valueOf(type.meCaseCount));
        viewHolder.youCareCount.setText(String.valueOf(type.youCaseCount));

        if (!StringUtil.isBlank(type.contentPrev)) {
            view.findViewById(R.id.prev_layout).setVisibility(View.VISIBLE);
            viewHolder.groupNewMsgPrev.setText(StringUtil.trimOrEmpty(type.contentPrev));
            // The nickname text is used only when there is no avatar URL and the nickname is not
            // blank. Otherwise the image is loaded with the default icon as fallback.
            if (StringUtil.isBlank(type.avatarPrev) && !StringUtil.isBlank(type.avatarNickPrev)) {
                viewHolder.groupNewMsgAvatar.setText(type.avatarNickPrev);
            } else {
                ImageLoadManager.getInstance().display(viewHolder.groupNewMsgAvatar, ImageSize.SIZE_SSS, type.avatarPrev,
                        R.drawable.ic_default_icon);
            }
        } else {
            // Clearing these fields keeps a recycled row from showing another group's preview.
            view.findViewById(R.id.prev_layout).setVisibility(View.GONE);
            viewHolder.groupNewMsgPrev.setText("");
            viewHolder.groupNewMsgAvatar.setImageResource(R.drawable.ic_default_icon);
        }

        ImageLoadManager.getInstance().display(viewHolder.groupBackground, ImageSize.SIZE_L, type.groupBackground,
                R.drawable.withme_friend_bg1);
        setUnReadBadge(viewHolder.unreadMsg, type.unReadCount);
    }

    private void setUnReadBadge(TextView unReadMsg, int unReadCount) {
        if (null == unReadMsg) return;
        if (unReadCount <= 0) {
            unReadMsg.setVisibility(View.GONE);
            unReadMsg.setText("");
        } else {
            unReadMsg.setVisibility(View.VISIBLE);
            // The badge caps at "99+": 99 shows "99" and 100 shows "99+".
            unReadMsg.setText(unReadCount < 100 ? String.valueOf(unReadCount) : "99+");
        }
    }

    private static class ViewHolder {
        WMTextView groupName;
        WMTextView meCareCount;
        WMTextView youCareCount;
        CircleTextImageView groupNewMsgAvatar;
        WMTextView groupNewMsgPrev;
        WMTextView unreadMsg;
        ShaderImageView groupBackground;

        ViewHolder(View view) {
            groupName = (WMTextView) view.findViewById(R.id.group_name);
            meCareCount = (WMTextView) view.findViewById(R.id.me_care_count);
            youCareCount = (WMTextView) view.findViewById(R.id.you_care_count);
            groupNewMsgAvatar = (CircleTextImageView) view.findViewById(R.id.group_new_msg_avatar);
            groupNewMsgPrev = (WMTextView) view.findViewById(R.id.group_new_msg_prev);
            unreadMsg = (WMTextView) view.findViewById(R.id.unread_msg);
            groupBackground = (ShaderImageView) view.findViewById(R.id.group_background);
        }
    }


    /**
     * Cycles through the unread rows in order. The header count is added because setSelection
     * counts header rows. For example, positions [1, 4] with one header select 2, then 5, then 2
     * again. With no unread rows nothing happens.
     */
    public void scrollToNextUnread() {
        if (unReadPositions != null) {
            if (selectIndex < unReadPositions.size()) {
                int position = unReadPositions.get(selectIndex);
                listView.setSelection(position + listView.getHeaderViewsCount());
                selectIndex = (selectIndex + 1) % unReadPositions.size();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        this.listView = null;
        this.inflater = null;
        if (groupTypes != null) groupTypes.clear();
    }
}
