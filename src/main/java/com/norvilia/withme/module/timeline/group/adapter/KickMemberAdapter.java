/*
 * Lists group members who can be removed, each with a kick button, using BaseListAdapter's prepare
 * and bind steps. computeTag draws the avatar, name and button state and returns the tag that
 * isViewUpToDate checks. bindView attaches a listener that holds the row's position. A confirmed
 * kick calls GroupActions.kickMember; on success the row is removed, an ACTION_UPDATE_GROUP
 * broadcast is sent, and the screen closes once no members remain.
 */
package com.norvilia.withme.module.timeline.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.timeline.group.helper.GroupActions;
import com.norvilia.withme.module.timeline.group.adapter.model.GroupKickType;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class KickMemberAdapter extends BaseListAdapter<GroupKickType> {
    public static String TAG = KickMemberAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private ListView listView;
    private List<GroupKickType> members;

    public KickMemberAdapter(Context context, ListView listView) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    /**
     * Holds the caller's list itself, so release clearing it also empties that list.
     */
    @Override
    public boolean needsAsyncPrepare(List<GroupKickType> items) {
        members = items;
        return true;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public int getViewTypeCount() {
        // One layout serves every row.
        return 1;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_group_kick_member_list, parent, false);
        KickViewHolder holder = new KickViewHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * A view counts as current when isTagMatching finds its tag matches this member.
     */
    @Override
    public boolean isViewUpToDate(int position, View view) {
        return isTagMatching(members.get(position), view);
    }

    @Override
    public String computeTag(int position, View view) {
        GroupKickType type = members.get(position);
        KickViewHolder holder = (KickViewHolder) view.getTag();
        bindHolder(holder, type);
        return type.toString();
    }

    /**
     * Only the listener is set here, so the position it holds is renewed on every bind.
     */
    @Override
    public void bindView(int position, View view) {
        view.findViewById(R.id.kick).setOnClickListener(new KickClickListener(position));
    }

    /**
     * With no photo, the name is drawn in the avatar. The button's enabled state comes from the
     * item's enable flag.
     */
    private void bindHolder(KickViewHolder holder, GroupKickType type) {
        if (StringUtil.isBlank(type.photo)) {
            holder.avatar.setText(type.name);
        } else {
            ImageLoadManager.getInstance().display(holder.avatar, ImageSize.SIZE_SSS, type.photo, R.drawable.ic_default_icon);
        }
        holder.nameText.setText(type.name);
        holder.kickButton.setEnabled(type.enable);
    }

    /**
     * Sets the flag on each item and redraws. Does nothing if no list has been prepared yet.
     */
    public void setAllEnabled(boolean enable) {
        if (members != null) {
            for (GroupKickType type : members) {
                type.enable = enable;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the member list after the base release, which leaves getCount at 0.
     */
    @Override
    public void release() {
        super.release();
        this.listView = null;
        this.inflater = null;
        if (members != null) {
            members.clear();
        }
    }

    /**
     * Looks up the member at click time, using the position captured at bind time.
     */
    class KickClickListener implements View.OnClickListener {
        private int position;
        public KickClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final GroupKickType type = members.get(position);
            // The context must be an Activity, because both the kick call and finish cast it.
            final MessageDialog dialog = new MessageDialog(getContext());
            dialog.setTitleRes(R.string.title_kick)
                    .setContentRes(R.string.content_kick)
                    .setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setSureButtonRes(R.string.delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            GroupActions.kickMember((Activity) getContext(), type.groupId, type.uid, new EmptyHttpCallback() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    ToastUtil.showRes(R.string.kick_success);
                                    // removeItemSilently comes from the base class; the emptiness
                                    // check below reads members after this call.
                                    removeItemSilently(type);
                                    getContext().sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                                    // When the last member has been kicked, the activity is
                                    // finished.
                                    if (members == null || members.size() == 0) {
                                        ((Activity) getContext()).finish();
                                    }
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Views of one row, kept as the row view's tag.
     */
    static class KickViewHolder {
        CircleTextImageView avatar;
        WMTextView nameText;
        WMTextView kickButton;

        KickViewHolder(View layout) {
            avatar = (CircleTextImageView) layout.findViewById(R.id.avatar);
            nameText = (WMTextView) layout.findViewById(R.id.name);
            kickButton = (WMTextView) layout.findViewById(R.id.kick);
        }
    }
}
