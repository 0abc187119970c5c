/*
 * Renders a list of nodes as one long snapshot layout and saves that layout as an image file. The
 * static starter passes the nodes through the intent, and onCreate reads them back and binds them
 * into the layout. The confirm menu item then runs the save chain: a loading dialog, a delayed
 * capture of the scroll view, a background write of the bitmap, and finally a toast and a delayed
 * finish.
 */
package com.norvilia.withme.module.detailFix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.share.SnapshotLayoutBuilder;
import com.norvilia.withme.utils.ScreenshotUtils;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;

public class DetailSnapshotActivity extends BaseBarActivity {
    private ArrayList<WMNode> nodes;

    /**
     * The list goes into the intent as an extra, so it has to be parcelable. onCreate reads it
     * back under the same key.
     */
    public static void start(Activity from, ArrayList<WMNode> nodes) {
        Intent intent = new Intent(from, DetailSnapshotActivity.class);
        intent.putExtra("nodes", nodes);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_snapshot_view);
        setLeftTitle(getString(R.string.save));
        setIconsVisible(R.id.action_text_menu);
        setIconsVisible(R.id.action_back, R.id.action_send);
        setLockScreenEnabled(false);
        nodes = getIntent().getParcelableArrayListExtra("nodes");
        // A missing extra ends the screen at once with a toast, before any layout is bound or any
        // menu listener is set.
        if(nodes==null){
            ToastUtil.showText("节点为空");
            finish();
            return;
        }
        // The builder fills the snapshot layout from the nodes. That layout sits inside the scroll
        // view that saveSnapshot later captures.
        SnapshotLayoutBuilder builder = new SnapshotLayoutBuilder(getBaseActivity(),findViewTyped(R.id.snapshot_layout));
        builder.bindNodes(nodes);
        setMenuTextRes(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSnapshot();
            }
        });
    }

    private void saveSnapshot() {
        // The loading dialog stays up until one of the two capture callbacks dismisses it, on
        // success or on failure.
        LoadingDialog.showLoading(getBaseActivity(), ResourceUtils.getString(R.string.saving));
        // The 500 ms wait lets the dialog appear before the capture starts. The extra check inside
        // the runnable skips the capture if the activity began finishing during the wait.
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                if (isDestroyedOrFinishing()) return;
                // The whole scroll view is captured, not just its visible part. A failed capture
                // goes to onCaptureFailed, whose message treats the cause as content that is too
                // long.
                ScreenshotUtils.captureView(getBaseActivity(), findViewTyped(R.id.snapshot_scrollview), new ScreenshotUtils.ScreenshotCallback() {
                    @Override
                    public void onCaptured(final Bitmap bitmap) {
                        // Writing the bitmap to storage happens off the main thread. onResult then
                        // receives the saved file path, or null if the write failed.
                        new LifecycleTask<Void, String>(getBaseActivity()) {
                            @Override
                            public String runInBackground(Void... params) {
                                return ScreenshotUtils.saveBitmap(getBaseActivity(), bitmap);
                            }

                            @Override
                            public void onResult(String result) {
                                LoadingDialog.dismissLoading();
                                if (result != null) {
                                    ToastUtil.showTextToast("保存成功! 图片保存在:" + result, 1);
                                    // The 600 ms delay before finishing leaves the success toast,
                                    // which shows the saved path, on screen briefly.
                                    postDelayedIfAlive(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 600);
                                } else {
                                    ToastUtil.showRes(R.string.save_fail);
                                }
                            }
                        }.execute();
                    }

                    @Override
                    public void onCaptureFailed(String reason) {
                        ToastUtil.showText("内容过长,保存失败~");
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }, 500);
    }
}
