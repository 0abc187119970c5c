/*
 * Feeds a list of tag search results. update() swaps in the keyword and the matching tags and
 * triggers a redraw. getView() then shows each tag with the keyword prefix highlighted, followed
 * by its usage count.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

public class TagSearchAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    String keyword;
    List<TagItem> items;
    /**
     * Resolved once from R.color.app_blue in the constructor and reused for every row's highlight
     * span.
     */
    int highlightColor;

    public TagSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        highlightColor= context.getResources().getColor(R.color.app_blue);
    }

    /**
     * Replaces the keyword and the list by reference, then redraws. Keyword must be non-null
     * whenever items is non-null, because getView calls startsWith on it.
     */
    public void update(String keyword, List<TagItem> items) {
        this.items=items;
        this.keyword=keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    public TagItem getItemAt(int p) {
        // Returns null rather than reading the list for any position at or past the end, and
        // getItem goes through this check.
        return getCount()>p?items.get(p):null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView=inflater.inflate(R.layout.item_tag_search_item, parent, false);
        }

        TextView name= (TextView) convertView.findViewById(R.id.name);
        TextView count= (TextView) convertView.findViewById(R.id.count);

        TagItem item=items.get(position);

        // Only a prefix match is highlighted: for keyword "ca" and tag "cat", characters 0 to 2
        // get the colour, while a tag containing the keyword elsewhere is shown plain.
        if(item.text.startsWith(keyword)) {
            name.setText(StringUtil.highlightSpan(item.text, highlightColor, 0, keyword.length()));
        } else {
            name.setText(item.text);
        }
        count.setText(item.count +"条");

        return convertView;
    }

    public static class TagItem
    {
        public String text;
        public long count;
    }
}
