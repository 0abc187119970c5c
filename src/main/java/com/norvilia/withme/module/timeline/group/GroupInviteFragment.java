/*
 * Lets the user pick contacts to invite into one group and sends the picks to the server.
 * onActivityCreated resolves the group, builds the adapter and fills it with
 * ContactsDbHelper.getFriendLetters, which is given the group's current members. The adapter's
 * reload callback imports device contacts into the local contacts table on a background thread.
 * InviteHandler receives the outcome and reloads the list. A selection rule caps picks at the
 * "max_count" argument and keeps the menu counter and its enabled state current. Tapping that menu
 * posts the GROUP_INVITE request.
 */
package com.norvilia.withme.module.timeline.group;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.norvilia.dblib.android.Contacts;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common2.ContactsReader;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.ContactsInfo;
import com.norvilia.withme.model.LetContacts;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.timeline.group.adapter.GroupInviteAdapter;
import com.norvilia.withme.ui.listview.PinnedSectionListView;
import com.norvilia.withme.ui.listview.feature.PinnedSectionFeature;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupInviteFragment extends BaseBarFragment {

    // 用户群邀请
    private GroupInviteAdapter inviteAdapter;
    private PinnedSectionListView listView;
    private Group group;

    /**
     * Holds the "max_count" argument, which stays 0 when the argument is absent. In that case
     * every pick that would raise the total above zero is refused.
     */
    private int maxCount = 0;
    /**
     * Set on the background thread once an import has found contacts, after which syncContacts
     * skips all work.
     */
    private boolean contactsLoaded = false;

    /**
     * Built with this fragment so that import results posted from the background thread reach
     * handleWeakMessage with the fragment as its argument.
     */
    private InviteHandler inviteHandler = new InviteHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_group_invite_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(R.id.action_close, R.id.action_text_menu);
        setLeftTitle(R.string.group_invite);

        maxCount = getArguments().getInt("max_count");
        String groupId = getArguments().getString("group_id");
        group = GroupDbHelper.getInstance(getActivity()).findByGroupId(groupId);
        // A missing group closes the host at once, leaving the list and adapter null.
        if (group == null) {
            finishHost();
        } else {
            listView = (PinnedSectionListView) findViewTyped(android.R.id.list);
            listView.setShadowVisible(false);
            PinnedSectionFeature feature = new PinnedSectionFeature<>(getActivity());
            listView.addFeature(feature);

            inviteAdapter = new GroupInviteAdapter((BaseActivity) getActivity(), group);
            // Each reload shows a loading dialog, which InviteHandler dismisses when the import
            // reports back.
            inviteAdapter.setReloadCallback(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.showLoadingById(getActivity(), R.string.loading, true);
                    syncContacts();
                }
            });
            listView.setAdapter(inviteAdapter);

            loadMembers();
            setupListeners();
        }
    }

    private void loadMembers() {
        List<GroupMember> groupMembers = GroupMemberDbHelper.getInstance(getActivity()).listMembersByGroup(group.getGroupId());
        ArrayList<LetContacts> letList = ContactsDbHelper.getInstance(getActivity()).getFriendLetters(groupMembers);
        inviteAdapter.setLetContacts(letList);
    }

    private void syncContacts() {
        // An empty or null read leaves contactsLoaded false, so the next reload tries the import
        // again.
        if (!contactsLoaded) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isUnavailable()) {
                        ArrayList<ContactsInfo> contacts = ContactsReader.getValidContacts(getActivity());
                        if (contacts != null && contacts.size() > 0) {
                            contactsLoaded = true;

                            ContactsDbHelper dbHelper = ContactsDbHelper.getInstance(getActivity());
                            for (int i = 0; i < contacts.size(); i++) {
                                // Each device contact is matched by phone number. An unknown
                                // number becomes a new Contacts row that uses the device name for
                                // the real, nick and remark names, with from set to 1. A known row
                                // is saved again only when its from is not already 1.
                                Contacts c = dbHelper.findByMobile(contacts.get(i).phone);
                                if (c == null) {
                                    Contacts contact = new Contacts();
                                    contact.setReal_name(contacts.get(i).name);
                                    contact.setNick_name(contacts.get(i).name);
                                    contact.setRemark(contacts.get(i).name);
                                    contact.setMobile(contacts.get(i).phone);
                                    contact.setFrom(1);
                                    dbHelper.saveContacts(contact);
                                } else {
                                    if (c.getFrom().intValue() != 1) {
                                        c.setFrom(1);
                                        dbHelper.saveContacts(c);
                                    }
                                }
                            }

                            // A message with what 1 carries true when contacts were imported and
                            // false when none were found. The handler reloads members only for
                            // true.
                            Message msg = Message.obtain();
                            msg.obj = true;
                            msg.what = 1;
                            if (inviteHandler != null) {
                                inviteHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = false;
                            msg.what = 1;
                            if (inviteHandler != null) {
                                inviteHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            });
        }
    }

    private void setupListeners() {
        inviteAdapter.setSelectionListener(new ClickRule() {
            @Override
            public boolean matches(int selectedCount, int change) {
                boolean isOk = true;
                if (selectedCount + change <= getMaxCount()) {
                    String alert = (selectedCount + change > 0 ? "" : "") + "(" + (selectedCount + change) + "/" + getMaxCount() + ")";
                    setMenuText(alert);
                } else {
                    ToastUtil.showText("" + getMaxCount() + "");
                }
                findTextView(R.id.action_text_menu).setEnabled(selectedCount + change > 0);
                isOk = !(change + selectedCount > getMaxCount());
                return isOk;
            }

            @Override
            public int getMaxCount() {
                return maxCount;
            }
        });

        findTextView(R.id.action_text_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the group id and a JSON of the selected contacts. On success it clears the
                // selection, refreshes upload status and closes the host 300 ms later if the
                // fragment is still alive; onFinish dismisses the loading dialog. The analytics
                // event is logged when the request is sent, not when it succeeds.
                List<WMContacts> selectedItems = inviteAdapter.getSelectedContacts();

                Params params = new Params();
                params.put("group_id", group.getGroupId());
                params.put("user_json", PostJsonBuilder.buildContactsJson(selectedItems));
                LoadingDialog.showLoading(getActivity(), "", true);
                HTTP_REQUEST.GROUP_INVITE.execute(params, new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        inviteAdapter.clearSelection();
                        refreshUploadStatus();
                        postDelayedIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                finishHost();
                            }
                        }, 300);
                    }

                    @Override
                    public void onFinish() {
                        LoadingDialog.dismissLoading();
                    }
                });
                EventAgent.logEvent("GROUP_INVITE_BY_FRIEND");
            }
        });
    }

    /**
     * Carries import results back to the fragment. Messages are ignored once the fragment is
     * unavailable, and only what 1 is handled: it dismisses the loading dialog and, when obj is
     * true, reloads the member-based list.
     */
    private static class InviteHandler extends WeakHandler<GroupInviteFragment> {

        public InviteHandler(GroupInviteFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleWeakMessage(GroupInviteFragment fragment, Message msg) {
            if (!fragment.isUnavailable()) {
                switch (msg.what) {
                    case 1:
                        if (msg.obj == null) {
                            return;
                        }
                        if (fragment.inviteAdapter == null) {
                            return;
                        } else {
                            LoadingDialog.dismissLoading();
                            if ((Boolean) msg.obj) {
                                fragment.loadMembers();
                            }
                        }
                        break;
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released on destroy. It is null when the group was not found, hence the
        // check.
        if (inviteAdapter != null) {
            inviteAdapter.release();
        }
    }
}
