/*
 * Lets the user mark up to seven contacts in a pinned-section list and returns the choice to the
 * caller. Contacts already chosen arrive in the "contacts" extra and preload the adapter and the
 * counter. Confirming writes the friend type of VIP contacts back to ContactsDatabase, then
 * returns the adapter's contact groups as "results" with RESULT_OK.
 */
package com.norvilia.withme.module.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.android.Contacts;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.ContactsDatabase;
import com.norvilia.withme.listener.SelectLimitListener;
import com.norvilia.withme.model.LetContacts;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.contacts.adapter.ContactsAdapter;
import com.norvilia.withme.ui.listview.PinnedSectionListView;
import com.norvilia.withme.ui.listview.feature.PinnedSectionFeature;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;

public class ContactsSelectActivity extends BaseBarActivity implements View.OnClickListener{

	private PinnedSectionListView listView;
	private ContactsAdapter adapter;

	/**
	 * Must run after onCreate has built the adapter, since it fills that adapter and overwrites
	 * the "0" the counter was given there.
	 */
	private void loadSelectedContacts() {
		ArrayList<WMContacts> selectFriends = getIntent().getParcelableArrayListExtra("contacts");
		adapter.setSelectedContacts(selectFriends);
		findTextView(R.id.action_count).setText(String.valueOf(adapter.getSelectedCount()));
		adapter.setSelectLimitListener(new SelectLimitListener() {
			@Override
			public int getMaxCount() {
				return 7;
			}

			@Override
			public boolean onSelectionChanged(int currentCount, int count) {
			    // Accepts a change only while the total stays within seven. With currentCount 6
			    // and count 1 the sum is 7, the counter shows 7 and true is returned. With count 2
			    // the sum is 8, a toast appears and false is returned.
			    if(currentCount + count <= getMaxCount()) {
                    findTextView(R.id.action_count).setText(String.valueOf(currentCount + count));
                    return true;
                } else {
                    ToastUtil.showText("最多只能设置"+getMaxCount()+"个联系人");
                    return false;
                }
			}
		});
	}
	
	/**
	 * Walks the contacts of every group and, for VIP ones, looks up the stored record by mobile
	 * number. Contacts with no stored record are skipped. The friend type goes through
	 * Integer.valueOf before it is saved.
	 */
	public void saveVipFriendTypes(){
        ArrayList<LetContacts> groups = adapter.getContactGroups();
        for(int i = 0 ; i < groups.size() ; i++){
            int cnt = groups.get(i).contactsList.size();
            for(int j = 0 ; j < cnt ; j++){
                WMContacts mContact = groups.get(i).contactsList.get(j);
                if(mContact.isVip()){
                    Contacts contacts = ContactsDatabase.getInstance(this).findByMobile(mContact.mobile);
                    if(contacts != null){
                        contacts.setFriendType(Integer.valueOf(mContact.friendType));
                        ContactsDatabase.getInstance(this).update(contacts);
                    }
                }
            }
        }
    }

	@Override
	public void onClick(View view) {
        // Saving runs before the result is built and the activity finishes.
        saveVipFriendTypes();
        Intent intent = new Intent();
        intent.putExtra("results",adapter.getContactGroups());
        setResult(RESULT_OK, intent);
        finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contacts_select_view);


		setTitle("7个亲密的人");
		setIconsVisible(R.id.action_back);
		setIconsVisible(
		        R.id.action_back,
                R.id.action_text_menu,
                R.id.action_count);
		findTextView(R.id.action_count).setText("0");
		findTextView(R.id.action_text_menu).setText("确定");
		findViewById(R.id.action_menu_layout).setOnClickListener(this);

		listView = (PinnedSectionListView) findViewTyped(android.R.id.list);

		listView.setShadowVisible(false);
		listView.addFeature(new PinnedSectionFeature(this));

		adapter = new ContactsAdapter(this);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);


		loadSelectedContacts();
	}
}
