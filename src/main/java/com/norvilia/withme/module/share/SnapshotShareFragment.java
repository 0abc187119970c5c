/*
 * Shows a node snapshot built by SnapshotLayoutBuilder and lets the user share it as an image or
 * save it. Both actions show a loading dialog and, after a short delay, capture the snapshot
 * scroll view into a bitmap. Sharing passes the bitmap to ImageShareSender; saving writes it to a
 * file on a background task. The nodes come from the fragment arguments under "nodes". Sharing
 * works only when the host activity is ShareHomeActivity, which supplies the share helper.
 */
package com.norvilia.withme.module.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.share.callback.ShareResultListener;
import com.norvilia.withme.utils.ScreenshotUtils;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;

import com.dalriria.util.ResourceUtils;

public class SnapshotShareFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = "SnapshotShareFragment";
    private ImageShareSender imageSharer;
    /**
     * Platform code handed to ImageShareSender: 1, 2, 3 or 4 as set in onClick, and -1 until a
     * share button is pressed.
     */
    private int shareType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_long_pic_share_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClick(R.id.share_weixin, this);
        bindClick(R.id.share_weixin_circle, this);
        bindClick(R.id.share_sina, this);
        bindClick(R.id.share_qq, this);
        // The save button is also made visible explicitly, besides getting the click listener.
        bindClick(R.id.share_save, this).setVisibility(View.VISIBLE);

        ArrayList<WMNode> nodes = getArguments().getParcelableArrayList("nodes");
        // Without nodes there is nothing to render, so the host is closed after a toast.
        if (nodes == null) {
            ToastUtil.showText("");
            finishHost();
        } else {
            // Any other host leaves imageSharer null. The share buttons then still capture the
            // view but share nothing.
            if (getActivity() instanceof ShareHomeActivity) {
                imageSharer = new ImageShareSender((((ShareHomeActivity) getActivity()).getShareManager().getShareManager()));
            }
            SnapshotLayoutBuilder builder = new SnapshotLayoutBuilder(getActivity(), findViewTyped(R.id.snapshot_layout));
            builder.bindNodes(nodes);
        }

    }

    @Override
    public void onClick(View v) {
        // Each share button records its code before capturing, because shareBitmap reads shareType
        // from the field once the capture finishes.
        switch (v.getId()) {
            case R.id.share_weixin_circle:
                shareType = 2;
                shareSnapshot();
                break;
            case R.id.share_weixin:
                shareType = 1;
                shareSnapshot();
                break;
            case R.id.share_qq:
                shareType = 4;
                shareSnapshot();
                break;
            case R.id.share_save:
                saveSnapshot();
                break;
            case R.id.share_sina:
                shareType = 3;
                shareSnapshot();
                break;
        }
    }

    private void saveSnapshot() {
        LoadingDialog.showLoading(getActivity(), ResourceUtils.getString(R.string.saving));
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable returns early if the fragment is no longer usable.
                if (isUnavailable()) {
                    return;
                }
                ScreenshotUtils.captureView(getActivity(), findViewTyped(R.id.snapshot_scrollview), new ScreenshotUtils.ScreenshotCallback() {
                    @Override
                    public void onCaptured(final Bitmap bitmap) {
                        // The file is written off the main thread. A null path from saveBitmap
                        // means the save failed.
                        new LifecycleTask<Void, String>(getActivity()) {
                            @Override
                            public String runInBackground(Void... params) {
                                return ScreenshotUtils.saveBitmap(SnapshotShareFragment.this.getActivity(), bitmap);
                            }

                            @Override
                            public void onResult(String path) {
                                LoadingDialog.dismissLoading();
                                if (path != null) {
                                    ToastUtil.showText("保存成功!" + " 图片保存在:" + path);
                                } else {
                                    ToastUtil.showText("");
                                }
                            }
                        }.execute();
                    }

                    @Override
                    public void onCaptureFailed(String errorInfo) {
                        // Capture failure dismisses the dialog here, since no background task will
                        // run to do it.
                        ToastUtil.showText("内容过长,保存失败~");
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog shown for a pending capture is dismissed when the fragment pauses, so it does
        // not stay up after the user leaves.
        LoadingDialog.dismissLoading();
    }

    private void shareSnapshot() {
        LoadingDialog.showLoading(getActivity(), ResourceUtils.getString(R.string.loading));
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                ScreenshotUtils.captureView(getActivity(), findViewTyped(R.id.snapshot_scrollview), new ScreenshotUtils.ScreenshotCallback() {
                    @Override
                    public void onCaptured(Bitmap bitmap) {
                        LoadingDialog.dismissLoading();
                        shareBitmap(bitmap);
                    }

                    @Override
                    public void onCaptureFailed(String errorInfo) {
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }, 300);
    }


    /**
     * The captured bitmap is recycled once the share reports a result, so it must not be used
     * after that callback.
     */
    private void shareBitmap(final Bitmap bitmap) {
        if (imageSharer != null) {
            imageSharer.shareImage(shareType, bitmap, new ShareResultListener() {
                @Override
                public void onResult(SHARE_MEDIA platform, Object data, int errorCode) {
                    super.onResult(platform, data, errorCode);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            });
        }
    }

}
