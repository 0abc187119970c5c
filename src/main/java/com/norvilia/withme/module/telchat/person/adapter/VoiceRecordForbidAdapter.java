/*
 * Shows VoiceRecord entries in an Android list, keeping only records whose check type is 0 or 1
 * and drawing each one as a row with a time and a check description. setRecords filters the
 * incoming list into a new one and notifies the view, and getCount, getItem and getView all read
 * from that filtered list. The check type also serves as the view type, so both the filter and
 * getViewTypeCount depend on the shared static viewTypes set.
 */
package com.norvilia.withme.module.telchat.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.module.telchat.model.VoiceRecord;
import com.norvilia.withme.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VoiceRecordForbidAdapter extends BaseAdapter {

    // check types that are shown; records of other types are filtered out
    private static HashSet<Integer> viewTypes = new HashSet<>();

    static {
        viewTypes.add(0);
        viewTypes.add(1);
    }

    /**
     * records stays null until the first setRecords call, and getCount reports 0 while it is null.
     */
    private Context context;
    private List<VoiceRecord> records;

    public VoiceRecordForbidAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<VoiceRecord> records) {
        this.records = filterRecords(records);
        notifyDataSetChanged();
    }

    private List<VoiceRecord> filterRecords(List<VoiceRecord> records) {
        List<VoiceRecord> recordList = new ArrayList<>();
        // A null input gives an empty list rather than null, so getCount returns 0 after
        // setRecords(null).
        for (int i = 0; records != null && i < records.size(); i++) {
            if (isDisplayable(records.get(i)))
                recordList.add(records.get(i));
        }
        return recordList;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    public VoiceRecord getRecord(int position) {
        // Positions at or past the end return null instead of throwing.
        return records != null && position < records.size() ? records.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {

        VoiceRecord record = getRecord(position);
        // BaseAdapter needs view types from 0 to getViewTypeCount() - 1. Because filtering keeps
        // only check types in viewTypes, every value stays within the count of 2.
        return record != null ? record.getCheckType() : 0;
    }

    private boolean isDisplayable(VoiceRecord record) {
        return viewTypes.contains(record.getCheckType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // Check type 1 goes to getSpecialView and any other type to getForbidView. Both inflate
        // item_angel_msg_forbid_type_item and fill it the same way.
        switch (type) {

            case 1:
                return getSpecialView(position, convertView, parent);
            default:
                return getForbidView(position, convertView, parent);
        }
    }

    public View getForbidView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is reused as it is, and only its two text fields are overwritten.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_angel_msg_forbid_type_item,
                    parent, false);

        VoiceRecord record = getRecord(position);
        // gmtModified is formatted as a date-time string and shortened by DateUtils.toShortTime,
        // and every dash is replaced with a slash before it is shown.
        String time = DateUtils.formatDateTime(record.getGmtModified());

        ((TextView) convertView.findViewById(R.id.item_time)).setText(
                DateUtils.toShortTime(time).replace("-", "/")
        );
        ((TextView) convertView.findViewById(R.id.item_message)).setText(
                record.getCheckDesc());
        return convertView;
    }

    public View getSpecialView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_angel_msg_forbid_type_item,
                    parent, false);

        VoiceRecord record = getRecord(position);
        String time = DateUtils.formatDateTime(record.getGmtModified());

        ((TextView) convertView.findViewById(R.id.item_time)).setText(
                DateUtils.toShortTime(time).replace("-", "/")
        );
        ((TextView) convertView.findViewById(R.id.item_message)).setText(
                record.getCheckDesc());
        return convertView;
    }
}
