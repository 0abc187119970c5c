/*
 * Loads check records from the server into a list, then tells the server which of them are now
 * read. loadRecords runs once from onCreate. Once the records are handed to the adapter,
 * markRecordsRead collects those whose status is not 1 and sends their ids in a single update
 * request with read_status 1. The status layout is the list's empty view: it shows loading while
 * the request runs and the empty state once it finishes.
 */
package com.norvilia.withme.module.telchat.person;

import android.os.Bundle;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.dalriria.uikit.view.FeatureListView;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.model.VoiceRecord;
import com.norvilia.withme.module.telchat.person.adapter.VoiceRecordForbidAdapter;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCenterActivity extends BaseBarActivity {

    private FeatureListView featureListView;
    private VoiceRecordForbidAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_msg_record_list_view);
        setIconsVisible(R.id.action_back);
        setTitle(R.string.msg_center);
        featureListView = findViewTyped(android.R.id.list);
        featureListView.setEmptyView(findViewById(R.id.status_layout));
        featureListView.addFeature(new SmoothPullBuilder(getBaseActivity()));
        adapter = new VoiceRecordForbidAdapter(this);
        featureListView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords() {
        ViewStateUtils.showLoadingState(featureListView.getEmptyView());
        // This request is sent with no parameters. The adapter receives the records before the
        // read update is sent, and that update uses EmptyHttpCallback, so its result is not
        // handled here.
        HTTP_REQUEST.CHECK_RECORD_RETRIEVE.execute(new Params(), new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (isDestroyedOrFinishing()){
                    return;
                }
                List<VoiceRecord> items = ResponseParser.parseVoiceCheckRecords(result.toString());
                adapter.setRecords(items);
                markRecordsRead(items);
            }

            @Override
            public void onFinish() {
                // This runs on every outcome and, unlike onSuccess, without checking whether the
                // activity is destroyed or finishing.
                ViewStateUtils.showEmptyState(featureListView.getEmptyView());
            }
        });
    }

    /**
     * 将未读的消息标记为已读
     */
    private void markRecordsRead(List<VoiceRecord> items) {
        // A null or empty list sends no request.
        if (items == null || items.size() == 0) return;

        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                // Status 1 is the value sent below as read_status, so records already at 1 are
                // skipped. Example: statuses 1, 0 and 2 give an array of two {"record_id": id}
                // objects, for the second and third records.
                if (items.get(i).getStatus() != 1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("record_id", items.get(i).getId());
                    jsonArray.put(jsonObject);
                }
            }
            // If every record already has status 1, the array is empty and no update is sent.
            if (jsonArray.length() > 0) {
                Params params = new Params();
                params.put("record_ids", jsonArray.toString());
                params.put("read_status", 1);
                HTTP_REQUEST.CHECK_RECORD_UPDATE.execute(params, new EmptyHttpCallback());
            }
        } catch (Exception e) {
            // A failure while building the array is printed and dropped, so the list still shows
            // but nothing is marked read.
            e.printStackTrace();
        }

    }

}
