/*
 * Backs a sectioned list for choosing share receivers and records the choices in a Receiver.
 * setData stores the group and house lists and rebuilds the Receiver so that only previously
 * selected entries still present in the new lists stay selected. notifyDataSetChanged then
 * flattens everything into the position-keyed items map that getCount, getItemViewType and getView
 * read. Each bind method reflects the Receiver's state in the select icon. Its click handler
 * changes the Receiver, redraws through pauseImageLoading, then forwards the click to the optional
 * external listener.
 */
package com.norvilia.withme.module.share.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.Group;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.listview.feature.ShadowFeature;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ReceiverAdapter extends BaseAdapter implements ShadowFeature.ListFeature {

    private List<WMContacts> houseList;
    private List<Group> groupList;
    private List<ReceiverItem> thirdPartyItems;
    /**
     * When true, tapping a contact or group clears the whole selection first, and rows inflated
     * after that use the single-select icon.
     */
    private boolean singleSelect = false;

    /**
     * Position-to-row map rebuilt from scratch by rebuildItems. Keys run from 0 to size-1 without
     * gaps, which getItemViewType relies on when it calls get(position).
     */
    public SparseArray<ListType> items = new SparseArray<>();

    private LayoutInflater inflater;
    /**
     * The live selection, replaced as a whole by setData and setReceiver. A reference taken before
     * those calls no longer reflects clicks; fetch it again with getReceiver.
     */
    private Receiver receiver = new Receiver();
    /**
     * Set for 10 ms after a click so that rows rebound by the redraw skip reloading images.
     */
    private boolean imageLoadPaused = false;
    private View.OnClickListener itemClickListener;

    /**
     * The four third-party rows are fixed in this order. The first argument is the type written to
     * Receiver.setThirdType when the row is clicked.
     */
    public ReceiverAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        thirdPartyItems = new ArrayList<>();
        thirdPartyItems.add(new ReceiverItem(2, R.drawable.share_weixin_circle, ResourceUtils.getString(R.string.share_receiver_weixin_circle)));
        thirdPartyItems.add(new ReceiverItem(1, R.drawable.share_weixin, ResourceUtils.getString(R.string.share_receiver_weixin)));
        thirdPartyItems.add(new ReceiverItem(4, R.drawable.share_qq, ResourceUtils.getString(R.string.share_receiver_qq)));
        thirdPartyItems.add(new ReceiverItem(3, R.drawable.share_sina, ResourceUtils.getString(R.string.share_receiver_weibo)));
    }

    /**
     * Selection is matched by id rather than by object, since the new lists may hold different
     * objects. For example, a selected contact with uid 7 stays selected if the new houseList has
     * a contact with uid 7. Entries missing from the new lists are dropped.
     */
    public void setData(List<WMContacts> houseList, List<Group> groupList) {
        this.houseList = houseList;
        this.groupList = groupList;
        Receiver r = new Receiver();
        // The third-party choice is carried over first. The addContacts and addGroup calls below
        // reset it to 0 if any contact or group matches.
        r.setThirdType(this.receiver.getThirdType());

        // The prefixes keep a contact and a group with the same id apart, for example "contacts5"
        // versus "group5".
        HashSet<String> ids = new HashSet<>();

        if (this.receiver.getContacts() != null) {
            for (WMContacts user : this.receiver.getContactsList()) {
                if (!StringUtil.isBlank(user.getFriendUid())) {
                    ids.add("contacts" + user.getFriendUid());
                }
            }
        }

        if (this.receiver.getGroup() != null) {
            for (Group group : this.receiver.getGroupList()) {
                if (!StringUtil.isBlank(group.getGroupId())) {
                    ids.add("group" + group.getGroupId());
                }
            }
        }


        if (houseList != null) {
            for (WMContacts house : houseList) {

                // Contacts with a blank uid never stay selected, because blank ids were never
                // collected.
                if (!StringUtil.isBlank(house.getFriendUid()) && ids.contains("contacts" + house.getFriendUid())) {
                    r.addContacts(house);
                }
            }
        }

        if (groupList != null) {
            for (Group group : groupList) {
                if (!StringUtil.isBlank(group.getGroupId()) && ids.contains("group" + group.getGroupId())) {
                    r.addGroup(group);
                }
            }
        }

        this.receiver = r;

        notifyDataSetChanged();

    }



    /**
     * Overridden so every refresh rebuilds items first. pauseImageLoading calls super directly to
     * redraw without a rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    /**
     * Item types: 0 title, 1 third-party target, 2 contact, 3 group.
     */
    private void rebuildItems() {
        items.clear();
        // Example: two groups and no houses give a title at 0, third-party rows at 1 to 4, the
        // group title at 5 and groups at 6 and 7, for a count of 8. A section and its title are
        // skipped when the list is empty.
        int idx = 0;
        items.put(idx, new ListType(0, ResourceUtils.getString(R.string.share_receiver_title_third)));
        idx++;
        for (ReceiverItem item : thirdPartyItems) {
            items.put(idx, new ListType(1, item));
            idx++;
        }
        if (groupList != null && groupList.size() > 0) {
            items.put(idx, new ListType(0, ResourceUtils.getString(R.string.share_receiver_title_group)));
            idx++;
            for (Group group : groupList) {
                items.put(idx, new ListType(3, group));
                idx++;
            }
        }
        if (houseList != null && houseList.size() > 0) {
            items.put(idx, new ListType(0, ResourceUtils.getString(R.string.share_receiver_title_house)));
            idx++;
            for (WMContacts contacts : houseList) {
                items.put(idx, new ListType(2, contacts));
                idx++;
            }
        }
    }

    public void setReceiver(Receiver receiver) {
        // null is ignored and keeps the current selection.
        if (receiver != null) {
            this.receiver = receiver;
        }
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * Re-enables loading after 10 ms, using a Handler on the calling thread's looper. A row with a
     * photo that is rebound inside that window keeps whatever image it already shows.
     */
    public void pauseImageLoading() {
        imageLoadPaused = true;
        super.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageLoadPaused = false;
            }
        }, 10);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four values 0 to 3 that rebuildItems produces.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end return -1, which the bind methods read as the end of the list
        // when deciding on the divider.
        return position < items.size() ? items.get(position).type : -1;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; row data is read from items inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Types 1 to 3 share one layout, but each type recycles only its own views. The select
        // icon set at inflation therefore stays with the right kind of row.
        int itemType = getItemViewType(position);
        ViewHolder holder;
        switch (itemType) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_receiver_title, parent, false);
                }

                final String title = (String) items.get(position).data;

                ((TextView) convertView.findViewById(R.id.title_letter)).setText(title);
                ((TextView) convertView.findViewById(R.id.title_letter)).setCompoundDrawables(null, null, null, null);
                break;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_share_receiver_view, parent, false);
                    holder = new ViewHolder(convertView);
                    // Third-party rows always use the single-select icon, since only one
                    // third-party type can be chosen at a time.
                    holder.selectIcon.setImageResource(R.drawable.selector_ic_single_select);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindThirdItem(holder, position);
                break;
            case 2:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_share_receiver_view, parent, false);
                    holder = new ViewHolder(convertView);
                    // The icon is set only on inflation, so changing singleSelect affects only
                    // rows inflated afterwards.
                    if (singleSelect) {
                        holder.selectIcon.setImageResource(R.drawable.selector_ic_single_select);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindContactItem(holder, position);
                break;
            case 3:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_share_receiver_view, parent, false);
                    holder = new ViewHolder(convertView);
                    if (singleSelect) {
                        holder.selectIcon.setImageResource(R.drawable.selector_ic_single_select);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindGroupItem(holder, position);
                break;
        }
        return convertView;
    }

    public void bindThirdItem(ViewHolder holder, int position) {
        final ReceiverItem item = (ReceiverItem) items.get(position).data;
        holder.icon.setImageResource(item.iconRes);
        holder.name.setText(item.label);
        // Selection is derived from the Receiver on every bind rather than stored in the row, so
        // recycled views show the current state.
        holder.selectIcon.setSelected(receiver.containThird(item.type));

        // Example: the last third-party row is followed by a title (type 0) or by nothing (-1), so
        // its divider is hidden.
        int nextPostion = position + 1;
        int nextType = getItemViewType(nextPostion);

        // hide the divider before a title or at the end of the list
        if (nextType == 0 || nextType == -1) {
            holder.underline.setVisibility(View.GONE);
        } else {
            holder.underline.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a third-party type clears all selected contacts and groups in the
                // Receiver.
                receiver.setThirdType(item.type);
                pauseImageLoading();
                if (itemClickListener != null)
                    itemClickListener.onClick(v);
            }
        });
    }

    public void bindContactItem(ViewHolder holder, int position) {
        final WMContacts contact = (WMContacts) items.get(position).data;

        // With a blank photo the icon shows the name as text instead. With a photo while loading
        // is paused, the icon keeps its previous content.
        if (!StringUtil.isBlank(contact.getPhoto())) {
            if (!imageLoadPaused) {
                ImageLoadManager.getInstance().display(holder.icon, ImageSize.SIZE_SSS, contact.getPhoto(), R.drawable.ic_default_icon);
            }
        } else {
            holder.icon.setText(contact.getShowName());
        }
        holder.name.setText(contact.getShowName());
        holder.selectIcon.setSelected(receiver.containContacts(contact));
        int nextPostion = position + 1;
        int nextType = getItemViewType(nextPostion);

        if (nextType == 0 || nextType == -1) {
            holder.underline.setVisibility(View.GONE);
        } else {
            holder.underline.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the clear runs before the toggle, tapping the already selected contact
                // leaves it selected. Tapping another contact replaces the selection.
                if (singleSelect) receiver.clear();

                // Toggles membership; adding also drops any third-party choice.
                if (receiver.containContacts(contact))
                    receiver.removeContacts(contact);
                else
                    receiver.addContacts(contact);

                pauseImageLoading();
                if (itemClickListener != null)
                    itemClickListener.onClick(v);
            }
        });
    }

    public void bindGroupItem(ViewHolder holder, int position) {
        final Group group = (Group) items.get(position).data;
        // Group rows recycle only group views, so this non-circle setting never reaches contact
        // rows.
        holder.icon.setUseCircle(false);
        if (!StringUtil.isBlank(group.getGroupBackground())) {
            if (!imageLoadPaused) {
                ImageLoadManager.getInstance().display(holder.icon, ImageSize.SIZE_SSS, group.getGroupBackground(), R.drawable.ic_default_icon);
            }
        } else {
            holder.icon.setText(group.getGroupName());
        }
        holder.name.setText(group.getGroupName());
        holder.selectIcon.setSelected(receiver.containGroup(group));

        int nextPostion = position + 1;
        int nextType = getItemViewType(nextPostion);

        if (nextType == 0 || nextType == -1) {
            holder.underline.setVisibility(View.GONE);
        } else {
            holder.underline.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with contacts, in single-select mode a tap always ends with exactly this
                // group selected.
                if (singleSelect) receiver.clear();

                if (receiver.containGroup(group))
                    receiver.removeGroup(group);
                else
                    receiver.addGroup(group);

                pauseImageLoading();
                if (itemClickListener != null)
                    itemClickListener.onClick(v);
            }
        });
    }

    /**
     * Every title row has view type 0, so the group and house section titles are pinned as well.
     */
    @Override
    public boolean isPinned(int viewType) {
        return viewType == 0;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById. All three receiver row
     * types use it.
     */
    static class ViewHolder {
        View itemView, underline;
        TextView name;
        CircleTextImageView icon;
        WMImageView selectIcon;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            icon = (CircleTextImageView) itemView.findViewById(R.id.share_icon);
            name = (TextView) itemView.findViewById(R.id.share_name);
            selectIcon = (WMImageView) itemView.findViewById(R.id.share_select);
            underline = itemView.findViewById(R.id.share_underline);
        }
    }

    /**
     * A fixed third-party row. type is the value stored in Receiver; iconRes and label are what
     * the row shows.
     */
    static class ReceiverItem {
        public int type;
        public int iconRes;
        public String label;

        public ReceiverItem(int type, int iconRes, String label) {
            this.type = type;
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
