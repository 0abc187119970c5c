/*
 * Binds a list of VoiceAngel entries to rows of the ranking list. setAngels stores the caller's
 * list and refreshes the view. getCount and getAngel treat a null list as empty and return null
 * for an index out of range. getView reuses rows through a holder kept in each row's tag. The
 * first three positions get a medal icon and later positions get a number. The call area starts a
 * voice call to the row's angel, and a click on the row opens its detail screen.
 */
package com.norvilia.withme.module.telchat.superlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.detail.AngelDetailActivity;
import com.norvilia.withme.module.telchat.model.VoiceAngel;

import java.util.List;

/**
 * 超级榜单
 */
public class AngelListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and passed to the voice call manager and the detail screen.
     */
    private BaseActivity activity;
    private List<VoiceAngel> angels;

    /**
     * Indexed by list position, so only positions 0 to 2 get an icon.
     */
    private int[] rankIcons = new int[]{
            R.drawable.ic_angel_no1,
            R.drawable.ic_angel_no2,
            R.drawable.ic_angel_no3
    };

    public AngelListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the list reference rather than a copy. The caller may append to it and call this again
     * to show the new rows.
     */
    public void setAngels(List<VoiceAngel> angels) {
        this.angels = angels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (angels == null) ? 0 : angels.size();
    }

    public VoiceAngel getAngel(int index) {
        return (angels == null || index < 0 || index >= angels.size()) ? null : angels.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getAngel(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids stay steady only while rows are appended and not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //初始化
        AngelViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its holder is stored in the
        // tag so reused rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_super_list_item, parent, false);
            holder = new AngelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AngelViewHolder) convertView.getTag();
        }
        // getView is only asked for positions below getCount, so this lookup finds an angel.
        final VoiceAngel angel = getAngel(position);
        //头像
        ImageLoadManager.getInstance().display(holder.avatar, ImageSize.SIZE_SSS, angel.getPhoto(), R.drawable.ic_default_icon);
        //排名图标
        if (position < rankIcons.length) {
            // For example, position 0 gets ic_angel_no1, while position 3 falls to the other
            // branch and shows the text "4".
            holder.rankIcon.setImageResource(rankIcons[position]);
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.angelNum.setVisibility(View.GONE);
        } else {
            // Both branches set both visibilities because a reused row may come from the other
            // case and would otherwise keep its old icon or number.
            holder.angelNum.setText(String.valueOf(position + 1));
            holder.rankIcon.setVisibility(View.GONE);
            holder.angelNum.setVisibility(View.VISIBLE);
        }
        //昵称
        holder.nickname.setText(angel.getNickName());
        //信息
        holder.message.setText("好评:" + angel.getGoodEvaluate() + " | 通话时长:" + angel.getOnlineTime() + "分钟");
        //语音Ta
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind sets a fresh listener holding this row's angel, so a reused row calls
                // the angel it now shows.
                VoiceCallManager.getInstance().callAngel(activity, angel);
            }
        });
        // CALL_STATUS_OK shows the call icon and CALL_STATUS_CALLING shows the calling icon; any
        // other status shows the sleep icon.
        switch (angel.getCallStatus()) {
            case VoiceAngel.CALL_STATUS_OK:
                holder.statusIcon.setImageResource(R.drawable.ic_angel_bd_call);
                break;
            case VoiceAngel.CALL_STATUS_CALLING:
                holder.statusIcon.setImageResource(R.drawable.ic_angel_bd_calling);
                break;
            default:
                holder.statusIcon.setImageResource(R.drawable.ic_angel_bd_zzz);
                break;
        }
        // Replaced on every bind for the same reason as the call listener: a reused row must open
        // the angel it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AngelDetailActivity.start(activity, angel);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    static class AngelViewHolder {
        TextView angelNum;
        WMImageView rankIcon;
        WMImageView avatar;
        WMImageView statusIcon;
        TextView nickname;
        TextView message;
        View callLayout;

        public AngelViewHolder(View rootView) {
            angelNum = (TextView) rootView.findViewById(R.id.angel_num);
            rankIcon = (WMImageView) rootView.findViewById(R.id.angel_mc);
            avatar = (WMImageView) rootView.findViewById(R.id.angel_avatar);
            statusIcon = (WMImageView) rootView.findViewById(R.id.angel_status);
            nickname = (TextView) rootView.findViewById(R.id.angel_name);
            message = (TextView) rootView.findViewById(R.id.angel_message);
            callLayout = rootView.findViewById(R.id.angel_call_layout);
        }
    }

}
