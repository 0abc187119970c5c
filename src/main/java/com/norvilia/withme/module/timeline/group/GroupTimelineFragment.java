/*
 * Shows one group's timeline: day-grouped group messages read from the local cache, under a header
 * with the group name, background, message count and up to three member avatars. onActivityCreated
 * looks up the group from the group_id argument and either finishes the host or builds the header,
 * the adapter and the button handlers in that order. Refreshes arrive from the upload state
 * listener, the action broadcasts registered in onCreate, onResume and the list's load-more
 * callback. loadTimeline reads messages off the main thread and hands the day groups to the
 * adapter, whose count listener updates the header count and the red circle on the history icon.
 * The fields group, selfMember and members are reloaded from the database by refreshGroupInfo and
 * refreshMemberAvatars and read later by the click handlers.
 */
package com.norvilia.withme.module.timeline.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.listener.MultiClickListener;
import com.norvilia.withme.module.audio.AudioRecorder;
import com.norvilia.withme.module.audio.RecordDialog;
import com.norvilia.withme.module.common.MoreMenuPopup;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.module.dataloading.ContactsImporter;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.publish.AudioSendDialog;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.telchat.support.AudioChecks;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemDataDay;
import com.norvilia.withme.module.timeline.group.adapter.GroupItemAdapter;
import com.norvilia.withme.module.timeline.touch.LongPressTouchListener;
import com.norvilia.withme.module.timeline.house.HouseFragment;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.listview.TogetherListView;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc   : 群组
 */

public class GroupTimelineFragment extends BaseBarFragment {

    private static final String TAG = HouseFragment.class.getSimpleName();

    private TogetherListView listView;

    private GroupItemAdapter adapter;

    private View headerView;
    private View actionBar;
    /**
     * Read from the fragment arguments in onActivityCreated; most database lookups, HTTP
     * parameters and launched screens key on it.
     */
    private String groupId;
    /**
     * Reloaded from the database on each refreshGroupInfo, so a group update broadcast can replace
     * it or set it to null.
     */
    private Group group;

    private MoreMenuPopup moreMenu;

    /**
     * Pixel height from a dimension resource; the scroll listener fades the bar background over
     * this much header movement.
     */
    private int actionBarHeight;

    private UrlImageView headerBgImage;
    private TextView centerTitle;

    /**
     * The current user's member record in this group, reloaded by checkMembership; loadTimeline
     * loads nothing while it is null because the message query needs its enter time.
     */
    private GroupMember selfMember;
    /**
     * Member list as read from the database, without the self record that refreshMemberAvatars may
     * append to its own copy; the settings screen receives this list.
     */
    private ArrayList<GroupMember> members;
    /**
     * Size of the avatar list including any appended self record; the invite button subtracts it
     * from 50 to get its limit.
     */
    private int memberCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_group_view);
        // Each receiver maps one action name to a reload of the matching part of the screen.
        registerReceivers();

        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                // Reloads only when the sync stored new data. A sync without new data is
                // ignored.
                if (dataChanged) {
                    loadTimeline();
                    refreshMemberAvatars();
                }
            }
        });

    }

    /**
     * Five receivers: a message delete removes one item by id, a self update redraws the avatars
     * and rechecks membership, a group update rewrites the header, a message update reloads the
     * whole timeline, and a node update marks one item read.
     */
    private void registerReceivers() {
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The adapter removes the matching item directly, with no reload from the cache.
                String id = intent.getStringExtra("groupMsgId");
                adapter.removeByMsgId(id);
            }
        }, new String[]{"ACTION_DELETE_GROUP_MSG"});

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMemberAvatars();
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshGroupInfo();
            }
        }, new String[]{"ACTION_UPDATE_GROUP"});

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadTimeline();
            }
        }, new String[]{"ACTION_UPDATE_GROUP_MSG"});

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Items are matched by the node_native_id extra here, not by a message id.
                String nodeId = intent.getStringExtra("node_native_id");
                adapter.markReadByNodeId(nodeId);
            }
        }, new String[]{"ACTION_UPDATE_NODE_ITEM"});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(new Integer[]{R.id.action_setting, R.id.action_message});


        // Expects arguments holding group_id; the screen needs a stored group row for that id.
        this.groupId = getArguments().getString("group_id");
        group = GroupDbHelper.getInstance(getContext()).findByGroupId(this.groupId);
        // With no stored group there is nothing to show, so the host is finished and no views,
        // adapter or handlers are set up.
        if (group == null) {
            ToastUtil.showRes(R.string.cannot_find_group);
            finishHost();
        } else {
            selfMember = GroupMemberDbHelper.getInstance(getActivity()).findSelf(groupId);
            // When the first enter time still equals the enter time, both the first enter time and
            // the refresh time are set to now and saved; after that the two usually differ, so
            // later opens skip this step. The values are compared with equals.
            if (selfMember != null && selfMember.getFirstEnterGroupTime().equals(selfMember.getEnterGroupTime())) {
                selfMember.setFirstEnterGroupTime(System.currentTimeMillis());
                selfMember.setRefreshEnterTime(System.currentTimeMillis());
                GroupMemberDbHelper.getInstance(getActivity()).saveMember(selfMember);
            }
            listView = (TogetherListView) findViewTyped(android.R.id.list);
            // Pull-down refresh is off; only the load-more callback does work, and it refreshes
            // the upload status rather than loading older messages.
            listView.setDownPullToRefreshEnable(false);
            listView.setLoadCallBack(new PullListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    refreshUploadStatus();
                }
            });

            // Needs listView already set, since the header is added to it, and runs before the
            // adapter exists and before setupHeaderActions and loadTimeline.
            setupHeaderView();

            adapter = new GroupItemAdapter(getActivity());
            // Each count change reveals the bottom bar, ends the list's loading state, rewrites
            // the header message count and shows the red circle on the history icon only when
            // getNewCount is above zero.
            adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
                @Override
                public void onCountChanged(int count) {
                    if (!isUnavailable()) {
                        setViewVisible(R.id.bottom_layout, true);
                        postNow(new Runnable() {
                            @Override
                            public void run() {
                                listView.showNoMore();
                                listView.stopRefreshing();
                            }
                        });
                        if (headerView != null) {
                            ((TextView) headerView.findViewById(R.id.group_count))
                                    .setText(String.format(ResourceUtils.getString(R.string.group_timeline_msg_count), adapter.getMessageCount()));
                        }
                        ((WMImageView) getMenuIcon(R.id.action_message).getImageView()).setCircleMargins(0, 0, 3.0F);
                        ((WMImageView) getMenuIcon(R.id.action_message).getImageView()).setShowRedCircle(adapter.getNewCount() > 0);
                    }
                }
            });
            listView.setAdapter(adapter);
            setupHeaderActions();
            loadTimeline();
            setupBuildButton();

        }

    }

    /**
     * A long press on the build button records audio through a RecordDialog fed with the raw touch
     * events; a short tap logs an event and opens the publish screen for this group.
     */
    private void setupBuildButton() {
        findViewTyped(R.id.house_build).setOnTouchListener(new LongPressTouchListener() {

            // Holds the dialog from the latest press so the later events of that gesture reach it;
            // null until the first long press.
            RecordDialog recordDialog;

            @Override
            public void onLongPress(View view, MotionEvent me) {
                switch (me.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (recordDialog != null) recordDialog.onTouch(view, me);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // A new press replaces any dialog still showing; its listener is cleared
                        // first so dismissing it does not call this fragment's onDismissed.
                        if (recordDialog != null && recordDialog.isShowing()) {
                            recordDialog.setListener(null);
                            recordDialog.dismiss();
                        }
                        recordDialog = new RecordDialog((BaseActivity) getActivity());
                        recordDialog.setListener(recordListener);
                        recordDialog.setBorderLimit(true);
                        recordDialog.showCenter();
                        // The DOWN event is forwarded to the new dialog too, as are the later
                        // events of the gesture in the other cases.
                        recordDialog.onTouch(view, me);
                        break;
                    default:
                        if (recordDialog != null) recordDialog.onTouch(view, me);
                        break;
                }
            }

            @Override
            public void onTap(View view, MotionEvent me) {
                EventAgent.logEvent("GROUP_BUILD_NODE_CLICK");
                Intent intent = new Intent(getActivity(), PublishTimeLineActivity.class);
                intent.putExtra("isOffLine", false);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
            }

        });
    }

    /**
     * One listener shared by every RecordDialog the build button creates; recording starts when a
     * dialog is shown and stops on each dismissal.
     */
    RecordDialog.RecordDialogListener recordListener = new RecordDialog.RecordDialogListener() {

        private int pendingStatus = -1;

        @Override
        public void onShown() {
            pendingStatus = -1;
            AudioRecorder.startRecord();
        }

        // Every dismissal stops the recorder. Only code 3 offers the file for sending. When
        // AudioChecks rejects the file, a toast is shown instead.
        @Override
        public void onDismissed(int success) {
            pendingStatus = -1;

            switch (success) {
                case 3:
                    // The value returned by stopRecord is checked by AudioChecks and, if accepted,
                    // loaded into a send dialog bound to this group.
                    String res = AudioRecorder.stopRecord();
                    if (AudioChecks.isAudioQualified(res)) {
                        new AudioSendDialog(getActivity())
                                .setGroupId(group.getGroupId())
                                .loadAudio(res);
                    } else {
                        ToastUtil.showText("语音内容少于3秒");
                    }
                    break;
                default:
                    AudioRecorder.stopRecord();
                    break;
            }
        }

        @Override
        public void onStatusChanged(int status) {

        }
    };


    /**
     * Reloads the self record; when it is missing or its user status is 99, shows a dialog whose
     * only button closes the host. Runs at the start of every refreshMemberAvatars call.
     */
    private void checkMembership() {
        selfMember = GroupMemberDbHelper.getInstance(getActivity()).findSelf(groupId);
        if (selfMember == null || selfMember.getUserStatus() == 99) {//被踢出
            final LollipopDialog dialog = new LollipopDialog(getActivity());
            dialog.setTitle(ResourceUtils.getString(R.string.tip));
            dialog.setContent(ResourceUtils.getString(R.string.group_kick_message));
            // Not cancelable, so the only way out is the button that finishes the host.
            dialog.setCancelable(false);
            dialog.setIknownButton(ResourceUtils.getString(R.string.iknown), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishHost();
                }
            });
            dialog.show();
        }
    }

    /**
     * Binds the back, settings, history and more buttons; the handlers read group, selfMember and
     * members at click time, so they see whatever the refresh methods stored last.
     */
    private void setupHeaderActions() {
        bindClick(R.id.house_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        bindClick(R.id.action_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("GROUP_SETTING_CLICK");
                Intent intent = new Intent(getActivity(), GroupSettingActivity.class);
                intent.putExtra("group_id", group.getGroupId());
                Bundle bundle = new Bundle();
                // The group goes in as a Serializable, the self record under group_owner and the
                // member list without the appended self record, all inside one Bundle under the
                // data extra.
                bundle.putSerializable("group", group);
                bundle.putParcelable("group_owner", selfMember);
                bundle.putParcelableArrayList("group_members", members);
                intent.putExtra("data", bundle);
                startActivity(intent);
            }
        });

        bindClick(R.id.action_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("GROUP_HISTORY_CLICK");
                Intent intent = new Intent(getActivity(), GroupHistoryActivity.class);
                intent.putExtra("group_id", groupId);
                // The history screen gets the first enter time only when a self record exists;
                // otherwise the time extra is left out.
                if (selfMember != null)
                    intent.putExtra("time", selfMember.getFirstEnterGroupTime());
                startActivity(intent);
            }
        });

        bindClick(R.id.house_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its two items are built on the first click and reused; a click
                // while it is already showing does nothing.
                if (moreMenu == null) {
                    moreMenu = new MoreMenuPopup((BaseActivity) getActivity());
                    moreMenu.addItemRes(R.drawable.ic_group_import_pic, R.string.fast_import, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgent.logEvent("GROUP_IMPORT_PHOTO_CLICK");
                            moreMenu.dismiss();
                            openImportPhoto();
                        }
                    });
                    moreMenu.addItemRes(R.drawable.ic_group_import_node, R.string.import_me, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgent.logEvent("GROUP_IMPORT_NODE_CLICK");
                            moreMenu.dismiss();
                            openShareNodes();
                        }
                    });
                    moreMenu.applyItems();
                }
                if (!moreMenu.isShowing()) moreMenu.showAtGravity(Gravity.BOTTOM | Gravity.RIGHT, ScreenUtils.dpToPx(10.0F), ScreenUtils.dpToPx(10.0F));
            }
        });
    }

    /**
     * Passes type 2 and the group id together in one Bundle of extras.
     */
    private void openImportPhoto() {
        Intent photoIntent = new Intent(getActivity(), ImportPhotoActivity.class);
        Bundle data = new Bundle();
        data.putInt("type", 2);
        data.putString("group_id", group.getGroupId());
        photoIntent.putExtras(data);
        startActivity(photoIntent);
    }

    /**
     * Runs the contact import first; the share screen opens only when the callback reports result
     * code 1, and any other code leaves the user here.
     */
    private void openShareNodes() {
        ContactsImporter.importContacts(getActivity(), new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object... result) {
                if (resultCode == 1) {
                    GroupShareNodesActivity.startForGroup(getActivity(), group.getGroupId());
                }
            }
        });
    }

    /**
     * Rebuilds the three avatar slots and the overflow label; needs headerView to exist. For
     * example, four members plus an available self record give five entries: the first three fill
     * the slots and user_more shows 5 and opens the full member list. With two entries the third
     * slot is hidden and user_more is gone.
     */
    private void refreshMemberAvatars() {
        checkMembership();
        members = GroupMemberDbHelper.getInstance(getActivity()).listGroupMembers(groupId);
        List<GroupMember> groupMembers = new ArrayList<>(members);
        // An unavailable self record is left out of both the avatars and memberCount.
        if (selfMember != null && selfMember.isAvailable()) groupMembers.add(selfMember);
        memberCount = groupMembers.size();
        int[] idsUserViews = new int[]{R.id.user1, R.id.user2, R.id.user3};

        // current user first, then most recently entered
        Collections.sort(groupMembers, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                GroupMember m1 = (GroupMember) o1;
                GroupMember m2 = (GroupMember) o2;
                // The current user is checked on both sides so that user sorts before everyone
                // else whichever argument it arrives in.
                if (UserStore.getUserId().equals(m1.getMemberUid())) {
                    return -1;
                } else if (UserStore.getUserId().equals(m2.getMemberUid())) {
                    return 1;
                } else {
                    // Arguments are swapped so a later refresh enter time sorts earlier, newest
                    // first.
                    return m2.getRefreshEnterTime().compareTo(m1.getRefreshEnterTime());
                }
            }
        });
        for (int i = 0; i < idsUserViews.length; i++) {
            if (i < groupMembers.size()) {
                headerView.findViewById(idsUserViews[i]).setVisibility(View.VISIBLE);
                bindMemberAvatar(headerView.findViewById(idsUserViews[i]), groupMembers.get(i));
            } else {
                headerView.findViewById(idsUserViews[i]).setVisibility(View.GONE);
            }
        }

        TextView moreTextView = (TextView) headerView.findViewById(R.id.user_more);
        if (groupMembers.size() > idsUserViews.length) {
            moreTextView.setVisibility(View.VISIBLE);
            // Shows the total entry count, not the number hidden beyond the three slots.
            moreTextView.setText(String.valueOf(groupMembers.size()));
            moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupMemberListActivity.class);
                    intent.putExtra("group_id", groupId);
                    startActivity(intent);
                }
            });
        } else {
            moreTextView.setVisibility(View.GONE);
            moreTextView.setOnClickListener(null);
        }

    }

    /**
     * Role 10 shows the host mark. A non-blank photo is loaded at SIZE_SSS with the default icon
     * as placeholder; otherwise the circle shows the member's display name as text. Tapping the
     * icon opens that member's person card.
     */
    private void bindMemberAvatar(View itemView, final GroupMember member) {
        CircleTextImageView icon = (CircleTextImageView)itemView.findViewById(R.id.icon);
        itemView.findViewById(R.id.host_mark).setVisibility(member.getRole() == 10 ? View.VISIBLE : View.GONE);
        if (!StringUtil.isBlank(member.getPhoto())) {
            ImageLoadManager.getInstance().display(icon, ImageSize.SIZE_SSS, member.getPhoto(), R.drawable.ic_default_icon);
        } else {
            icon.setText(member.getShowName());
        }
        icon.setBorderColor(Color.argb(0x88, 0xff, 0xff, 0xff));
        icon.setBorderWidth(6);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonCardActivity.start(getActivity(), member.getMemberUid());
            }
        });
    }

    /**
     * Rereads the group. When the fragment is usable and the header exists, rewrites the title,
     * background, name and message count, then redraws the avatars, which also rechecks
     * membership. If the row is gone, the header keeps its old values.
     */
    private void refreshGroupInfo() {
        group = GroupDbHelper.getInstance(getContext()).findByGroupId(this.groupId);
        if (!isUnavailable() && group != null && headerView != null) {
            centerTitle.setText(group.getGroupName());
            ImageLoadManager.getInstance().display(headerBgImage, ImageSize.SIZE_L, group.getGroupBackground(), R.drawable.withme_friend_bg1);
            ((TextView) headerView.findViewById(R.id.group_name)).setText(group.getGroupName());
            ((TextView) headerView.findViewById(R.id.group_count)).setText(String.format(ResourceUtils.getString(R.string.group_timeline_msg_count),
                    adapter == null ? 0 : adapter.getMessageCount()));
            refreshMemberAvatars();
        }
    }

    /**
     * Inflates the header into the list, also making it the list's pull view, then wires the
     * action bar, title and invite button before the first header fill.
     */
    public void setupHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_group_header_view, listView, false);
        listView.addHeaderView(headerView);
        listView.setPullView(headerView);

        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        actionBar = findViewTyped(R.id.action_bar);
        actionBar.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick() {
                // Scrolls back to the top. From position 11 or later the list first jumps to
                // position 10, so the smooth scroll covers at most ten rows; from position 40 it
                // jumps to 10 and then glides to 0.
                if (isUnavailable() || adapter.isEmpty()) return;
                if (listView.getFirstVisiblePosition() < 11) {
                    listView.smoothScrollToPosition(0);
                } else {
                    listView.setSelection(10);
                    listView.smoothScrollToPosition(0);
                }
            }
        });
        centerTitle = (TextView) findViewTyped(R.id.action_bar_center_title);
        headerBgImage = (UrlImageView)findChildView(headerView, R.id.together_header_bg);
        centerTitle.setVisibility(View.GONE);


        headerView.findViewById(R.id.group_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("GROUP_INVITE_CLICK");
                Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
                // The invite limit is 50 minus memberCount, never below zero: 12 entries give 38
                // and 55 give 0. memberCount comes from the last refreshMemberAvatars run.
                intent.putExtra("max_count", Math.max(50 - memberCount, 0));
                intent.putExtra("group_id", groupId);
                startActivity(intent);
            }
        });

        // The bar starts fully transparent, which matches state 0 in the scroll listener below.
        actionBar.getBackground().setAlpha(0);
        // The adapter is still null here, so the header count shows zero until the adapter reports
        // its first count.
        refreshGroupInfo();

        listView.addOnScrollListener(new AbsListView.OnScrollListener() {

            // Icon state last applied: 0 for white icons and a hidden title, 1 for dark icons and
            // a visible title.
            int lastState = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the header bottom is below the bar height, the bar stays clear; once it
                // rises within that height, alpha is (1 - bottom / height) times 255 and the icons
                // turn dark past half. With a height of 100 and a bottom of 30, the ratio 0.7
                // gives alpha 178 and state 1. Once the header bottom is above the top or position
                // 2 or later is first, the bar is opaque.
                float top = headerView.getBottom();
                if (top >= 0 && listView.getFirstVisiblePosition() < 2) {
                    if (top > actionBarHeight) {
                        actionBar.getBackground().setAlpha(0);
                        setIconState(0);
                    } else {
                        float alphaRatio = 1 - top * 1.0f / actionBarHeight;
                        actionBar.getBackground().setAlpha((int) (255 * alphaRatio));
                        setIconState(alphaRatio > 0.5 ? 1 : 0);
                    }
                } else {
                    actionBar.getBackground().setAlpha(255);
                    setIconState(1);
                }
            }

            // Swaps icons and title only when the state changes, so continuous scrolling does not
            // reapply them on every callback.
            public void setIconState(int state) {
                if (state != lastState) {
                    switch (state) {
                        case 0:
                            getMenuIcon(R.id.action_message).setIcon(R.drawable.ic_group_history_white);
                            getMenuIcon(R.id.action_setting).setIcon(R.drawable.ic_group_setting_white);
                            centerTitle.setVisibility(View.GONE);
                            break;
                        case 1:
                            getMenuIcon(R.id.action_message).setIcon(R.drawable.ic_group_history_black);
                            getMenuIcon(R.id.action_setting).setIcon(R.drawable.ic_group_setting_black);
                            centerTitle.setVisibility(View.VISIBLE);
                            centerTitle.setTextColor(Color.rgb(67, 69, 71));
                            break;
                    }
                }
                lastState = state;
            }
        });

        // Reports entering the group to the server and ignores the reply; the local self record's
        // refresh enter time is moved to now only when it is earlier than now.
        com.norvilia.withme.http.Params params = new com.norvilia.withme.http.Params();
        params.put("group_id", groupId);
        HTTP_REQUEST.GROUP_USER_ENTER_TIME_UPDATE.execute(params, new EmptyHttpCallback());
        GroupMember member = GroupMemberDbHelper.getInstance(getActivity()).findSelf(groupId);
        if (member != null && member.getRefreshEnterTime() < System.currentTimeMillis()) {
            member.setRefreshEnterTime(System.currentTimeMillis());
            GroupMemberDbHelper.getInstance(getActivity()).saveMember(member);
        }
    }

    /**
     * Works on the thread pool. The background step returns null when the fragment is unusable or
     * there is no self record; otherwise it lists recent messages for the group with the self
     * record's enter time as the bound and groups them by day. onResult passes the list to the
     * adapter only while the fragment is still usable.
     */
    private void loadTimeline() {
        // Returns early until onActivityCreated has set up the list, so early state changes or
        // broadcasts do nothing.
        if (isUnavailable() || null == listView) return;

        new LifecycleTask<Void, List<ItemDataDay>>(this) {

            @Override
            public List<ItemDataDay> runInBackground(Void... params) {
                if (isUnavailable() || null == selfMember) return null;
                List<GroupMsg> groupMsgs = GroupMsgCache.getInstance(getActivity())
                        .listRecent(groupId, selfMember.getEnterGroupTime());
                return GroupMsgCache.getInstance(getContext())
                        .groupByDay(groupMsgs);
            }

            @Override
            public void onResult(List<ItemDataDay> data) {
                if (!isUnavailable() && adapter != null) {
                    adapter.buildDayItems(data);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each resume refreshes the upload status and the adapter's read marks.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUploadStatus();
        if (adapter != null) adapter.refreshReadStatus();
    }


    /**
     * The adapter is released only if it was created; it stays null when the group was not found.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.release();
    }
}
