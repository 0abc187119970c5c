/*
 * Shows the user's messages fetched through MSG_RETRIEVE, paging with a cursor. Each successful
 * reply stores lastDate and lastId. A pull refresh later sends them back as last_date and
 * last_search_id and appends the page, while load-more and the first load send no cursor and
 * replace the list. A broadcast with the "ACTION_DELETE_MSG" action removes the messages of a
 * given node, and returning to the screen refreshes the adapter.
 */
package com.norvilia.withme.module.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.MessageParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.module.message.adapter.MessageAdapter;
import com.norvilia.withme.module.message.model.MessageInfo;
import com.norvilia.withme.module.message.model.WMMessage;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.ui.listview.feature.RefreshFeature;
import com.norvilia.withme.utils.AppUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import org.json.JSONObject;

public class MsgCenterActivity extends BaseBarActivity {

    RefreshLoadListView listView;
    MessageAdapter adapter;
    /**
     * lastDate and lastId hold the paging cursor from the last successful reply and stay null
     * until one arrives.
     */
    String lastDate;
    String lastId;


    /**
     * A blank loadStyle requests the first page and replaces the adapter's messages. Any other
     * value is sent as last_date together with lastId, and the reply is appended.
     */
    private void loadMessages(final String loadStyle) {

        Params params = new Params();
        params.put("uid", UserStore.getUserId());

        if (!StringUtil.isBlank(loadStyle)) {
            params.put("last_date", loadStyle);
            params.put("last_search_id", getLastId());
        }

        HTTP_REQUEST.MSG_RETRIEVE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                listView.stopRefreshing();
            }

            @Override
            public void onSuccess(JSONObject object) {
                MessageInfo messageData = new MessageInfo();
                boolean isSuccess = parseMessages(object, messageData);
                if (isSuccess) {
                    lastDate = messageData.lastDate;
                    lastId = messageData.lastId;
                    // An empty or missing page marks the list as having no more, but the cursor
                    // set above and the adapter update below still apply.
                    if(messageData.messages == null || messageData.messages.size() == 0){
                        listView.showNoMore();
                    }
                    if (StringUtil.isBlank(loadStyle)) {
                        adapter.setMessages(messageData.messages);
                    } else {
                        adapter.appendMessages(messageData.messages);
                    }
                } else {
                    ToastUtil.showText(getResources().getString(R.string.fail_get_msg));
                }

                // Checked whether or not parsing succeeded, so a failed first load with nothing
                // shown still ends in the empty state.
                if (adapter.getCount() == 0) {
                    ViewStateUtils.showEmptyState(listView.getEmptyView());
                }

               listView.stopRefreshing();
            }
        });
    }

    public boolean parseMessages(JSONObject jsonObject, MessageInfo messageData) {
        return MessageParser.parse(jsonObject, messageData);
    }

    public String getLastDate() {
        return lastDate;
    }

    public String getLastId() {
        return lastId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        setIconsVisible(R.id.action_back);
        setTitle(StringUtil.getStringRes(this, R.string.msg_center));

        initListView();
        loadMessages("");
    }

    @Override
    public void onBackPressed() {
        // When no other activity of the app is under this one, back opens HomePageActivity
        // instead of returning to the previous screen.
        if (!AppUtils.hasStackedActivities(this)) {
            startActivity(new Intent(this, HomePageActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            super.onBackPressed();
        }
    }

    public void initListView() {
        listView = (RefreshLoadListView) findViewTyped(R.id.list_msg);
        listView.addFeature(new RefreshFeature<>(this));

        listView.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {
                // If no successful load has set lastDate yet, nodeId is null and the delayed check
                // always skips, so a pull refresh does nothing until the first page arrives.
                final String nodeId = getLastDate();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //延迟1秒内若其他加载已改变 getLastDate()，equalsIgnoreCase 失败，跳过本次加载
                        if (nodeId != null && nodeId.equalsIgnoreCase(getLastDate())) {
                            loadMessages(getLastDate());
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                //从头重新加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages("");
                    }
                }, 500);
            }
        });
        adapter = new MessageAdapter(this);
        // The same status layout is both the list's empty view and the adapter's status view;
        // loadMessages hands it to showEmptyState through getEmptyView.
        listView.setEmptyView(findViewById(R.id.status_layout));
        adapter.setStatusView(findViewById(R.id.status_layout));
        listView.setAdapter(adapter);

        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Removes what findMessagesByNodeId returns for the broadcast's node_id from the
                // list and also deletes it by message id; a null result changes nothing.
                String nodeId = intent.getStringExtra("node_id");
                SparseArray<WMMessage> msgs = adapter.findMessagesByNodeId(nodeId);
                for (int i = 0; (msgs != null) && (i < msgs.size()); i++) {
                    adapter.removeMessage(msgs.get(i));
                    adapter.deleteMessage(msgs.get(i).getMsgId());
                }
            }
        }, "ACTION_DELETE_MSG");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // adapter.refresh runs when the user comes back to this screen; no loadMessages call is
        // made here.
        adapter.refresh();
    }
}
