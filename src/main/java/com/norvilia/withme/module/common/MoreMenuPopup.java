/*
 * Builds a drop-down popup menu whose rows each show an icon and a colored text, and run a click
 * listener. Callers add entries through the add methods, which only collect them in a list. They
 * then call applyItems to hand that list to the adapter and refresh it before showing the popup.
 * The adapter inflates or recycles one row view per entry and binds it from the matching item.
 */
package com.norvilia.withme.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.ui.popup.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuPopup extends BasePopupWindow {

    /**
     * Created lazily on the first add. It stays null if nothing was added, and then the adapter
     * reports zero rows.
     */
    private List<MenuAdapter.MenuItem> items;
    private MenuAdapter adapter;
    private ListView listView;

    public MoreMenuPopup(BaseActivity context) {
        this(context, R.layout.popup_more_menu);
    }

    public MoreMenuPopup(BaseActivity context, int layoutId) {
        // Inflates the given layout without a parent and sizes the popup to wrap its content. The
        // layout must hold a ListView with the android list id, which is looked up right after.
        super(context, LayoutInflater.from(context).inflate(layoutId, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        notifyShown();
    }

    private void notifyShown() {
        listView = (ListView) getContentView().findViewById(android.R.id.list);
        adapter = new MenuAdapter(getActivity());
        listView.setAdapter(adapter);
        initPopup();
    }

    public void addItemRes(int drawableId, int textId, View.OnClickListener onClickListener) {
        addItem(drawableId, getActivity().getString(textId), onClickListener);
    }

    public void addItem(int drawableId, String text, View.OnClickListener onClickListener) {
        addItemWithColor(drawableId, text, ResourceUtils.getColor(R.color.font_black), onClickListener);
    }

    /**
     * Appends in call order, so the first item added is the top row. Duplicates are kept as
     * separate rows.
     */
    public void addItemWithColor(int drawableId, String text, int color, View.OnClickListener onClickListener) {
        if (items == null) {
            items = new ArrayList<>();
        }
        MenuAdapter.MenuItem item = new MenuAdapter.MenuItem();
        item.iconRes = drawableId;
        item.text = text;
        item.clickListener = onClickListener;
        item.textColor = color;
        items.add(item);
    }

    /**
     * Passes the list by reference and notifies the adapter. Items added after this call reach the
     * same list but are only redrawn once applyItems runs again.
     */
    public void applyItems() {
        adapter.setItems(items);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        super.showAsDropDown(anchor, xOffset, yOffset);
    }


    static class MenuAdapter extends BaseAdapter {

        LayoutInflater inflater;

        List<MenuItem> items;

        public MenuAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<MenuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full (icon, text, color and listener), so no value from
            // its previous position survives.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_menu_more_item, parent, false);
            }
            MenuItem item = items.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            WMImageView icon = (WMImageView) convertView.findViewById(R.id.icon);
            icon.setImageResource(item.iconRes);
            name.setText(item.text);
            name.setTextColor(item.textColor);
            convertView.setOnClickListener(item.clickListener);
            return convertView;
        }


        public static class MenuItem {

            public int iconRes;

            public String text;

            public View.OnClickListener clickListener;

            public int textColor;
        }
    }

}
