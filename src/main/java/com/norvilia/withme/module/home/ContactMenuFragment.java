/*
 * Shows the right-hand side menu: a fixed "add house" entry above a list of friend groups.
 * onActivityCreated sets up the list with pull-to-refresh off in both directions, fills in the
 * entry and registers a state listener. The list is reloaded by loadContacts on every onResume and
 * whenever a sync reports stored data. loadContacts reads the groups on a background
 * LifecycleTask, hands the first two lists to the adapter and updates the unconfirmed badge.
 * Tapping the entry starts an activity, then after 300 ms asks the hosting HomePageActivity to
 * close its side menu.
 */
package com.norvilia.withme.module.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.home.adapter.ContactsMenuAdapter;
import com.norvilia.withme.module.timeline.common.AddTwoPersonHouseActivity;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.welcome.CreateGuideActivity;
import com.norvilia.withme.ui.listview.RefreshLoadListView;

import java.util.ArrayList;
import java.util.List;

public class ContactMenuFragment extends BaseFragment {

    private ContactsMenuAdapter contactAdapter;
    private RefreshLoadListView contactsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, ahead of onActivityCreated, where views from this layout are looked up.
        setLayoutRes(R.layout.fragment_contact_menu_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactsList = findViewTyped(R.id.contacts_list);
        contactAdapter = new ContactsMenuAdapter(getActivity());
        contactsList.setAdapter(contactAdapter);
        // Both pull directions are off, so the list changes only through loadContacts.
        contactsList.setUpPullToRefreshEnable(false);
        contactsList.setDownPullToRefreshEnable(false);
        // Runs after the layout exists because it looks up all_house and its child views.
        bindAddHouseItem();

        addStateListener(new StateNotifier.StateListener() {

            @Override
            public void onStateChanged(boolean dataChanged) {
                // Only a sync that stored new data triggers a reload; otherwise the list is left
                // as it is.
                if (dataChanged) {
                    loadContacts();
                }
            }
        });
    }

    /**
     * The entry reuses the receiver_* child ids of a contact row: the divider line is hidden, and
     * the title, an orange title colour (253, 182, 90), the icon and the subtitle are replaced.
     */
    public void bindAddHouseItem() {
        View addHouse = bindClick(R.id.all_house, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who have skipped the guide go straight to house creation; the others go
                // through CreateGuideActivity first.
                if (UserStore.isSkipGuide()) {
                    startActivity(new Intent(getActivity(), AddTwoPersonHouseActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), CreateGuideActivity.class));
                }
                // Gives the new activity 300 ms before the side menu is closed behind it.
                delayHomePageRefresh(300);
            }
        });
        addHouse.findViewById(R.id.receiver_line).setVisibility(View.GONE);
        ((TextView) addHouse.findViewById(R.id.receiver_title)).setText(getResources().getString(R.string.add_two_persons_house));
        ((TextView) addHouse.findViewById(R.id.receiver_title)).setTextColor(Color.rgb(253, 182, 90));
        ((ImageView) addHouse.findViewById(R.id.receiver_icon)).setImageResource(R.drawable.ic_add_house);
        ((TextView) addHouse.findViewById(R.id.receiver_mobile)).setText(getResources().getString(R.string.part_need_authorize));
    }

    public void loadContacts() {
        new LifecycleTask<Void, List<List<WMContacts>>>(this) {
            @Override
            public List<List<WMContacts>> runInBackground(Void... params) {
                List<List<WMContacts>> data;
                // When the fragment is no longer usable no database work is done, and an empty
                // result is returned.
                if (isUnavailable()) {
                    data = new ArrayList<>();
                } else {
                    HouseCache.getInstance(getActivity()).listPending();
                    data = ContactsDbHelper.getInstance(getActivity()).getFriendGroups();
                }
                return data;
            }

            @Override
            public void onResult(List<List<WMContacts>> data) {
                if (!isUnavailable() && contactAdapter != null) {
                    // Expects at least two lists and uses index 0 and index 1 as the adapter's two
                    // sections. A null result or one with a single list clears both sections, and
                    // lists beyond the second are ignored.
                    if (data != null && data.size() >= 2) {
                        contactAdapter.setData(data.get(0), data.get(1));
                    } else {
                        contactAdapter.setData(null, null);
                    }
                    // Ends any loading or refresh state on the list once the data is bound.
                    contactsList.showNoMore();
                    contactsList.stopRefreshing();
                }
            }

        }.execute();
        // Runs straight away on the calling thread and does not wait for the background task.
        updateUnconfirmBadge();

    }

    public void updateUnconfirmBadge() {
        // Null is tolerated, in which case the badge is left untouched.
        View houseLayout = findViewTyped(R.id.all_house);
        if (houseLayout != null) {
            // The badge shows only while UserStore reports a pending sync.
            houseLayout.findViewById(R.id.house_unconfirm).setVisibility(UserStore.isSyncPending() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the fragment, so changes made in other screens appear.
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void delayHomePageRefresh(int delay) {
        // Runs only while the host is alive, and checks again that the fragment is usable. The
        // cast requires the host to be HomePageActivity, whose toggleSideMenuBack may keep the
        // menu open once if skipNextClose was set.
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                if (!isUnavailable()) {
                    ((HomePageActivity) getActivity()).toggleSideMenuBack();
                }
            }
        }, delay);
    }
}
