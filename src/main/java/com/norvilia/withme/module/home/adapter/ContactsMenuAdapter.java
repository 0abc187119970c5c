package com.norvilia.withme.module.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.House;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.home.NodeReceiverActivity;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Sidebar list with one row per contact and, if there are any, one summary row for the friends
 * list. It opens a contact's shared space or the receiver picker.
 */
public class ContactsMenuAdapter extends BaseAdapter {

    private List<WMContacts> contacts;
    private List<WMContacts> friendContacts;

    /**
     * Keys run 0..n-1 with no gaps. Contacts come first as type 1, then at most one type-2 summary
     * row. A list position is used directly as the key.
     */
    private HashMap<Integer, ListType>  items;

    private LayoutInflater inflater;
    private Context context;

    public ContactsMenuAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null friend list keeps the previously set one rather than clearing it. The contact list
     * always replaces the old one.
     */
    public void setData(List<WMContacts> contactList, List<WMContacts> friendContactList) {
        this.contacts = contactList;
        if (friendContactList != null) {
            this.friendContacts = friendContactList;
        }
        notifyDataSetChanged();
    }

    /**
     * Items are rebuilt before every refresh, so getCount and getItemViewType always match the
     * latest lists.
     */
    @Override
    public void notifyDataSetChanged() {
       rebuildItems();
       super.notifyDataSetChanged();
    }

    private void rebuildItems() {
        this.items = new HashMap<>(10);
        int times = 0;
        if (this.contacts != null) {
            for (WMContacts item : this.contacts) {
                this.items.put(times ++, new ListType(1, item));
            }
        }
        // The summary row appears only when the friend list is non-empty. Its data is the
        // formatted count text, not the list.
        if (friendContacts != null && friendContacts.size() > 0) {
            String num = String.format(ResourceUtils.getString(R.string.include_number_friends), friendContacts.size());
            this.items.put(times ++, new ListType(2, num));
        }
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up through items, so no item object is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_contacts_menu_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (CircleTextImageView) convertView.findViewById(R.id.contacts_icon);
            holder.title = (TextView) convertView.findViewById(R.id.contacts_title);
            holder.mobile = (TextView) convertView.findViewById(R.id.contacts_mobile);
            holder.unread = (TextView) convertView.findViewById(R.id.contacts_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int type = getItemViewType(position);
        // The view type picks the binder. Both types inflate the same layout and share one
        // ViewHolder.
        switch (type) {
            case 1:
                convertView = bindContactItem(holder, convertView, position);
                break;
            case 2:
                convertView = bindSpaceItem(holder, convertView, position);
                break;
        }
        return convertView;
    }

    private View bindSpaceItem(ViewHolder holder, View convertView, int position) {
        String num = (String) items.get(position).data;
        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.unfaze));
        SpannableString spanner = new SpannableString("\"" + ResourceUtils.getString(R.string.unfaze) + "\"的空间");
        // Colours only the quoted word. The span starts at 1, skipping the opening quote, and ends
        // at length + 1. With a 3-character word it covers indexes 1 to 3.
        spanner.setSpan(new ForegroundColorSpan(Color.rgb(253, 182, 90)), 1, StringUtil.getStringRes(context, R.string.unfaze).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(spanner);
        holder.mobile.setText(num);
        holder.unread.setVisibility(View.GONE);
        // The context must be a HomePageActivity, because of the cast. The click clears the
        // contacts-imported flag before launching the picker with the friend list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePageActivity) context).skipNextClose();
                UserStore.setContactsImported(false);
                NodeReceiverActivity.launch((Activity) context, friendContacts);
            }
        });
        return convertView;
    }

    private View bindContactItem(ViewHolder holder, View convertView, int position) {
        final WMContacts contact = (WMContacts) items.get(position).data;

        if (StringUtil.isBlank(contact.getPhoto())) {
            holder.icon.setText(contact.getShowName());
        } else {
            ImageLoadManager.getInstance().display(holder.icon, ImageSize.SIZE_SSS, contact.getPhoto(), R.drawable.ic_default_icon);
        }

        holder.mobile.setText(StringUtil.maskPhone(contact.mobile));
        // The masked number is set but always hidden for contact rows.
        holder.mobile.setVisibility(View.GONE);
        holder.title.setText(contact.getShowName());

        int unreadCount = NodeMsgDbHelper.getInstance(context).countUnreadInHouse(contact.friendUid);
        // Zero or negative counts hide the badge. Counts 1–99 show as-is, and 100 or more shows
        // "99+".
        if (unreadCount <= 0)
        {
            holder.unread.setVisibility(View.GONE);
        }
        else
        {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(unreadCount < 100? String.valueOf(unreadCount) : "99+");
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactSpace(contact);
            }
        });
        return convertView;
    }

    private void openContactSpace(final WMContacts contact) {
        // Only a confirmed house for this friend counts. Without one, a toast asks the user to
        // create the space first.
        final House house = HouseCache.getInstance(context).findConfirmedByFriend(contact.friendUid);
        Logger.info("PhoneContactsActivity", "" + house);
        if(house != null)
        {
            //空间隐藏则提醒开启
            if (house.getStatus() >= 90)
            {
                final LollipopDialog dialog = new LollipopDialog(context);
                dialog.setTitle("提示");
                dialog.setContent("该空间已被隐藏，是否重新开启？")
                        .setCancelButtonColor(ResourceUtils.getString(R.string.cancel), ResourceUtils.getColor(R.color.selector_font_gray), null)
                        .setSureButton("开启", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                HouseCache.getInstance(context).updateStatus(house.getHouse_id(), 1);
                                HouseActivity.openHouse((Activity)context, contact.friendUid);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            else
            {
                HouseActivity.openHouse((Activity) context, contact.friendUid);
            }
        }
        else
        {
            ToastUtil.showText("请先新建与TA的空间");
        }
    }


    static class ViewHolder {
        CircleTextImageView icon;
        TextView  title;
        TextView mobile;
        TextView unread;
    }

}
