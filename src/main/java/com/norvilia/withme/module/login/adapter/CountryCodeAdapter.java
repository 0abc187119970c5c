/*
 * Shows country dialing codes grouped under letter headings, as a flat list with two row types.
 * setCountryCodes stores the groups and calls notifyDataSetChanged. That call rebuilds the
 * position-to-row map and the inherited letter index before the list is told to refresh, so
 * getCount and getView always read fresh rows. Heading rows report themselves as pinned to
 * ShadowFeature. Tapping a country row saves its code to UserStore and closes the hosting
 * CountryCodeActivity with RESULT_OK.
 */
package com.norvilia.withme.module.login.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.model.LetCountryCode;
import com.norvilia.withme.model.WMCountryCode;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.login.CountryCodeActivity;
import com.norvilia.withme.ui.listview.feature.ShadowFeature;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

public class CountryCodeAdapter extends SectionIndexAdapter implements ShadowFeature.ListFeature {

    private static String TAG = CountryCodeAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by flat list position; a type 0 entry holds the letter String and a type 1 entry holds
     * a WMCountryCode.
     */
    public SparseArray<ListType> rows = new SparseArray<ListType>();
    private List<LetCountryCode> letterGroups;

    /**
     * The context must be a CountryCodeActivity, because the row click handler casts it to that
     * class.
     */
    public CountryCodeAdapter(Activity context) {
        this.context = context;

        inflater = LayoutInflater.from(this.context);

    }

    public void setCountryCodes(List<LetCountryCode> letterGroups) {
        this.letterGroups = letterGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    /**
     * Rows are rebuilt before the base notification, so any refresh, not only one from
     * setCountryCodes, sees rows that match the current groups.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    private void rebuildItems() {
        rows.clear();
        // With null groups, the rows and the letter index stay empty. With an empty list, the
        // letter index maps every letter to position 0. Either way getCount returns 0.
        if (letterGroups == null || letterGroups.size() == 0) {
            indexSections(0, letterGroups);
            return;
        } else {
            int position = 0;

            // The letter index is built from the same starting position and the same
            // title-plus-entries layout as the loop below, so the two agree.
            indexSections(position, letterGroups);

            // type 0 is a letter title row, type 1 a country code row
            for (int i = 0; i < letterGroups.size(); i++) {
                // For example, group A with two codes and group B with one code give rows 0 (title
                // A), 1 and 2 (codes), 3 (title B) and 4 (code), so getCount is 5.
                rows.put(position, new ListType(0, letterGroups.get(i).letter));
                position++;
                for (int j = 0; j < letterGroups.get(i).countryCodesList.size(); j++) {
                    rows.put(position, new ListType(1, letterGroups.get(i).countryCodesList.get(j)));
                    position++;
                }

            }
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, 0 and 1, so the list recycles
        // views separately by type.
        return 2;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is read from rows directly instead of through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 0: {
                // Recycling is done per view type, so a non-null convertView here is already a
                // heading view.
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_title, parent, false);
                }

                String title = (String) rows.get(position).data;
                TextView titleTextView = (TextView) convertView.findViewById(R.id.title_letter);
                titleTextView.setText(title);

                break;
            }
            case 1: {

                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_view, parent, false);
                    holder = new ViewHolder();

                    // The shared contact row layout is reused; its icon, mobile and button parts
                    // are hidden and the region field is shown for the dialing code.
                    convertView.findViewById(R.id.contacts_icon).setVisibility(View.GONE);
                    convertView.findViewById(R.id.contacts_mobile).setVisibility(View.GONE);
                    convertView.findViewById(R.id.contacts_button).setVisibility(View.GONE);

                    holder.regionView = (TextView) convertView.findViewById(R.id.contacts_region);
                    holder.regionView.setVisibility(View.VISIBLE);
                    holder.nameView = (TextView) convertView.findViewById(R.id.contacts_name);

                    holder.itemView = convertView;
                    // Every country row is given a fixed height of 50 dp.
                    holder.itemView.getLayoutParams().height = ScreenUtils.dpToPx(50.0F);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                bindCountryCode(holder, position);
                break;
            }
        }
        return convertView;
    }


    private void bindCountryCode(ViewHolder holder, int position) {

        // Only called for type 1 rows, whose data is a WMCountryCode.
        final WMCountryCode countryCode = (WMCountryCode) rows.get(position).data;
        holder.nameView.setText(countryCode.getNationalName());
        holder.regionView.setText(StringUtil.ensurePlusPrefix(countryCode.getCode()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen code goes to UserStore, and the result carries no Intent data, so the
                // caller has to read the code from UserStore.
                UserStore.setCountryCodeDisplay(countryCode.getCode());
                ((CountryCodeActivity) context).setResult(Activity.RESULT_OK);
                ((CountryCodeActivity) context).finish();
            }
        });

    }

    /**
     * Only heading rows (type 0) stay pinned while scrolling.
     */
    @Override
    public boolean isPinned(int viewType) {
        return viewType == 0;
    }

    static class ViewHolder {

        public View itemView;
        public TextView nameView;
        public TextView regionView;
    }
}
