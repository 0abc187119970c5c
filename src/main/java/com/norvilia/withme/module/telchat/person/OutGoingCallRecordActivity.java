/*
 * Lists outgoing calls, paging call records from TelChatApi into CalleeRecordAdapter. It follows
 * the same paging as the missed-call screen but has no header. The page field keeps the last page
 * that returned records, so a pull-to-refresh requests page + 1. Once a response leaves the
 * adapter with no items, a text view announces that there are no outgoing calls.
 */
package com.norvilia.withme.module.telchat.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.person.adapter.CalleeRecordAdapter;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

public class OutGoingCallRecordActivity extends BaseBarActivity {

    private RefreshLoadListView listView;

    private CalleeRecordAdapter adapter;

    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list_view);
        setIconsVisible(R.id.action_back);
        setTitle(R.string.outgoing_call);
        initViews();
    }

    private void initViews() {
        listView = findViewTyped(android.R.id.list);
        adapter = new CalleeRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.status_layout));
        // Refreshing requests the next page, and onLoadMore is empty, so a load-more gesture
        // fetches nothing.
        listView.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {
                loadNextPage();
            }

            @Override
            public void onLoadMore() {
            }
        });
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        loadPage(1);
    }

    private void loadNextPage() {
        loadPage(page + 1);
    }

    private void loadPage(final int pageNo) {
        // The 20 passed here is the same value the adapter-count check in onSuccess compares
        // against.
        TelChatApi.listCalls(1, pageNo, 20, 0, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (isDestroyedOrFinishing()){
                    return;
                }
                List<VoiceCallRecord> records = ResponseParser.parseVoiceCallRecords(result.toString());

                // page advances only when records come back, so after an empty page the next
                // refresh retries the same number. For example, if page 3 is empty, page stays at
                // 2 and a refresh requests 3 again.
                if (records != null && records.size() > 0) {
                    adapter.showCallRecords(OutGoingCallRecordActivity.this, records);
                    page = pageNo;
                } else {
                    //到底了
                    listView.showNoMore();
                    listView.stopRefreshing();
                }

                // This checks the adapter's total count, not the size of this page. A total of 0
                // shows the no-outgoing-call text, and a total of 1 to 19 stops the refresh
                // indicator. At 20 or more neither branch runs, and stopping is left to onFinish.
                if (adapter.getCount() == 0) {
                    findViewTyped(R.id.text_empty).setVisibility(View.VISIBLE);
                    ((TextView)findViewTyped(R.id.text_empty)).setText(R.string.no_outgoing_call);

                } else if (adapter.getCount() < 20) {
                    listView.stopRefreshing();
                }
            }

            @Override
            public void onFinish() {
                if (isDestroyedOrFinishing()){
                    return;
                }
                ViewStateUtils.hideView(listView.getEmptyView());
                listView.stopRefreshing();
            }
        });
    }

}
