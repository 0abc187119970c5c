/*
 * Lists the phone contacts stored in the app database and acts on a tap or pick according to the
 * type argument. Contacts are loaded from the database on a LifecycleTask. An import reads the
 * device address book on a background thread, merges it into the database, and reports back
 * through ContactsHandler, which reloads the list. The refresh icon or a pending-import flag in
 * UserStore starts an import once the contacts permission is granted, and a denial just reloads
 * what is already stored.
 */
package com.norvilia.withme.module.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.House;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common2.ContactsReader;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.model.ContactsInfo;
import com.norvilia.withme.model.LetContacts;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.module.common.HowToOpenContactsActivity;
import com.norvilia.withme.module.contacts.adapter.ContactsAdapter;
import com.norvilia.withme.module.permission.Permission;
import com.norvilia.withme.module.permission.PermissionCallback;
import com.norvilia.withme.module.permission.PermissionManager;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.module.timeline.house.NewBuildHouseActivity;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.ui.listview.PinnedSectionListView;
import com.norvilia.withme.ui.listview.feature.indexbar.IndexBarFeature;
import com.norvilia.withme.ui.menu.MenuIcon;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;

public class ContactsFragment extends BaseBarFragment {

    private ContactsAdapter adapter;
    private PinnedSectionListView listView;
    /**
     * Read from the arguments: 0 and 1 select how onContactClicked and onContactPicked behave, and
     * any other value makes both do nothing.
     */
    private int type;
    /**
     * onDestroy sets this to null, and the import thread checks for null before posting its
     * result.
     */
    private ContactsHandler contactsHandler = new ContactsHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_contacts_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setLeftTitle(R.string.mobile_contacts);
        setIconsVisible(new Integer[]{R.id.action_back});
        setIconsVisible(new Integer[]{R.id.action_right_refresh});
        listView = findViewTyped(android.R.id.list);
        listView.setShadowVisible(false);
        listView.addFeature(new IndexBarFeature(getActivity()));
        // The status layout doubles as the list's empty view; it shows the loading or empty state
        // and holds the how-to-open link.
        listView.setEmptyView(findViewOrNull(R.id.status_layout));
        // getArguments must be non-null here; PhoneContactsActivity supplies them from its intent
        // extras.
        type = getArguments().getInt("type", 0);

        findChildAndBindClick(findViewOrNull(R.id.status_layout), R.id.how_to_open, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HowToOpenContactsActivity.start(getActivity());
            }
        });

        adapter = new ContactsAdapter(this);
        adapter.setSelectMode(type);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);

        // The first load passes true, so an empty result keeps the loading state instead of
        // switching to the empty state.
        loadContacts(true);

        // The handler sets this flag when an import finds no contacts. The next time this screen
        // opens, it clears the flag and retries the import once permission is granted.
        if (UserStore.isContactsImported()) {
            UserStore.setContactsImported(false);
            PermissionManager.getInstance().requestPermissionFromFragment(this, Permission.CONTACTS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    importPhoneContacts();
                }

                @Override
                public void onDenied(Permission permission) {
                    ToastUtil.showText(String.format(getString(R.string.not_get_permission), permission.getExplain()));
                    loadContacts(false);
                }

                @Override
                public void onPermanentlyDenied() {
                    loadContacts(false);
                }
            });
        }
    }

    /**
     * Shows the loading state, queries the grouped contacts off the main thread, and hands them to
     * the adapter. With showEmpty false, the empty view then switches to its empty state; with
     * true, it stays in loading. It also dismisses the loading dialog that the refresh icon shows.
     * All of this is skipped if the fragment has become unavailable or the adapter is null.
     */
    private void loadContacts(final boolean showEmpty) {

        ViewStateUtils.showLoadingState(listView.getEmptyView());
        new LifecycleTask<Void, ArrayList<LetContacts>>(this) {
            @Override
            public ArrayList<LetContacts> runInBackground(Void... params) {
                // Returns null when the fragment is already unavailable, so the query never runs
                // against a missing activity.
                return isUnavailable() ? null :
                        ContactsDbHelper.getInstance(getActivity()).getPhoneContactLetters();
            }

            @Override
            public void onResult(ArrayList<LetContacts> letContactsList) {
                if (!isUnavailable() && adapter != null) {
                    adapter.setContacts(letContactsList);
                    if (!showEmpty) {
                        ViewStateUtils.showEmptyState(listView.getEmptyView());
                    }
                    LoadingDialog.dismissLoading();
                }
            }
        }.execute();
    }

    /**
     * Runs on AsyncTask's shared executor. An empty or null read posts false. Otherwise each read
     * contact is matched by phone number: a new number is saved with its name as real name, nick
     * name and remark and a from value of 1. An existing entry with another from value is switched
     * to 1 and saved, and one already at 1 is left alone. Then true is posted.
     */
    private void importPhoneContacts() {
        AsyncTask.execute(new Runnable() {

            public void run() {
                if (isUnavailable()) return;
                ArrayList<ContactsInfo> list = ContactsReader.getValidContacts(getActivity());
                if (list == null || list.size() <= 0) {
                    Message message = Message.obtain();
                    message.obj = false;
                    message.what = 0x1;
                    // After onDestroy the field is null, so an import that finishes late posts
                    // nothing.
                    if (null != contactsHandler) {
                        contactsHandler.sendMessage(message);
                    }
                } else {
                    ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(getActivity());
                    for (int i = 0; i < list.size(); i++) {
                        Contacts contacts = dbHelper.findByMobile(list.get(i).phone);
                        if (contacts == null) {
                            Contacts contacts2 = new Contacts();
                            contacts2.setReal_name(list.get(i).name);
                            contacts2.setNick_name(list.get(i).name);
                            contacts2.setRemark(list.get(i).name);
                            contacts2.setMobile(list.get(i).phone);
                            contacts2.setFrom(1);
                            dbHelper.saveContacts(contacts2);
                        } else if (contacts.getFrom().intValue() != 1) {
                            contacts.setFrom(1);
                            dbHelper.saveContacts(contacts);
                        }
                    }
                    Message message = Message.obtain();
                    message.obj = true;
                    message.what = 0x1;
                    if (null != contactsHandler) {
                        contactsHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Type 0 acts only when a confirmed house with this friend exists: a status below 90 shows the
     * already_have_house message, and 90 or above offers to set the status back to 1. Type 1
     * starts a new house when none exists. At status 90 or above it reopens the house after the
     * same dialog; otherwise it opens the house directly.
     */
    public void onContactClicked(final WMContacts contacts) {
        switch (type) {
            case 0:
                final House house = HouseCache.getInstance(getActivity())
                        .findConfirmedByFriend(contacts.friendUid);
                if (house != null) {
                    if (house.getStatus().intValue() < 90) {
                        ToastUtil.showRes(R.string.already_have_house);
                        return;
                    }
                    final LollipopDialog dialog = new LollipopDialog(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setContent(getString(R.string.reshow_hided_house))
                            .setCancelButtonColor(getString(R.string.cancel), R.color.selector_font_gray, null)
                            .setSureButton(getString(R.string.turnon), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HouseCache.getInstance(getActivity())
                                            .updateStatus(house.getHouse_id(), 1);
                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;
            case 1:
                final House house2 = HouseCache.getInstance(getActivity())
                        .findConfirmedByFriend(contacts.friendUid);
                Logger.debug("PhoneContactsActivity", house2 + "");
                if (house2 == null) {
                    NewBuildHouseActivity.start(getActivity(), contacts.toUser(), 32);
                    finishHost();
                    return;
                }
                if (house2.getStatus().intValue() >= 90) {
                    final LollipopDialog dialog = new LollipopDialog(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setContent(getString(R.string.reshow_hided_house))
                            .setCancelButtonColor(getString(R.string.cancel), R.color.selector_font_gray, null)
                            .setSureButton(getString(R.string.turnon), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HouseCache.getInstance(getActivity())
                                            .updateStatus(house2.getHouse_id(), 1);
                                    // This path opens the house without calling finishHost, so the
                                    // list stays underneath.
                                    HouseActivity.openHouse(getActivity(), contacts.friendUid);
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    HouseActivity.openHouse(getActivity(), contacts.friendUid);
                    finishHost();
                }
                break;
        }
    }

    /**
     * Type 0 returns the picked contact to the caller in the contact extra with RESULT_OK; the
     * cast needs the WMContacts instance to be Parcelable at runtime. Type 1 starts a new house
     * with the contact instead.
     */
    public void onContactPicked(WMContacts contacts) {
        switch (type) {
            case 0:
                Intent intent = new Intent();
                intent.putExtra("contact", (Parcelable) contacts);
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishHost();
                break;
            case 1:
                NewBuildHouseActivity.start(getActivity(), contacts.toUser(), 32);
                finishHost();
                break;
        }
    }

    @Override
    public boolean shouldHandleIconClick(MenuIcon menuIcon) {
        switch (menuIcon.getId()) {
            case R.id.action_right_refresh:
                // The dialog cannot be cancelled; loadContacts dismisses it. A denial loads
                // directly, and a grant loads once the import posts its result through the
                // handler.
                LoadingDialog.showLoading(getActivity(), getActivity().getString(R.string.updating), false);
                PermissionManager.getInstance().requestPermissionFromFragment(this, Permission.CONTACTS, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        importPhoneContacts();
                    }

                    @Override
                    public void onDenied(Permission permission) {
                        ToastUtil.showText("未获取" + permission.getExplain() + "权限");
                        loadContacts(false);
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        loadContacts(false);
                    }
                });
                break;
        }
        // Every icon, the refresh icon included, still falls through to the base class.
        return super.shouldHandleIconClick(menuIcon);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages and clears the field, so a running import no longer posts to this
        // fragment.
        if (contactsHandler != null) {
            contactsHandler.cancelAll();
            contactsHandler = null;
        }
    }

    private static class ContactsHandler extends WeakHandler<ContactsFragment> {

        public ContactsHandler(ContactsFragment instance) {
            super(instance);
        }

        /**
         * Acts only while the fragment is available. A true result hides the mobile friends
         * section and reloads. A false result shows that section, sets the import flag so the next
         * visit retries, and reloads. Both reloads pass false, so an empty list shows the empty
         * state.
         */
        @Override
        public void handleWeakMessage(ContactsFragment instance, Message msg) {
            if (instance.isUnavailable()) {
                return;
            }
            switch (msg.what) {
                case 0x1:
                    if (msg.obj != null && instance.adapter != null) {
                        if ((Boolean) (msg.obj)) {
                            instance.adapter.setMobileFriendsHidden(true);
                            instance.loadContacts(false);
                        } else {
                            instance.adapter.setMobileFriendsHidden(false);
                            UserStore.setContactsImported(true);
                            instance.loadContacts(false);
                        }
                    }
                    break;
            }
        }
    }
}
