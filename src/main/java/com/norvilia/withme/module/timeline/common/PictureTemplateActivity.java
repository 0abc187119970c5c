/*
 * Lets the user pick a house wallpaper, either from a list of server templates or from a cropped
 * photo in the local album. loadTemplates shows the loading state and requests the template list.
 * At the same time it parses the cached copy, so saved templates can fill the list before the
 * server answers. A photo picked through the menu comes back in onActivityResult as a file path.
 * It is sent by broadcast when the caller passed an action, and otherwise returned as this
 * activity's result.
 */
package com.norvilia.withme.module.timeline.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.TemplateCache;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.timeline.common.adapter.TemplateAdapter;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.UriUtils;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.List;

import org.json.JSONObject;

public class PictureTemplateActivity extends BaseBarActivity {

    /**
     * Broadcast action read from the "action" extra in onCreate; a blank value means the path is
     * returned through setResult instead. The field is static, so it holds the value from the most
     * recent onCreate.
     */
    public static String resultAction;
    private RefreshLoadListView templateList;
    private TemplateAdapter templateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_template);
        onScreenLockChanged(true);
        setIconsVisible(R.id.action_close, R.id.action_left_title, R.id.action_text_menu);


        setMenuText("本地相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoSelect();
            }
        });


        resultAction = getIntent().getStringExtra("action");
        String title = getIntent().getStringExtra("title");
        // A blank or missing title extra falls back to the built-in default title.
        setLeftTitle(StringUtil.isBlank(title)?"小窝壁纸":title);
        templateList = (RefreshLoadListView) findViewTyped(android.R.id.list);
        templateList.setEmptyView(findViewById(R.id.status_layout));
        ViewStateUtils.setEmptyText(templateList.getEmptyView(), getString(R.string.no_data_retry));
        // Tapping the empty view retries the whole load.
        ViewStateUtils.setEmptyClickListener(templateList.getEmptyView(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTemplates();
            }
        });
        templateList.setUpPullToRefreshEnable(false);

        templateAdapter = new TemplateAdapter(this);
        templateList.setAdapter(templateAdapter);

        loadTemplates();
    }

    private void loadTemplates() {
        ViewStateUtils.showLoadingState(templateList.getEmptyView());

        Params params = new Params();

        HTTP_REQUEST.HOUSE_TEMPLATE_RETRIEVE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response equal to the cached string changes nothing here, since the background
                // parse below fills an empty list from that same cache.
                if (!response.toString().equals(TemplateCache.getInstance(PictureTemplateActivity.this).getHouseTemplates())) {
                    List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(response.toString());
                    // Only a non-empty parsed list replaces the cache, so an empty or unparsable
                    // answer keeps the last stored copy. The adapter still receives the new
                    // result, even when it is null or empty.
                    if(templates != null && templates.size() > 0){
                        TemplateCache.getInstance(PictureTemplateActivity.this).setHouseTemplates(response.toString());
                    }
                    templateAdapter.setItems(templates);
                    templateList.showNoMore();
                }
            }

            @Override
            public void onFinish() {
                ViewStateUtils.showEmptyState(templateList.getEmptyView());
                templateList.stopRefreshing();
                templateList.showNoMore();
            }
        });


        // Parsing runs off the UI thread and the result is posted back to it. It races the network
        // callback, and sets the adapter only while the server's list has not filled it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(TemplateCache.getInstance(PictureTemplateActivity.this).getHouseTemplates());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (templateAdapter.getCount() == 0) {
                            templateAdapter.setItems(templates);
                        }
                        if (templateAdapter.getCount() > 0) {
                            templateList.showNoMore();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 matches openPhotoSelect. A cancelled pick or missing data leaves the
        // screen open.
        if (resultCode == RESULT_OK && requestCode == 17 && data != null) {
            String filePath = UriUtils.getPath(this, data.getData());

            // Both paths carry type 0 and the resolved file path, and then the screen finishes.
            if (!StringUtil.isBlank(resultAction)) {
                Intent result = new Intent(resultAction);
                result.putExtra("type", 0);
                result.putExtra("path", filePath);
                sendBroadcast(result);
            }else{
                Intent result = new Intent();
                result.putExtra("type", 0);
                result.putExtra("path", filePath);
                setResult(RESULT_OK, result);
            }
            finish();
        }
    }

    /**
     * Asks the photo picker for a cropped image with crop type 1 and waits for the result under
     * request code 17.
     */
    public void openPhotoSelect(){
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop",true);
        intent.putExtra("crop_type",1);
        startActivityForResult(intent, 17);
    }

}
