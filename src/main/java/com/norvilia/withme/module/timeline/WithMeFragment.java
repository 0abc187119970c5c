/*
 * Shows the local list of houses as a timeline, loading them from the house database on a
 * background thread and handing them to the adapter on the UI thread. A reload is triggered by the
 * local broadcast ACTION_UPDATE_HOUSE, by a successful upload, by a tap on the refresh icon and
 * once when the activity is created. onCreate picks the layout and registers these triggers, and
 * onActivityCreated binds the list, adapter and menu icons that loadData and the page listener
 * rely on. Paging at the bottom of the list goes through loadMore.
 */
package com.norvilia.withme.module.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallBack;
import com.norvilia.withme.R;
import com.norvilia.withme.android.HouseInfo;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.db.HouseDao;
import com.norvilia.withme.media.MediaConverter;
import com.norvilia.withme.module.HomePageActivity;
import com.norvilia.withme.module.timeline.adapter.ItemSelectListener;
import com.norvilia.withme.module.timeline.adapter.TimelineAdapter2;
import com.norvilia.withme.module.upload.UploadListener;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.ui.menu.MenuIcon;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;
import java.util.List;

public class WithMeFragment extends BaseBarFragment {

    private static final String TAG = WithMeFragment.class.getSimpleName();

    private MenuIcon buildIcon;
    private MenuIcon refreshIcon;
    RefreshLoadListView listView;
    TimelineAdapter2 adapter;

    // The refresh icon is only shown while the list is empty
    private void updateMenuIcons(boolean isBuilding){
        if(isBuilding){
            buildIcon.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
        }else{
            buildIcon.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.VISIBLE);
        }
    }

    private void registerReceivers(){
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // After the reload, the host activity is asked to close its open menu, so this
                // fragment assumes it is hosted by HomePageActivity.
                loadData();
                ((HomePageActivity)getActivity()).onMenuBackPressed();
            }
        }, new String[]{"ACTION_UPDATE_HOUSE"});
        addUploadListener(new UploadListener() {
            @Override
            public void onUploadComplete(boolean isSuccess) {
                // A failed upload leaves the list as it is.
                if(isSuccess){
                    loadData();
                }
            }
        });
    }

    public void loadData(){
        // The list's empty view shows a loading state until the background query finishes.
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // AsyncTask.execute runs this on AsyncTask's default executor, so the database
                // query and media conversion stay off the UI thread.
                List<HouseInfo> items = HouseDao.getInstance(getActivity()).queryAll();
                final List houses = new ArrayList<>();
                // A null or empty query result still produces an empty list, which is passed to
                // the adapter and clears old rows.
                if(items!=null&&items.size()>0){
                    for(HouseInfo item:items){
                        houses.add(MediaConverter.convert(getActivity(),item));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the query ran, so views are
                        // only touched if it is still available.
                        if(!isUnavailable()){
                            adapter.setData(houses);
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            // Once data has been set, the empty view switches from loading to its
                            // empty state.
                            ViewStateUtils.showEmptyState(listView.getEmptyView());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(new Integer[]{R.id.action_build});
        listView = (RefreshLoadListView) findViewById(R.id.list_withme);
        // Pull-down refresh is disabled, which is why onPullDown is left empty; only load-more at
        // the bottom does anything.
        listView.setDownPullToRefreshEnable(false);
        listView.setLoadCallBack(new LoadCallBack() {
            @Override
            public void onPullDown() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        adapter = new TimelineAdapter2(getActivity());


        listView.setEmptyView(findViewTyped(R.id.status_layout));

        listView.setAdapter(adapter);
        // On each page change, the host's unread badge is refreshed from the adapter, then
        // updateMenuIcons(position>0) runs: on page 0 both icons show, and on page 2 the refresh
        // icon is gone.
        adapter.setItemSelectListener(new ItemSelectListener() {
            @Override
            public void onPageSelected(int position) {
                if (!isUnavailable()){
                    ((HomePageActivity) getActivity()).setUnreadCount(adapter.getUnreadCount());
                }
                updateMenuIcons(position>0);
            }
        });

        buildIcon = (MenuIcon) findViewById(R.id.action_build);
        refreshIcon = (MenuIcon) findViewById(R.id.action_refresh);
        buildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CreateGuideActivity.class));
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Initial load, run once the views above are bound.
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource is chosen here, before the fragment's view hierarchy is built.
        setLayoutRes(R.layout.fragment_withme_v2);
        registerReceivers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onActivityCreated has run; on resume the rows are only redrawn,
        // not reloaded.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
