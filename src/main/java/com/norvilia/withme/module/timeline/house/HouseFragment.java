/*
 * Shows one house's timeline as a list of day groups under a header that fades the action bar in
 * as it scrolls away, and offers entry points to publish, record voice, import photos, share
 * nodes, open settings and open history. onCreate registers the broadcast receivers and the upload
 * state listener. onActivityCreated looks up the house in HouseCache by the "house_id" argument.
 * Only when the house is found does it build the list, header, adapter and click bindings, then
 * load the timeline and wire the build button. Timeline data is always grouped by day in a
 * background LifecycleTask and handed to DayItemAdapter.loadDays on the result. The receivers,
 * scroll listener and click handlers all share the fields set up in onActivityCreated and
 * setupHeader.
 */
package com.norvilia.withme.module.timeline.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.House;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.listener.MultiClickListener;
import com.norvilia.withme.module.audio.AudioRecorder;
import com.norvilia.withme.module.audio.RecordDialog;
import com.norvilia.withme.module.common.MoreMenuPopup;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.publish.AudioSendDialog;
import com.norvilia.withme.module.telchat.support.AudioChecks;
import com.norvilia.withme.module.timeline.adapter.groupmodel.ItemDataDay;
import com.norvilia.withme.module.timeline.group.GroupShareNodesActivity;
import com.norvilia.withme.module.timeline.house.adapter.DayItemAdapter;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.module.dataloading.ContactsImporter;
import com.norvilia.withme.module.timeline.touch.LongPressTouchListener;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.listview.TogetherListView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ScreenUtils;

import java.util.List;

public class HouseFragment extends BaseBarFragment {

    private static final String TAG = HouseFragment.class.getSimpleName();

    /**
     * houseId comes from the "house_id" argument. house is the cached record for it and is re-read
     * when ACTION_UPDATE_HOUSE arrives.
     */
    private String houseId;
    private House house;

    private TogetherListView listView;
    private DayItemAdapter adapter;

    /**
     * Action bar height in pixels, used as the scroll distance over which the bar goes from
     * transparent to opaque.
     */
    private int headerHeight;
    /**
     * Inflated list header holding both avatars and the background image. Its bottom edge drives
     * the bar's alpha.
     */
    private View headerView;
    private UrlImageView backgroundImage;
    private TextView titleView;

    private View actionBar;

    /**
     * Built on the first tap of house_more and reused for later taps.
     */
    private MoreMenuPopup moreMenu;

    /**
     * Every RecordDialog created by initBuildButton shares this listener. It starts recording when
     * a dialog appears and decides what happens to the recording when the dialog is dismissed.
     */
    RecordDialog.RecordDialogListener voiceListener = new RecordDialog.RecordDialogListener() {

        int lastStatus = -1;

        @Override
        public void onShown() {
            // Recording starts as soon as the dialog is visible, so the long press that opens it
            // is also the start of the clip.
            lastStatus = -1;
            AudioRecorder.startRecord();

        }

        @Override
        public void onDismissed(int status) {

            lastStatus = -1;

            // Only status 3 keeps the recording. stopRecord returns the file path, and AudioChecks
            // must accept that file before it goes to AudioSendDialog with this house's id;
            // otherwise a toast is shown instead.
            switch (status) {

                case 3:

                    String path = AudioRecorder.stopRecord();

                    if (AudioChecks.isAudioQualified(path)) {

                        new AudioSendDialog(getActivity())
                                .setHouseId(house.getHouse_id())
                                .loadAudio(path);

                    } else {

                        ToastUtil.showText("语音内容少于3秒");
                    }

                    break;

                default:
                    // Every other status still stops the recorder and drops the path, so no
                    // dismissal leaves recording running.
                    AudioRecorder.stopRecord();
                    break;
            }
        }

        @Override
        public void onStatusChanged(int status) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_house_view);
        registerReceivers();
        // Upload state changes reload the timeline only when the notification reports changed
        // data.
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    refreshTimeline();
                }
            }
        });
    }

    /**
     * Each receiver below handles one action string and updates a single part of the screen,
     * without reloading the whole fragment except for ACTION_UPDATE_NODE_MSG.
     */
    private void registerReceivers() {
        this.registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "nodeMsgId" extra names the message the adapter should drop.
                String localId = intent.getStringExtra("nodeMsgId");
                adapter.removeByMsgId(localId);
            }
        }, new String[]{"ACTION_DELETE_NODE_MSG"});

        this.registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The house is re-read from the cache so later clicks use the updated record.
                // Title and background are redrawn only when the cache still holds the house.
                house = HouseCache.getInstance(getContext()).findById(houseId);
                if (house != null) {
                    titleView.setText(house.getHouse_name());
                    ImageLoadManager.getInstance().display(backgroundImage, ImageSize.SIZE_L,
                            house.getHouse_background(), R.drawable.withme_friend_bg1);
                }
            }
        }, new String[]{"ACTION_UPDATE_HOUSE"});

        this.registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // headerView stays null until setupHeader has run, so a self update that arrives
                // earlier skips the avatar refresh.
                if (headerView != null) {
                    bindUserAvatar(headerView.findViewById(R.id.user1), UserStore.getUserId());
                }
            }
        }, new String[]{"ACTION_SELF_UPDATE"});

        this.registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "node_native_id" extra names the node the adapter marks as read.
                String nodeId = intent.getStringExtra("node_native_id");
                adapter.markReadByNodeId(nodeId);
            }
        }, new String[]{"ACTION_UPDATE_NODE_ITEM"});

        this.registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any node message update rebuilds the whole timeline from the database.
                // HouseHistoryFragment.markAllRead sends this action.
                refreshTimeline();
            }
        }, new String[]{"ACTION_UPDATE_NODE_MSG"});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(R.id.action_setting, R.id.action_message);
        houseId = getArguments().getString("house_id");
        house = HouseCache.getInstance(getContext()).findById(houseId);
        // Without a cached house nothing below is built, and the host is finished straight away.
        if (house == null) {
            ToastUtil.showText("");
            finishHost();
        } else {

            listView = findViewTyped(android.R.id.list);
            // Pull-down refresh is disabled. The load-more callback only refreshes upload status
            // and does not fetch further pages.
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
            // setupHeader needs listView and house already assigned, because it inflates into the
            // list and reads the house name, background and friend uid.
            setupHeader();

            adapter = new DayItemAdapter(getActivity());
            // Each item count change reveals the bottom layout, ends the list's loading state and
            // shows the red dot on the message icon only while adapter.getNewCount() is above
            // zero.
            adapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
                @Override
                public void onCountChanged(int i) {
                    if (!isUnavailable()) {

                        setViewVisible(R.id.bottom_layout, true);

                        postNow(new Runnable() {
                            @Override
                            public void run() {
                                listView.showNoMore();
                                listView.stopRefreshing();
                            }
                        });

                        ((WMImageView) (getMenuIcon(R.id.action_message).getImageView())).setCircleMargins(0, 0, 3.0F);
                        ((WMImageView) (getMenuIcon(R.id.action_message).getImageView())).setShowRedCircle(adapter.getNewCount() > 0);

                    }

                }
            });

            listView.setAdapter(adapter);


            bindClick(R.id.house_back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            bindClick(R.id.action_setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAgent.logEvent("HOUSE_SETTING_CLICK");
                    Intent it = new Intent(getActivity(), ModifyHouseActivity.class);
                    it.putExtra("house_id", house.getHouse_id());
                    startActivity(it);
                }
            });

            bindClick(R.id.action_message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAgent.logEvent("HOUSE_HISTORY_CLICK");
                    Intent it = new Intent(getActivity(), HouseHistoryActivity.class);
                    it.putExtra("house_id", houseId);
                    startActivity(it);
                }
            });

            bindClick(R.id.house_more, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is built once with two items. Each item dismisses the menu before
                    // starting its action.
                    if (moreMenu == null) {
                        moreMenu = new MoreMenuPopup((BaseActivity) getActivity());
                        moreMenu.addItemRes(R.drawable.ic_group_import_pic, R.string.fast_import, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventAgent.logEvent("HOUSE_IMPORT_PHOTO_CLICK");
                                moreMenu.dismiss();
                                importPhotos();
                            }
                        });

                        moreMenu.addItemRes(R.drawable.ic_group_import_node, R.string.import_me, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EventAgent.logEvent("HOUSE_IMPORT_NODE_CLICK");
                                moreMenu.dismiss();
                                shareNodes();
                            }
                        });

                        moreMenu.applyItems();
                    }
                    // The menu is shown only when it is not already open, placed 10dp in from the
                    // bottom-right corner.
                    if (!moreMenu.isShowing()) {
                        moreMenu.showAtGravity(Gravity.BOTTOM | Gravity.RIGHT, ScreenUtils.dpToPx(10.0F), ScreenUtils.dpToPx(10.0F));
                    }
                }
            });

            // The timeline is loaded before the build button is wired, after every view it touches
            // has been set up.
            loadTimeline();

            initBuildButton();
        }
    }

    /**
     * A long press on house_build opens a recording dialog and feeds it the rest of the touch
     * stream. A plain tap opens the publish screen instead.
     */
    private void initBuildButton() {
        findViewTyped(R.id.house_build).setOnTouchListener(new LongPressTouchListener() {

            RecordDialog recordDialog;

            @Override
            public void onLongPress(View view, MotionEvent event) {
                // Masking with ACTION_MASK removes the pointer index bits, so pointer variants of
                // an action match the plain constants below.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A dialog still showing from an earlier press is detached from
                        // voiceListener before it is dismissed, so its dismissal does not reach
                        // the shared listener.
                        if (recordDialog != null && recordDialog.isShowing()) {
                            recordDialog.setListener(null);
                            recordDialog.dismiss();
                        }
                        recordDialog = new RecordDialog((BaseActivity) getActivity());
                        recordDialog.setListener(voiceListener);
                        recordDialog.setBorderLimit(true);
                        recordDialog.showCenter();
                        // The down event itself is forwarded, so the new dialog sees the gesture
                        // from its start. Moves, up and cancel are forwarded the same way while a
                        // dialog exists.
                        recordDialog.onTouch(view, event);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (recordDialog != null) {
                            recordDialog.onTouch(view, event);
                        }
                        break;

                    default:
                        if (recordDialog != null) {
                            recordDialog.onTouch(view, event);
                        }
                        break;
                }
            }

            @Override
            public void onTap(View view, MotionEvent event) {
                // The publish screen receives "isOffLine" false and the house id. A friend contact
                // is added only when the contacts database resolves the house's friend uid to a
                // user.
                EventAgent.logEvent("HOUSE_BUILD_NODE_CLICK");
                Intent it = new Intent(getActivity(), PublishTimeLineActivity.class);
                it.putExtra("isOffLine", false);
                it.putExtra("house_id", houseId);

                User user = ContactsDbHelper.getInstance(getActivity()).toUser(house.getFriend_uid());
                if (user != null) {
                    it.putExtra("friend", (Parcelable) new WMContacts(user));
                }
                startActivity(it);
            }
        });
    }

    /**
     * Opens the photo importer with type 3 and this house's id in its extras.
     */
    private void importPhotos() {
        Intent intent = new Intent(getActivity(), ImportPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putString("house_id", house.getHouse_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The share screen opens only when ContactsImporter reports state code 1. Any other code does
     * nothing.
     */
    private void shareNodes() {

        ContactsImporter.importContacts(getActivity(), new ResultCallback() {
            @Override
            public void onResult(int stateCode, Object... args) {
                if (stateCode == 1) {
                    GroupShareNodesActivity.startForHouse(getActivity(), house.getHouse_id());
                }
            }
        });


    }

    /**
     * A non-empty serializable list in the arguments is grouped by day and shown directly. With no
     * arguments, or a missing or empty list, it falls back to refreshTimeline, which reads from
     * the database.
     */
    private void loadTimeline() {
        if (getArguments() != null) {
            List items = (List) getArguments().getSerializable("");
            if (items != null && items.size() != 0) {
                new LifecycleTask<Void, List<ItemDataDay>>(this) {
                    @Override
                    public List<ItemDataDay> runInBackground(Void... data) {
                        // isUnavailable is checked on the worker thread so no database work runs
                        // for a fragment that is gone. The result is then null.
                        return isUnavailable() ? null : NodeMsgDbHelper.getInstance(getContext()).
                                groupByDay(items);
                    }

                    @Override
                    public void onResult(List<ItemDataDay> nodes) {
                        // Checked again on delivery, because the fragment may have gone or the
                        // adapter may not exist by the time grouping finishes.
                        if (!isUnavailable() && adapter != null) {
                            adapter.loadDays(nodes);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                refreshTimeline();
            }
        } else {
            refreshTimeline();
        }
    }

    /**
     * Shows the user's photo when it is not blank, otherwise their display name as text. It adds a
     * semi-transparent white border (alpha 136 of 255, width 6) and opens their person card on
     * click. An unknown uid leaves the view untouched and not clickable.
     */
    private void bindUserAvatar(View sender, String friend_uid) {
        CircleTextImageView imageView = (CircleTextImageView) sender.findViewById(R.id.icon);
        final User user = ContactsDbHelper.getInstance(getActivity()).toUser(friend_uid);
        if (user != null) {
            if (!StringUtil.isBlank(user.getPhoto())) {
                ImageLoadManager.getInstance().display(imageView, ImageSize.SIZE_SSS, user.getPhoto(), R.drawable.ic_default_icon);
            } else {
                imageView.setText(user.getShowName());
            }
            imageView.setBorderColor(Color.argb(136, 255, 255, 255));
            imageView.setBorderWidth(6);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonCardActivity.start(getActivity(), user.getUid());
                }
            });
        }

    }

    public void setupHeader() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_house_header_view, listView, false);
        bindUserAvatar(headerView.findViewById(R.id.user1), UserStore.getUserId());
        bindUserAvatar(headerView.findViewById(R.id.user2), house.getFriend_uid());
        listView.addHeaderView(headerView);
        listView.setPullView(headerView);
        // Example of how this is used: with a value of 150px, a header whose bottom sits at 60px
        // gives a bar alpha of 153 and the dark style.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        actionBar = findViewTyped(R.id.action_bar);
        actionBar.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick() {
                // A multi-click on the bar scrolls a non-empty list to the top. From first visible
                // position 11 or beyond it first jumps to row 10, so the smooth scroll covers at
                // most ten rows.
                if (!isUnavailable()) {
                    boolean isEmpty = adapter.isEmpty();
                    if (!isEmpty) {
                        if (listView.getFirstVisiblePosition() < 11) {
                            listView.smoothScrollToPosition(0);
                        } else {
                            listView.setSelection(10);
                            listView.smoothScrollToPosition(0);
                        }
                    }
                }
            }
        });
        titleView = findViewTyped(R.id.action_bar_center_title);
        backgroundImage = findChildView(headerView, R.id.together_header_bg);
        titleView.setText(house.getHouse_name());
        ImageLoadManager.getInstance().display(backgroundImage, ImageSize.SIZE_L,
                house.getHouse_background(), R.drawable.withme_friend_bg1);
        // The bar starts fully transparent so the header image shows through.
        actionBar.getBackground().setAlpha(0);
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {

            int lastState = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                float headerBottom = headerView.getBottom();
                // The fade applies only while the header's bottom is still on screen and the first
                // visible position is 0 or 1. Past that the bar is forced opaque with dark icons.
                if (headerBottom >= 0 && listView.getFirstVisiblePosition() < 2) {
                    if (headerBottom > headerHeight) {
                        actionBar.getBackground().setAlpha(0);
                        updateBarStyle(0);
                    } else {
                        // Example: headerHeight 150 and headerBottom 60 give percent 0.6, alpha
                        // (int)(255 × 0.6) = 153, and style 1 because 0.6 > 0.5.
                        float percent = 1 - headerBottom * 1f / headerHeight;
                        actionBar.getBackground().setAlpha((int) (255 * percent));
                        updateBarStyle(percent > 0.5 ? 1 : 0);
                    }
                } else {
                    actionBar.getBackground().setAlpha(255);
                    updateBarStyle(1);
                }
            }

            // 0: light icons over the header image, 1: dark icons over the opaque bar
            public void updateBarStyle(int arg) {
                // lastState starts at 0, so icons and title color are swapped only when the style
                // actually flips, not on every scroll callback.
                if (arg != lastState) {
                    switch (arg) {
                        case 0:
                            getMenuIcon(R.id.action_message).setIcon(R.drawable.ic_group_history_white);
                            getMenuIcon(R.id.action_setting).setIcon(R.drawable.ic_group_setting_white);
                            findTextView(R.id.action_bar_center_title).setTextColor(Color.WHITE);
                            break;

                        case 1:
                            getMenuIcon(R.id.action_message).setIcon(R.drawable.ic_group_history_black);
                            getMenuIcon(R.id.action_setting).setIcon(R.drawable.ic_group_setting_black);
                            findTextView(R.id.action_bar_center_title).setTextColor(Color.rgb(67, 69, 71));
                            break;
                    }

                }
                lastState = arg;
            }

        });
    }

    /**
     * Does nothing until the activity is attached and listView exists, so calls before
     * onActivityCreated, or for a missing house, are skipped. It reads the house's visible node
     * messages and groups them by day in the background.
     */
    public void refreshTimeline() {
        if (getActivity() != null && listView != null) {
            new LifecycleTask<Void, List<ItemDataDay>>(this) {
                @Override
                public List<ItemDataDay> runInBackground(Void... data) {
                    if (isUnavailable()) {
                        return null;
                    }
                    List<NodeMsg> nodes = NodeMsgDbHelper.getInstance(getActivity()).listVisibleByHouse(houseId);
                    return NodeMsgDbHelper.getInstance(getContext()).groupByDay(nodes);
                }

                @Override
                public void onResult(List<ItemDataDay> nodes) {
                    if (!isUnavailable() && adapter != null) {
                        adapter.loadDays(nodes);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so read marks changed elsewhere, such as by
        // history's mark-all-read, show up here.
        refreshUploadStatus();
        if (adapter != null) {
            adapter.refreshReadStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter exists only when a house was found, hence the null check before
            // releasing it.
            adapter.release();
        }
    }
}
