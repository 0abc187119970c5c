package com.norvilia.withme.module.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallBack;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.account.UserSession;
import com.norvilia.withme.android.HouseInfo;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.db.HouseDao;
import com.norvilia.withme.db.NodeMsgStore;
import com.norvilia.withme.imageloader.ImageLoader;
import com.norvilia.withme.imageloader.ImageSize;
import com.norvilia.withme.model.TogetherDay;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.timeline.adapter.TimelineAdapter;
import com.norvilia.withme.module.upload.UploadListener;
import com.norvilia.withme.module.welcome.PersonCardActivity;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.listview.TogetherListView;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TogetherFragment extends BaseFragment {

    private static final String TAG = TogetherFragment.class.getSimpleName();
    TogetherListView listView;
    View headerView;
    private View statusBarView;
    View hoverHeader;
    View actionBar;
    TextView titleText;
    HouseInfo house;
    String houseId;
    TimelineAdapter adapter;
    private TextView countText;

    private View friendKit;
    private View selfKit;
    private View countView;


    CircleTextImageView selfIcon;
    private CircleTextImageView friendIcon;

    WMContacts friend;
    View blueHover;
    UrlImageView headerBg;
    private int kitTopStart;
    private int kitTopEnd;
    private int kitRightStart;
    private int kitRightEnd;
    private int selfKitRightStart;
    private int selfKitRightEnd;
    private int kitSizeStart;
    private int kitSizeEnd;
    int headerHeight;
    int actionBarHeight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_together_view);
        registerReceivers();

        setUploadListener(new UploadListener() {
            @Override
            public void onUploadDone(boolean success) {
                // A successful upload reloads from the local store, and showNodes then stops both
                // indicators. On failure nothing is reloaded, so the indicators must be stopped
                // here.
                if (success) {
                    loadLocalNodes();
                } else {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void registerReceivers() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WMNodeMsg node = intent.getParcelableExtra("nodeMsg");
                adapter.updateNodeMsg(node);
                // Clearing the flag makes the next onResume skip refreshCount(true), so
                // updateNewCount is not called on that resume.
                resumed = false;
            }
        }, new String[]{"ACTION_UPDATE_TOGETHER"});

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String nodeId = intent.getStringExtra("nodeMsgId");
                adapter.removeNodeMsg(nodeId);
            }
        }, new String[]{"ACTION_DELETE_NODE_MSG"});

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // house keeps its last value when the lookup finds nothing. The views are only
                // changed when a house is found.
                HouseInfo found = HouseDao.getInstance(getContext()).getHouse(houseId);
                TextView view = findChildView(hoverHeader, R.id.house_who);
                if (found != null) {
                    house = found;
                    titleText.setText(house.getName());
                    headerBg.setImageUrl(house.getBgUrl(), R.drawable.withme_friend_bg1);
                    view.setText(house.getName());
                }
            }
        }, new String[]{"ACTION_UPDATE_HOUSE"});

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without an "open" extra the comment state stays as it is.
                adapter.setCommentOpen(intent.getBooleanExtra("open", adapter.isCommentOpen()));
            }
        }, new String[]{"ACTION_COMMENT_OPEN"});

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (selfIcon != null) {
                    selfIcon.showImage(UserSession.getPhoto(), R.drawable.ic_default_icon);
                }
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because showNodes already shows the count once loading ends.
        // Later resumes call updateNewCount first.
        if (resumed) {
            refreshCount(true);
        }
        resumed = true;
    }

    boolean resumed = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        houseId = getArguments().getString("house_id");
        friend = getArguments().getParcelable("friend");
        house = HouseDao.getInstance(getContext()).getHouse(houseId);
        // With no house the fragment finishes before listView and adapter are set. loadLocalNodes
        // checks listView for this case.
        if (house == null) {
            ToastUtil.showText("未找到小窝");
            finish();
        } else {
            listView = findViewTyped(android.R.id.list);
            // Pull-down refresh is off, so onRefresh is left empty. Only load-more is handled.
            listView.setDownPullToRefreshEnable(false);
            listView.setLoadCallBack(new LoadCallBack() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            // initViews adds the header views, so it runs before setAdapter.
            initViews();
            adapter = new TimelineAdapter(getActivity(), house.getType() == 1);
            listView.setAdapter(adapter);
            findViewTyped(R.id.action_modify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 小窝设置
                    Intent it = new Intent(getActivity(), ModifyHouseActivity.class);
                    it.putExtra("house_id", house.getHouseId());
                    startActivity(it);
                }
            });
            setClickListener(R.id.house_build, new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 建造
                    Intent it = new Intent(getActivity(), PublishTimeLineActivity.class);
                    it.putExtra("isOffLine", false);
                    it.putExtra("house_id", houseId);
                    it.putExtra("friend", (Parcelable) friend);
                    startActivity(it);
                }
            });
            loadNodeMsgs();
        }
    }

    private void loadNodeMsgs() {
        // Node messages passed in the arguments are turned into days. Without them the house's
        // days are read from the local store.
        final List serializable = (List) getArguments().getSerializable("nodeMsgs");
        if (serializable == null) {
            loadLocalNodes();
        } else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<TogetherDay> models = NodeMsgStore.getInstance(getActivity()).getTogetherDays(serializable);
                    // The store is read off the main thread, and the result goes back to the UI
                    // thread because showNodes touches the adapter and views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNodes(models);
                        }
                    });
                }
            });

        }
    }

    public void initViews() {
        setClickListener(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_together_header, listView, false);
        listView.addHeaderView(headerView);
        listView.setPullView(headerView);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.timeline_header_height);
        statusBarView = LayoutInflater.from(getContext()).inflate(R.layout.item_together_status_bar, listView, false);
        listView.addHeaderView(statusBarView);

        actionBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        hoverHeader = findViewTyped(R.id.together_hover_header);
        blueHover = headerView.findViewById(R.id.together_blue_hover);
        actionBar = findViewTyped(R.id.together_actionbar_layout);
        friendKit = findViewTyped(R.id.friend_kit);
        selfKit = findViewTyped(R.id.self_kit);
        // countView and countText are the same R.id.count view in friendKit. One is resized by
        // layoutKits and the other carries the number.
        countView = findChildView(friendKit, R.id.count);
        friendKit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonCardActivity.start(getActivity(), friend.friendUid);
            }
        });
        selfKit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonCardActivity.start(getActivity(), UserSession.getUid());
            }
        });

        titleText = findViewTyped(R.id.action_center_title);
        headerBg = findChildView(headerView, R.id.together_header_bg);
        selfIcon = findChildView(selfKit, R.id.icon);
        friendIcon = findChildView(friendKit, R.id.icon);
        countText = findChildView(friendKit, R.id.count);
        selfIcon.showImage(UserSession.getPhoto(), R.drawable.ic_default_icon);
        if (StringUtil.isBlank(friend.photo)) {
            friendIcon.setText(friend.getName());
        } else {
            friendIcon.showImage(friend.photo, R.drawable.ic_default_icon);
        }
        selfIcon.setBorderWidth(6);
        // White at alpha 80 of 255 gives a semi-transparent ring.
        selfIcon.setBorderColor(Color.argb(80, 255, 255, 255));
        friendIcon.setBorderWidth(6);
        friendIcon.setBorderColor(Color.argb(80, 255, 255, 255));
        titleText.setText(house.getName());
        ImageLoader.getInstance().display(headerBg, ImageSize.SIZE_S, house.getBgUrl());
        TextView who = findChildView(hoverHeader, R.id.house_who);
        // The hover header's title is cut to 11 characters, while the action bar title gets the
        // full name.
        who.setText(StringUtil.truncateWithEllipsis(house.getName(), 11));
        kitTopStart = ScreenUtils.dpToPx(50) + getResources().getDimensionPixelSize(R.dimen.status_bar_padding_top);
        kitTopEnd = ScreenUtils.dpToPx(4) + getResources().getDimensionPixelSize(R.dimen.status_bar_padding_top);
        kitSizeStart = ScreenUtils.dpToPx(56);
        kitSizeEnd = ScreenUtils.dpToPx(40);
        // The two right margins differ by kitSizeStart + 8dp, so when expanded the kits are one
        // kit width apart with 8dp between them. When collapsed they differ by kitSizeEnd + 4dp,
        // leaving 4dp.
        selfKitRightStart = ScreenUtils.screenWidth / 2 - kitSizeStart - ScreenUtils.dpToPx(4);
        kitRightStart = ScreenUtils.screenWidth / 2 + ScreenUtils.dpToPx(4);
        selfKitRightEnd = ScreenUtils.dpToPx(12);
        kitRightEnd = ScreenUtils.dpToPx(12) + kitSizeEnd + ScreenUtils.dpToPx(4);
        // Start in the expanded layout before any scroll event arrives.
        layoutKits(0);
        listView.addScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header and the status bar view are list positions 0 and 1, so a first
                // visible position of 2 or more means both have scrolled off. p is how far the
                // header's bottom still sits below the action bar.
                float p = headerView.getBottom() - actionBarHeight;
                if (p < 0 || listView.getFirstVisiblePosition() >= 2) {
                    blueHover.setVisibility(View.GONE);
                    actionBar.setVisibility(View.GONE);
                    hoverHeader.setVisibility(View.VISIBLE);
                    layoutKits(1);
                    return;
                }
                // Alpha runs from 0 with the header fully shown to 1 as its bottom meets the
                // action bar. With headerHeight 600px and actionBarHeight 150px, p = 225 gives
                // alpha 1 - 225/450 = 0.5.
                if (p > headerHeight - actionBarHeight) {
                    blueHover.setAlpha(0);
                    actionBar.setAlpha(1);
                    layoutKits(0);
                } else {
                    float alpha = 1 - p / (headerHeight - actionBarHeight);
                    blueHover.setAlpha(alpha);
                    actionBar.setAlpha(1 - alpha);
                    layoutKits(alpha);
                }
                actionBar.setVisibility(View.VISIBLE);
                blueHover.setVisibility(View.VISIBLE);
                hoverHeader.setVisibility(View.GONE);
            }
        });
    }

    private float lastProgress = -1;

    // Interpolates the kits' margins and size between the expanded (0) and collapsed (1) header.
    private void layoutKits(float p) {
        // Scrolling fires on every frame, so the layout is only redone when progress changes.
        // lastProgress starts at -1 so the first call with 0 still lays the kits out.
        if (this.lastProgress != p) {
            Logger.debug(TAG, "calculateKitLayout " + p);
            this.lastProgress = p;
            int top = (int) (kitTopStart + (kitTopEnd - kitTopStart) * p);
            int right = (int) (kitRightStart + (kitRightEnd - kitRightStart) * p);
            int selfRight = (int) (selfKitRightStart + (selfKitRightEnd - selfKitRightStart) * p);
            // At p = 0.5 the size is 56dp + (40dp - 56dp) * 0.5 = 48dp.
            int size = (int) (kitSizeStart + (kitSizeEnd - kitSizeStart) * p);
            ((FrameLayout.LayoutParams) friendKit.getLayoutParams()).setMargins(0, top, right, 0);
            ((FrameLayout.LayoutParams) selfKit.getLayoutParams()).setMargins(0, top, selfRight, 0);

            friendKit.getLayoutParams().height = size;
            friendKit.getLayoutParams().width = size;
            selfKit.getLayoutParams().height = size;
            selfKit.getLayoutParams().width = size;
            // The badge stays at a fixed ratio of the kit: 56dp gives 16dp and 40dp gives about
            // 11dp.
            countView.getLayoutParams().height = (int) (size / 3.5);
            countView.getLayoutParams().width = (int) (size / 3.5);
            friendKit.requestLayout();
            selfKit.requestLayout();
            countView.requestLayout();
        }
    }

    public void refreshCount(boolean save) {
        // save = true updates the adapter's new count before it is read. A count of zero or less
        // hides the badge.
        if (save) {
            adapter.updateNewCount();
        }
        int count = adapter.getNewCount();
        if (count > 0) {
            countText.setText(String.valueOf(count));
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    public void loadLocalNodes() {
        // This can be reached from the upload callback after the fragment has detached, or when
        // setup was skipped.
        if (getActivity() == null || listView == null) {
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TogetherDay> models = NodeMsgStore.getInstance(getActivity()).getHouseTogetherDays(houseId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNodes(models);
                    }
                });
            }
        });
    }

    private void showNodes(List<TogetherDay> models) {
        adapter.setDays(models);
        listView.stopRefresh();
        refreshCount(false);
        // The kits and the build button only become visible once the first set of days has been
        // shown.
        selfKit.setVisibility(View.VISIBLE);
        friendKit.setVisibility(View.VISIBLE);
        if (findViewTyped(R.id.house_build) != null) {
            findViewTyped(R.id.house_build).setVisibility(View.VISIBLE);
        }
        listView.stopLoadMore();
    }
}
