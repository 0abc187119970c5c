/*
 * Shows group members with an avatar, name, host mark and the time each one entered, using
 * BaseListAdapter's split between preparing and binding views. needsAsyncPrepare captures the item
 * list that getCount and the other callbacks index. computeTag fills the member-dependent parts
 * and returns the tag that isViewUpToDate compares through isTagMatching. bindView fills in the
 * entry time and the divider.
 */
package com.norvilia.withme.module.timeline.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;
import com.dalriria.util.ResourceUtils;

import java.util.List;

public class GroupMemberAdapter extends BaseListAdapter<GroupMember> {

    List<GroupMember> members;
    LayoutInflater inflater;

    public GroupMemberAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the list passed in, without copying it, and always asks for the
     * asynchronous prepare path.
     */
    @Override
    public boolean needsAsyncPrepare(List<GroupMember> items) {
        members = items;
        return true;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_group_member_list_item, parent, false);
        MemberViewHolder holder = new MemberViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public boolean isViewUpToDate(int position, View currentView) {
        GroupMember groupMember = members.get(position);
        return isTagMatching(groupMember, currentView);
    }

    /**
     * Binds the avatar, name, host mark and click handler, then returns String.valueOf(member) as
     * the view's tag.
     */
    @Override
    public String computeTag(int position, View view) {
        final GroupMember member = members.get(position);
        MemberViewHolder holder = (MemberViewHolder) view.getTag();
        //显示图片
        if (!StringUtil.isBlank(member.getPhoto())) {
            ImageLoadManager.getInstance().display(holder.icon, ImageSize.SIZE_SSS, member.getPhoto(), R.drawable.ic_default_icon);
        } else {
            holder.icon.setText(member.getShowName());
        }
        holder.nameText.setText(member.getShowName());
        //显示圈主标记
        if (member.getRole().intValue() == 10) {
            holder.nameText.setCompoundDrawableRes(0, 0, R.drawable.ic_group_host, 0);
        } else {
            holder.nameText.setCompoundDrawableRes(0, 0, 0, 0);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity for this cast to succeed.
                PersonCardActivity.start((Activity) getContext(), member.getMemberUid());
            }
        });
        return String.valueOf(member);
    }

    @Override
    public void bindView(int position, View currentView) {
        GroupMember member = members.get(position);
        MemberViewHolder holder = (MemberViewHolder) currentView.getTag();
        //显示进入时间
        String date = DateUtils.formatDateTime(member.getRefreshEnterTime());
        String eventDate = date.substring(0, 10);
        String todayDateStr = DateUtils.formatDateTime(System.currentTimeMillis()).substring(0, 10);
        // Yesterday is found by subtracting 86,400,000 ms (24 hours) from now and comparing the
        // day strings.
        String yesterdayDateStr = DateUtils.formatDateTime(System.currentTimeMillis() - 1000 * 60 * 60 * 24).substring(0, 10);
        StringBuilder builderTime = new StringBuilder();
        builderTime.append("");
        if (eventDate.equals(todayDateStr)) {
            builderTime.append(" " + ResourceUtils.getString(R.string.today));
        } else if (eventDate.equals(yesterdayDateStr)) {
            builderTime.append(" " + ResourceUtils.getString(R.string.yesterday));
        } else {
            builderTime.append(" ").append(eventDate);
        }
        builderTime.append(" ").append(date.substring(11, 16));
        holder.timeText.setText(builderTime.toString());
        //显示分割线
        holder.underline.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Child views of one member row, stored as the view's tag in createView.
     */
    static class MemberViewHolder {

        CircleTextImageView icon;
        WMTextView nameText;
        TextView timeText;
        View underline;

        public MemberViewHolder(View itemView) {
            icon = (CircleTextImageView) itemView.findViewById(R.id.member_icon);
            nameText = (WMTextView) itemView.findViewById(R.id.member_name);
            timeText = (TextView) itemView.findViewById(R.id.member_time);
            underline = itemView.findViewById(R.id.member_underline);
        }
    }
}
