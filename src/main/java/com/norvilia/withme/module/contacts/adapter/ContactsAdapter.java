/*
 * Turns grouped contacts into a flat list of rows for a ListView with fast scrolling. Each group
 * becomes a title row followed by one row per contact, and a title row plus a placeholder row can
 * be added at the end. Every refresh goes through notifyDataSetChanged. It rebuilds both the row
 * table (itemTypes) and the base class's section index before the list redraws, so getCount,
 * getItemViewType and getView all read the same table. Title rows are reported as pinned to the
 * shadow feature. Contact rows send their clicks to the owning fragment, either as a choose or as
 * an invite, depending on the contact's houseStatus.
 */
package com.norvilia.withme.module.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.model.LetContacts;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.common.HowToOpenContactsActivity;
import com.norvilia.withme.module.contacts.ContactsFragment;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.listview.feature.ShadowFeature;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;

/**
 * 联系人快速滚动
 * <p/>
 * 通讯录分组显示 + 在手机上的朋友
 */
public class ContactsAdapter extends ContactsSectionAdapter implements ShadowFeature.ListFeature {

    private static String TAG = ContactsAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Keys run without gaps from 0 to getCount()-1, because buildItems fills them with one
     * increasing counter. getCount relies on size() for this reason.
     */
    public SparseArray<ListType> itemTypes = new SparseArray();
    private ArrayList<LetContacts> contacts;
    private Context context;
    private ContactsFragment fragment;

    /**
     * Changing this flag does not rebuild the rows. It takes effect on the next setContacts or
     * notifyDataSetChanged call.
     */
    private boolean mobileFriendsHidden = true;
    /**
     * Only the values 0 and 1 set a label. Any other value leaves whatever text the recycled
     * button already had.
     */
    private int selectMode = 0;

    /**
     * The fragment must already be attached to an activity. Its activity is the context used to
     * inflate rows, read resources and start the guide screen from the placeholder row.
     */
    public ContactsAdapter(ContactsFragment fragment) {
        super();
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.context);
    }

    //选择模式，决定联系人按钮上显示的文字
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The overridden notifyDataSetChanged rebuilds the rows, so no separate build call is needed
     * here.
     */
    public void setContacts(ArrayList<LetContacts> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the table filled by buildItems, so position must be below getCount().
        return itemTypes.get(position).type;
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows must be rebuilt before super notifies observers, otherwise the list would ask
        // for the new count and views against the old table.
        buildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isPinned(int viewType) {
        return viewType == ITEM_VIEW_TYPE_TITLE;
    }

    private void buildItems() {
        itemTypes.clear();
        // With a null or empty list no rows are produced, not even the extra rows at the end.
        // buildSections is still called so the section index is reset to match.
        if ( contacts == null || contacts.size() == 0 ) {
            buildSections(0, contacts);
            return;
        }
        buildSections(0, contacts);
        // Example: group A with 2 contacts and group B with 1 give row 0 = title A, rows 1–2 =
        // contacts, row 3 = title B, row 4 = contact, so count ends at 5. The extra rows would
        // then take rows 5 and 6.
        int count = 0;
        for (int i = 0; i < contacts.size(); i++) {
            itemTypes.put(count, new ListType(ITEM_VIEW_TYPE_TITLE, contacts.get(i).letter));
            count++;
            for (int j = 0; j < contacts.get(i).contactsList.size(); j++) {
                itemTypes.put(count, new ListType(ITEM_VIEW_TYPE_ITEM,
                        contacts.get(i).contactsList.get(j)));
                count++;
            }
        }

        if ( !mobileFriendsHidden ) {
            // These two rows come after every group and are not part of the section index, so fast
            // scroll never jumps to them.
            itemTypes.put(count, new ListType(ITEM_VIEW_TYPE_TITLE, context.getResources().getString(R.string.mobile_friends)));
            itemTypes.put(count+1, new ListType( ITEM_VIEW_TYPE_NO, null));
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants 0, 1 and 2. The ListView requires each value from
        // getItemViewType to be below this count.
        return 3;
    }

    @Override
    public int getCount() {
        return itemTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is read directly from itemTypes, so callers cannot fetch it through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final int ITEM_VIEW_TYPE_TITLE = 0;

    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    private static final int ITEM_VIEW_TYPE_NO = 2;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only contact rows use a ViewHolder stored as the tag. A recycled convertView always has
        // the same view type, so the tag is present whenever it is reused here.
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_TITLE:

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_title, parent, false);
                }
                // For title rows the data is either a group letter or the mobile-friends string
                // set in buildItems.
                final String title = (String) itemTypes.get(position).data;
                ((TextView) convertView.findViewById(R.id.title_letter)).setText(title);
                break;

            case ITEM_VIEW_TYPE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_view, parent, false);
                    holder = new ViewHolder();
                    holder.avatarView = (CircleTextImageView) convertView.findViewById(R.id.contacts_icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.contacts_name);
                    holder.mobileView = (TextView) convertView.findViewById(R.id.contacts_mobile);
                    holder.actionButton = (TextView) convertView.findViewById(R.id.contacts_button);
                    holder.itemView = convertView;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                bindContact( holder , position );
                break;

            case ITEM_VIEW_TYPE_NO:
                if ( convertView == null ) {
                    convertView = inflater.inflate(R.layout.list_item_receiver_no_contacts,parent,false);
                }
                // The listener is set again on each bind. The dialog's cancel-side button opens
                // the guide screen, and its confirm button only closes the dialog.
                convertView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final LollipopDialog dialog = new LollipopDialog(context);
                        dialog.setContent(context.getResources().getString(R.string.share_gain_contacts_explain))
                                .setTitle(context.getResources().getString(R.string.share_gain_contacts))
                                .setCancelButton(context.getResources().getString(R.string.share_open_contacts), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        HowToOpenContactsActivity.start( (Activity) context );
                                    }
                                })
                                .setSureButton( context.getString(R.string.iknown), null)
                                .show();
                    }
                });
                break;
        }
        return convertView;

    }

    private void bindContact( ViewHolder holder , int position ) {

        // Contact rows always carry a WMContacts object, as put in by buildItems.
        final WMContacts contact = (WMContacts) itemTypes.get(position).data;
        holder.nameView.setText(contact.getShowName());
        holder.mobileView.setText(contact.getMobile());
        switch ( selectMode ) {
            case 0:
                holder.actionButton.setText("选择");
                break;
            case 1:
                holder.actionButton.setText(R.string.add);
                break;
        }


        // A houseStatus from 1 to 89 shows the avatar and makes the whole row choose the contact.
        // Any other value hides the avatar and shows the action button, and both the button and
        // the row invite the contact.
        if ( contact.houseStatus > 0 && contact.houseStatus < 90 ) {

                holder.actionButton.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.avatarView.setText(contact.getShowName());
                // With no photo the avatar keeps the name text set above, and its tag is set to an
                // empty string instead of loading an image.
                if (!StringUtil.isBlank(contact.photo)) {
                    ImageLoadManager.getInstance().display(holder.avatarView, ImageSize.SIZE_SSS, contact.photo, R.drawable.ic_default_icon);
                } else {
                    holder.avatarView.setTag("");
                }

                // The action button is hidden on this path, so the row click is the only way in.
                holder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseContact( contact );
                    }
                });

        } else {


            holder.avatarView.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteContact(contact);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteContact(contact);
                }
            });

        }
    }


    /**
     * Passes the contact to the fragment's onContactClicked. This is the path for contacts whose
     * houseStatus is in range.
     */
    public void chooseContact( WMContacts contacts ) {
        fragment.onContactClicked(contacts);
    }

    /**
     * Passes the contact to the fragment's onContactPicked. This path is reached from both the
     * button and the row of out-of-range contacts.
     */
    public void inviteContact( WMContacts contacts ) {
        fragment.onContactPicked(contacts);
    }


    public void setMobileFriendsHidden(boolean mobileFriendsHidden) {
        this.mobileFriendsHidden = mobileFriendsHidden;
    }

    /**
     * Caches the child views of a contact row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public View itemView;
        public CircleTextImageView avatarView;
        public TextView nameView;
        public TextView actionButton;
        public TextView mobileView;
    }


}
