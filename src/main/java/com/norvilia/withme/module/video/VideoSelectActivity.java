/*
 * Lets the user publish a stored video node either as shared or as private to self. start() passes
 * the node id as "native_id"; initViews looks the node up through NodeManager and shows the first
 * photo's thumbnail and date, and tapping the cover plays the video. A fixed campaign line links
 * to WebViewActivity. The two select views toggle shareChecked, and publish sends the id with 1 or
 * 0, broadcasts two refresh actions, and returns to HomePageActivity.
 */
package com.norvilia.withme.module.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.data.NodeManager;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.common.WebViewActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.net.api.VideoApi;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.IntentClickSpan;
import com.norvilia.withme.utils.StringUtil;

public class VideoSelectActivity extends BaseBarActivity implements View.OnClickListener {
    private static final String TAG = VideoSelectActivity.class.getSimpleName();

    public static void start(Activity activity, String nativeId) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        intent.putExtra("native_id", nativeId);
        activity.startActivity(intent);
    }

    FrameLayout imgCover;
    WMImageView videoThumb;

    WMTextView videoTime;

    WMImageView selectSelf;
    WMImageView selectShare;
    WMTextView contentText;
    WMTextView publishButton;

    private String nativeId;

    /**
     * Starts as shared; initViews calls updateSelection with it so the icons match before any tap.
     */
    boolean shareChecked = true;

    private void initViews() {
        imgCover = (FrameLayout) findViewTyped(R.id.img_cover);
        videoThumb = (WMImageView) findViewTyped(R.id.video_thumb);
        videoTime = (WMTextView) findViewTyped(R.id.storeVideoTime);
        selectSelf = (WMImageView) bindClick(R.id.select_self, this);
        selectShare = (WMImageView) bindClick(R.id.select_share, this);
        contentText = (WMTextView) findViewTyped(R.id.text);
        publishButton = (WMTextView) bindClick(R.id.btn_publish, this);

        // Makes the cover square: width and height are both the screen width minus 32dp. For
        // example, 1080 px wide at density 3 gives 1080 - 96 = 984 px on each side.
        imgCover.getLayoutParams().width = ScreenUtils.screenWidth - ScreenUtils.dpToPx(32.0F);
        imgCover.getLayoutParams().height = ScreenUtils.screenWidth - ScreenUtils.dpToPx(32.0F);
        imgCover.requestLayout();

        // This must run after selectSelf and selectShare are bound, because updateSelection sets
        // their images.
        updateSelection(shareChecked);

        // The span covers the whole "#...#" text, hashes included. The target intent sets no
        // "campaign_video" or "show_feedback" extra, so the web page opens without share or
        // feedback buttons.
        String content = "#" + getString(R.string.active_video_url) + "#";
        SpannableString ss = new SpannableString(content);
        Intent campaignVideo = new Intent(this, WebViewActivity.class);
        campaignVideo.putExtra("title", getString(R.string.active_video_title));
        campaignVideo.putExtra("url", "http://m.weibo.cn/k/%E9%80%81%E7%BB%99%E4%B8%89%E5%B9%B4%E5%90%8E%E7%9A%84%E8%87%AA%E5%B7%B1?from=feed");
        ss.setSpan(new IntentClickSpan(this, getResources().getColor(R.color.app_blue), campaignVideo), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        contentText.append(getResources().getString(R.string.share_sina));
        contentText.append(ss);
        contentText.append(getResources().getString(R.string.weibo_updating));
        // The link movement method is needed for the clickable span to receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        nativeId = getIntent().getStringExtra("native_id");
        WMNode node = NodeManager.getInstance(this).getNode(nativeId);

        // If the node is missing or has no photos, the date, thumbnail and cover click are left
        // unset.
        if (node != null && node.photos != null && node.photos.size() > 0) {
            WMPhoto photo = node.photos.get(0);

            videoTime.setText(DateUtils.formatDate(node.getDate(), "yyyy年MM月dd日"));

            ImageOptions options = new ImageOptions();
            options.ofUrl(photo.photoAddr).ofPath(photo.sourceAddr);
            // The overlay icon is drawn only for photos whose type is 2.
            videoThumb.setDrawIcon(photo.type == 2);
            ImageLoadManager.getInstance().display(videoThumb, options);

            imgCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers videoAddr and falls back to videoUrl when videoAddr is blank.
                    VideoPlayerActivity.start(VideoSelectActivity.this, StringUtil.isBlank(photo.videoAddr) ? photo.videoUrl : photo.videoAddr);
                }
            });
        }
    }

    /**
     * Stores the choice and marks exactly one of the two views as selected.
     */
    public void updateSelection(boolean shareChecked) {
        this.shareChecked = shareChecked;
        if (shareChecked) {
            selectShare.setImageResource(R.drawable.ic_selected);
            selectSelf.setImageResource(R.drawable.ic_selected_false);
        } else {
            selectSelf.setImageResource(R.drawable.ic_selected);
            selectShare.setImageResource(R.drawable.ic_selected_false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_share:
                updateSelection(true);
                break;
            case R.id.select_self:
                updateSelection(false);
                break;
            case R.id.btn_publish:
                // The server flag is 1 when shared and 0 when private. The two broadcasts are sent
                // before navigating, and CLEAR_TOP finishes the activities above an existing
                // HomePageActivity, this one included.
                VideoApi.publish(nativeId, !shareChecked ? 0 : 1);
                sendBroadcast(new Intent("ACTION_REFRESH_TIMELINE"));
                sendBroadcast(new Intent("ACTION_HOME_PAGE_JUMP"));
                Intent intent = new Intent(this, HomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        setTitle(R.string.publish_video);
        setIconsVisible(new Integer[]{R.id.action_back});
        // initViews runs after setContentView, because every view lookup needs the inflated
        // layout.
        initViews();
    }


}
