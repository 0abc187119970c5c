/*
 * Shows the shared timeline between the signed-in user and one contact, which start() passes in as
 * a Parcelable extra. initView binds the header avatars, title and memory count, wires the adapter
 * and empty view, runs the first loadTogether and registers two broadcast receivers that reload
 * the list. loadTogether hands the repository lookup to NATIVE_REQUEST; on success it feeds the
 * days to the adapter and recounts the memories. The build button opens PublishTimeLineActivity
 * for the same contact, and only while a network connection exists.
 */
package com.norvilia.withme.module.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.account.UserSession;
import com.norvilia.withme.analytics.ActionTracker;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.data.TogetherRepository;
import com.norvilia.withme.model.TimeLineDay;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.timeline.adapter.TimeTogetherAdapter;
import com.norvilia.withme.request.DataProvider;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestCallback;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

public class TimeTogetherActivity extends BaseBarActivity implements View.OnClickListener{

    /**
     * The extra key "contact" must match the one initView reads, and the cast throws
     * ClassCastException unless WMContacts is Parcelable.
     */
    public static  void start(Context context,WMContacts wmContacts){
        Intent intent = new Intent(context,TimeTogetherActivity.class);
        intent.putExtra("contact",(Parcelable) wmContacts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_together_view);
        setIconsVisible(R.id.action_back, R.id.action_build_together);
        setBarEnabled(true);
        initView();
    }

    WMContacts contact;
    RefreshLoadListView listView;
    TimeTogetherAdapter adapter;
    private CircleTextImageView selfIcon;
    private CircleTextImageView friendIcon;
    private TextView titleView;
    TextView countView;
    private void initView() {
        // Without a contact nothing is bound, no load runs and no receivers register, so the view
        // fields stay null.
        contact = getIntent().getParcelableExtra("contact");
        if(contact == null){
            return ;
        }
        bindClick(R.id.action_build_together,this);
        listView = findViewTyped(android.R.id.list);
        selfIcon = findViewTyped(R.id.self_icon);
        friendIcon = findViewTyped(R.id.friend_icon);
        titleView = findViewTyped(R.id.together_title);
        countView = findViewTyped(R.id.together_count);
        adapter = new TimeTogetherAdapter(this,contact.friendUid);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.status_layout));
        ViewStateUtils.setEmptyText(listView.getEmptyView(),"你们竟然还没有时光\n赶快新建一个共同时光吧");
        // Pull-to-refresh is off, so the list reloads only from the first call and the two
        // broadcasts below.
        listView.getRefreshController().setRefreshEnabled(false);
        if(!StringUtil.isBlank(UserSession.getAvatarUrl())){
            selfIcon.setUrl(UserSession.getAvatarUrl());
        }else{
            selfIcon.setText(UserSession.getNickName());
        }
        // The display name prefers the remark, then the nickname, then a fixed fallback, so it is
        // never blank in the title or the avatar text.
        String name;
        if(StringUtil.isBlank(contact.remark)){
           name = contact.nickName;
        }else {
            name = contact.remark;
        }
        if (StringUtil.isBlank(name)) {
            name = "未知";
        }
        if(!StringUtil.isBlank(contact.photo)){
            friendIcon.setUrl(contact.photo);
        }else{
            friendIcon.setText(name);
        }
        String title = "我和 "+name+" 的故事";
        // The title prefix is three characters long, so the name span runs from 3 to 3 plus the
        // name's length; a 3-character name highlights 3 to 6.
        titleView.setText(StringUtil.highlightSpan(title,getResources().getColor(R.color.app_blue),3,name.length()+3));
        String summarize = "共 0 条记忆";
        // The span from 2 to 3 highlights the single placeholder digit until the first successful
        // load replaces the text.
        countView.setText(StringUtil.highlightSpan(summarize,getResources().getColor(R.color.app_blue),2,3));
        loadTogether(false);
        // An update broadcast reloads and scrolls to the top, while a delete broadcast reloads and
        // keeps the scroll position.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadTogether(true);
            }
        },new String[]{"ACTION_UPDATE_TOGETHER"});
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadTogether(false);
            }
        },new String[]{"ACTION_DELETE_MSG"});
    }

    public void loadTogether(final boolean isRefresh){
        // Loading is shown on loading_layout, and the callback hides status_layout, which is also
        // the list's empty view.
        ViewStateUtils.showLoadingState(findViewById(R.id.loading_layout));
        NATIVE_REQUEST.execute(new DataProvider() {
            @Override
            public Object load() {
                return TogetherRepository.getInstance(TimeTogetherActivity.this).getTogetherDays(contact.friendUid);
            }
        }, new RequestCallback() {
            @Override
            public void onResult(int resCode, Object... objs) {
                ViewStateUtils.hideView(findViewById(R.id.status_layout));
                // Result code 1 with at least one result object counts as success, and the first
                // object is cast unchecked to a list of days.
                if(resCode == 1 && objs != null && objs.length >0){
                    List<TimeLineDay> datas = (List<TimeLineDay>) objs[0];
                    adapter.setData(datas);
                    if(datas != null){
                        // The count totals the entries across all days: days holding 2 and 3
                        // entries give 5, and the span then covers the digits after the
                        // two-character prefix, here 2 to 3.
                        int count = 0;
                        for (int i = 0; i < datas.size(); i++) {
                            TimeLineDay day = datas.get(i);
                            count = count + day.contents.size();
                        }
                        String summarize = "共 "+count+" 条记忆";
                        countView.setText(StringUtil.highlightSpan(summarize,getResources().getColor(R.color.app_blue),2,2+String.valueOf(count).length()));
                    }
                    if (isRefresh && adapter.getCount() > 0) {
                        listView.setSelection(0);
                    }
                    // onRefreshSuccess runs only on success, while onRefreshComplete below runs
                    // for every result.
                    listView.onRefreshSuccess();
                }
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_build_together:{
                // The publish screen opens in online mode and gets the contact under the key
                // "friend"; the action is tracked after the screen is started.
                if(NetWorkUtil.isNetworkConnected(this)){
                    Intent intent = new Intent(TimeTogetherActivity.this,PublishTimeLineActivity.class);
                    intent.putExtra("isOffLine",false);
                    intent.putExtra("friend", (Parcelable) contact);
                    startActivity(intent);
                    ActionTracker.track("BUTTON_TOGETHER_BUILD");
                }else{
                    ToastUtil.showText("网络未连接，请检查");
                }
            }
            break;
        }
    }
}
