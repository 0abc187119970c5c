/*
 * Lists missed calls, fetching call records page by page from TelChatApi and feeding them to
 * CallerRecordAdapter. The page field holds the last page number that returned records. The first
 * load requests page 1, and each pull-to-refresh requests page + 1. Page 1 also adds the
 * missed-call header to the adapter. Both callbacks return early once the activity is destroyed or
 * finishing, because they touch views.
 */
package com.norvilia.withme.module.telchat.person;

import android.os.Bundle;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.person.adapter.CallerRecordAdapter;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

public class MissCallRecordActivity extends BaseBarActivity {

    private RefreshLoadListView listView;

    private CallerRecordAdapter adapter;

    /**
     * Worked example: page 1 returns records, so page stays 1 and a refresh requests 2; if page 2
     * returns records, page becomes 2 and the next refresh requests 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list_view);
        setIconsVisible(R.id.action_back);
        setTitle(R.string.miss_call);
        initViews();
    }

    private void initViews() {
        // This empty text depends only on the missed-call count stored locally, checked once
        // before loading, and not on what the server returns.
        if (AngelStore.getMissCallCount() == 0) {
            findViewTyped(R.id.text_empty).setVisibility(View.VISIBLE);
        }
        listView = findViewTyped(android.R.id.list);
        adapter = new CallerRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.status_layout));
        // Pulling to refresh loads the next page instead of reloading page 1. onLoadMore is empty,
        // so a load-more gesture fetches nothing.
        listView.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {
                loadNextPage();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The empty view is attached just above, so it is the view that receives the loading state
        // here.
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        loadPage(1);
    }

    private void loadNextPage() {
        loadPage(page + 1);
    }

    private void loadPage(final int pageNo) {
        // The value 20 passed here matches the adapter-count threshold used in onSuccess.
        TelChatApi.listCalls(2, pageNo, 20, 9, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (isDestroyedOrFinishing()){
                    return;
                }
                List<VoiceCallRecord> records = ResponseParser.parseVoiceCallRecords(result.toString());

                if (pageNo == 1) {
                    // The header is requested only when page 1 comes back, before that page's
                    // records reach the adapter.
                    adapter.loadMissedHeader();
                }

                // A null or empty list marks the end. page advances only in the else
                // branch, so a refresh after the end retries the same page number.
                if (records == null || records.size() <= 0) {
                    //到底了
                    listView.showNoMore();
                    listView.stopRefreshing();
                } else {
                    adapter.showCallRecords(MissCallRecordActivity.this, records);
                    page = pageNo;
                }
                // This compares the adapter's total count, not this page's size. After two full
                // pages (40 items), a short third page does not meet this check; onFinish has
                // already stopped refreshing.
                if (adapter.getCount() < 20) {
                    listView.stopRefreshing();
                }
            }

            @Override
            public void onFinish() {
                if (isDestroyedOrFinishing()){
                    return;
                }
                // Whatever the outcome, this hides the status layout and stops the refresh
                // indicator.
                ViewStateUtils.hideView(listView.getEmptyView());
                listView.stopRefreshing();
            }
        });
    }

}
