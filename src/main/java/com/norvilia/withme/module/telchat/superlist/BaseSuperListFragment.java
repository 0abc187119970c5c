/*
 * Shows one page-by-page list of voice angels from the server, ordered by the sort value a
 * subclass returns from getSort. Once the activity exists it finds the list view, adds a
 * pinned-section feature whose load-more callback calls loadAngels, attaches an AngelListAdapter
 * and asks for the first page. loadAngels runs one request at a time, using the loading flag. Each
 * successful page is appended to the angels list kept here, the whole list is handed to the
 * adapter, and the page counter moves on.
 */
package com.norvilia.withme.module.telchat.superlist;

import android.os.Bundle;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.superlist.adapter.AngelListAdapter;
import com.norvilia.withme.ui.listview.WMFeatureListView;
import com.norvilia.withme.ui.listview.feature.PinnedSectionFeature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseSuperListFragment extends BaseFragment {

    private AngelListAdapter adapter;
    private WMFeatureListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_base_super_list_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (WMFeatureListView) findViewTyped(android.R.id.list);
        //创建列表特征
        PinnedSectionFeature pinnedSectionFeature = new PinnedSectionFeature(getContext());
        //设置加载更多
        pinnedSectionFeature.setPullListener(new PullListener() {
            // Pull-to-refresh has an empty body, so only load-more and the first load fetch data.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadAngels();
            }
        });
        listView.addFeature(pinnedSectionFeature);
        pinnedSectionFeature.setPinnedEnabled(true);
        adapter = new AngelListAdapter((BaseActivity) getActivity());
        listView.setAdapter(adapter);
        //获取话痨们数据
        loadAngels();
    }

    /**
     * True from the moment a request is sent until its onFinish runs; while it is set, loadAngels
     * returns at once, so repeated load-more events cannot send overlapping requests.
     */
    private boolean loading = false;

    /**
     * The page the next load asks for, from 1; each page's angels are added to angels.
     */
    private int nextStart = 1;
    private List<VoiceAngel> angels = new ArrayList<>();

    //加载话痨
    private void loadAngels() {
        // Also skips the request when isUnavailable reports the fragment cannot use a response.
        if (loading || isUnavailable()) {
            return;
        }
        loading = true;
        Params params = new Params();
        // "start" is a page number, not an item offset; each page asks for up to 20 angels.
        params.put("start", nextStart);
        params.put("size", 20);
        params.put("sort", getSort());
        params.put("sex", AngelStore.getSexValue());
        HTTP_REQUEST.ANGEL_LIST_RETRIEVE.execute(params, new ToastResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The response may arrive after the fragment has gone, so the list is only touched
                // while it is still usable.
                if (!isUnavailable()) {
                    List<VoiceAngel> voiceAngels = ResponseParser.parseVoiceAngels(response.toString());
                    // Each page is added to the angels already shown.
                    if (voiceAngels != null) angels.addAll(voiceAngels);
                    // The adapter keeps this same list each time, so it shows every page loaded so
                    // far. For example, after two full pages it shows 40 rows and nextStart is 3.
                    adapter.setAngels(angels);
                    // Only advanced on success, so after a failed request the next load-more asks
                    // for the same page again.
                    nextStart++;
                }
            }

            @Override
            public void onFinish() {
                // Clearing the flag here, on success or failure, is what lets the next load-more
                // send a request.
                loading = false;
            }
        });
    }

    /**
     * 返回当前的排序方式
     **/
    public abstract int getSort();
}
