package com.norvilia.withme.module.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.db.UserDbHelper;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNodeReceiver;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.home.NodeReceiverActivity;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.module.timeline.house.NewBuildHouseActivity;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

/**
 * Rows may mix WMNodeReceiver, WMContacts and House items. An item of any other type leaves the
 * recycled view as it was.
 */
public class ReceiverAdapter extends BaseAdapter{

    private List items;
    private Context context;
    private LayoutInflater inflater;

    public ReceiverAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers must read items through setItems' list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Subviews are looked up once per inflated row and reused through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_node_receiver, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (CircleTextImageView) convertView.findViewById(R.id.receiver_icon);
            viewHolder.titleView = (WMTextView) convertView.findViewById(R.id.receiver_title);
            viewHolder.mobileView = (WMTextView) convertView.findViewById(R.id.receiver_mobile);
            viewHolder.recordView = (WMTextView) convertView.findViewById(R.id.receiver_record);
            viewHolder.unreadView = (WMTextView) convertView.findViewById(R.id.receiver_unread);
            viewHolder.addFriendView = (WMTextView) convertView.findViewById(R.id.add_friend);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (items.get(position) instanceof WMNodeReceiver){
            final WMNodeReceiver receiver = (WMNodeReceiver) items.get(position);

            if (StringUtil.isBlank(receiver.getPhoto())) {
                viewHolder.avatarView.setText(receiver.getNickName());
            }else {
                ImageLoadManager.getInstance().display(viewHolder.avatarView, ImageSize.SIZE_SSS, receiver.getPhoto());
            }

            viewHolder.mobileView.setText(StringUtil.maskPhone(receiver.getMobile()));
            // The masked number is set but kept hidden for receivers.
            viewHolder.mobileView.setVisibility(View.GONE);

            // A local contact's name wins over the receiver's own show name.
            User user = ContactsDbHelper.getInstance(context).toUser(receiver.uid);

            viewHolder.titleView.setText(user != null ? user.getShowName() : receiver.getShowName());
            // The record marker shows only when bind status is exactly "1".
            viewHolder.recordView.setVisibility("1".equals(receiver.getBindStatus())? View.VISIBLE : View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context must be a NodeReceiverActivity. The house is opened first, then this
                    // screen is backed out of.
                    HouseActivity.openHouse((Activity) context, receiver.getUid());
                    ((NodeReceiverActivity) context).onBackPressed();
                }
            });

        }else if (items.get(position) instanceof WMContacts) {

            final WMContacts contacts = (WMContacts) items.get(position);

            if (StringUtil.isBlank(contacts.photo)) {
                viewHolder.avatarView.setText(contacts.getShowName());
            }else {
                ImageLoadManager.getInstance().display(viewHolder.avatarView, ImageSize.SIZE_SSS, contacts.photo);
            }

            viewHolder.mobileView.setText(StringUtil.maskPhone(contacts.mobile));

            viewHolder.titleView.setText(contacts.getShowName());

            //未读message
            int unread = NodeMsgDbHelper.getInstance(context).countUnreadInHouse(contacts.friendUid);

            if (unread <= 0){
                viewHolder.unreadView.setVisibility(View.GONE);
            }else {
                viewHolder.unreadView.setVisibility(View.VISIBLE);
                // Counts of 100 and up show "99+", so 150 shows "99+" and 99 shows "99".
                viewHolder.unreadView.setText(unread < 100? String.valueOf(unread) : "99+");
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HouseActivity.openHouse((Activity) context, contacts.friendUid);
                }
            });


        }else if (items.get(position) instanceof House){
            House house = (House) items.get(position);
            User user = ContactsDbHelper.getInstance(context).toUser(house.getFriend_uid());

            ImageLoadManager.getInstance().display(viewHolder.avatarView, ImageSize.SIZE_SSS, user.getPhoto(), R.drawable.ic_default_icon);

            viewHolder.titleView.setText(user.getShowName());
            // Falls back to the invite hint when the request message is blank.
            viewHolder.mobileView.setText(!StringUtil.isBlank(house.getRequest_message())? house.getRequest_message() : context.getString(R.string.hint_invite_enter_house));

            viewHolder.addFriendView.setVisibility(View.VISIBLE);
            // The button and the whole row share the same invite action.
            viewHolder.addFriendView.setOnClickListener(new HouseInviteListener(user));
            convertView.setOnClickListener(new HouseInviteListener(user));
        }

        return convertView;
    }

    static class ViewHolder {

        CircleTextImageView avatarView;
        WMTextView titleView;
        WMTextView mobileView;
        WMTextView recordView;
        WMTextView unreadView;
        WMTextView addFriendView;
    }

    /**
     * Saves the user locally, opens NewBuildHouseActivity and finishes this screen. context must
     * be an Activity.
     */
    private class HouseInviteListener implements View.OnClickListener{

        private User user;

        public HouseInviteListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            UserDbHelper.getInstance(context).saveUser(user);
            NewBuildHouseActivity.startWithFrom((Activity) context, user, 33, 3);
            ((Activity) context).finish();
        }
    }
}
