/*
 * Wallpaper picker for a space: it lists house templates in a RefreshLoadListView or lets the user
 * choose and crop a local photo. loadTemplates fills the adapter from two sources that run in
 * parallel: the cached JSON, parsed off the UI thread, and the server response, which is applied
 * only when it differs from the cache. The local-photo route chains PhotosSelectActivity (request
 * 17) into PicCropActivity (request 18). The cropped path goes back either as a broadcast to the
 * caller-supplied action or as this activity's result.
 */
package com.norvilia.withme.module.timeline;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.crop.PicCropActivity;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.timeline.adapter.HouseTemplateAdapter;
import com.norvilia.withme.store.CacheManager;
import com.norvilia.withme.store.UserInfo;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.ViewStateUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.UriUtils;

import java.util.List;

import org.json.JSONObject;

public class HouseTemplateActivity extends BaseBarActivity {


    RefreshLoadListView listView;
    HouseTemplateAdapter adapter;
    /**
     * Static, so one value is shared by every instance. Each onCreate overwrites it with the
     * latest intent's "action" extra, which may be null.
     */
    public static String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_template);
        setBarOverlay(true);
        setIconsVisible(R.id.action_close, R.id.action_left_title, R.id.action_text_menu);
        setMenuText("本地相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickLocalPhoto();
            }
        });
        action = getIntent().getStringExtra("action");
        String title = getIntent().getStringExtra("title");
        setTitle(StringUtil.isBlank(title) ? "小窝壁纸" : title);
        listView = (RefreshLoadListView) findViewTyped(R.id.list_house_background);
        // The status layout serves as both the loading view and the empty view. Tapping it runs
        // loadTemplates again.
        listView.setEmptyView(findViewById(R.id.status_layout));
        ViewStateUtils.setEmptyText(listView.getEmptyView(), "没有数据，点击重新加载");
        ViewStateUtils.setEmptyClickListener(listView.getEmptyView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTemplates();
            }
        });
        // With pull-to-refresh off, the list reloads only from onCreate or from a tap on the empty
        // view.
        listView.setUpPullToRefreshEnable(false);
        adapter = new HouseTemplateAdapter(this);
        listView.setAdapter(adapter);
        loadTemplates();
    }

    /*
    请求模板
     */
    final void loadTemplates() {
        // Shows the loading state first; onFinish later switches the placeholder to the empty
        // text. Being the list's empty view, the placeholder is visible only while the adapter has
        // no rows.
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        HTTP_REQUEST.HOUSE_TEMPLATE_RETRIEVE.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response identical to the cached string is skipped, because the background
                // cache task already supplies that data. A different response is applied even if
                // it parses to null or an empty list, but only a non-empty result is written to
                // the cache.
                if (!response.toString().equals(CacheManager.getInstance(HouseTemplateActivity.this).getTemplateJson())) {
                    List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(response.toString());
                    if (templates != null && templates.size() > 0) {
                        CacheManager.getInstance(HouseTemplateActivity.this).saveTemplateJson(response.toString());
                    }
                    adapter.setData(templates);
                    listView.stopLoad();
                }
            }

            @Override
            public void onFinish() {
                // Once the request finishes, resets the placeholder to its empty text and stops
                // both list indicators.
                ViewStateUtils.showEmptyState(HouseTemplateActivity.this.listView.getEmptyView());
                listView.stopRefresh();
                listView.stopLoad();
            }
        });
        //加载本地模板
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(CacheManager.getInstance(HouseTemplateActivity.this).getTemplateJson());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(templates);
                        // stopLoad runs here only when the cache produced rows.
                        if (adapter.getCount() > 0) {
                            listView.stopLoad();
                        }
                    }
                });
            }
        });

    }


    /*
   从相册中选择图片
    */
    public void pickLocalPhoto() {
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        // The leaving-for-result flag is set before each startActivityForResult here, both for the
        // photo picker and for the crop screen.
        UserInfo.setLeavingForResult(true);
        startActivityForResult(intent, 17);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 17) {
            if (data != null) {
                Intent intent = new Intent(this, PicCropActivity.class);
                intent.putExtra("type", 1);
                // Converts the returned Uri into a file path for the crop screen, which is
                // launched with type 1.
                intent.putExtra("path", UriUtils.getPath(this, data.getData()));
                UserInfo.setLeavingForResult(true);
                startActivityForResult(intent, 18);
            }
        } else if (resultCode == RESULT_OK && requestCode == 18) {
            // With a caller-supplied action, the cropped path is broadcast, so any receiver
            // registered for that action gets it. Without one, it is returned through setResult.
            // Both carry type 0 and the path from the crop result's "data" extra.
            if (!StringUtil.isBlank(action)) {
                Intent intent = new Intent(action);
                intent.putExtra("type", 0);
                intent.putExtra("path", data.getStringExtra("data"));
                sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.putExtra("path", data.getStringExtra("data"));
                setResult(RESULT_OK, intent);
            }
            // Only a successful crop closes this screen. A cancelled pick or crop leaves it open.
            finish();
        }
    }
}
