/*
 * Shows one timeline node in detail: a header with date, time, location, text, tags, photos and
 * author avatar, and a recycler list of comments below it. onActivityCreated loads the node and an
 * optional message from the arguments, marks the message read, and starts an async detail load.
 * bindDetail then fills the header, picks a mode that the host TimeDetailActivity reads to redraw
 * its bottom bar, and loads the comments. Many methods cast getActivity() to TimeDetailActivity,
 * so this fragment must be hosted by it. Upload progress listeners are tracked in a set so
 * onDestroy can unregister the ones still active.
 */
package com.norvilia.withme.module.timeline;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.dalriria.uikit.font.FontUtils;
import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.android.Node;
import com.norvilia.withme.android.NodeMsg;
import com.norvilia.withme.android.CommentRecord;
import com.norvilia.withme.android.ShareRecord;
import com.norvilia.withme.user.UserSession;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.db.CommentDao;
import com.norvilia.withme.db.NodeDao;
import com.norvilia.withme.db.NodeMsgStatusDao;
import com.norvilia.withme.db.NodeMsgStore;
import com.norvilia.withme.db.ShareDao;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.JsonUtils;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;
import com.norvilia.withme.imageloader.ImageLoader;
import com.norvilia.withme.imageloader.ImageOptions;
import com.norvilia.withme.imageloader.ImageSize;
import com.norvilia.withme.model.TimeLineDetail;
import com.norvilia.withme.model.WMComment;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMNodeReceiver;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.model.WMTag;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.module.timeline.adapter.CommentAdapter;
import com.norvilia.withme.module.upload.UploadManager;
import com.norvilia.withme.module.welcome.PersonCardActivity;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.NativeRequestCallback;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.imageview.UrlImageView;
import com.norvilia.withme.ui.popup.CommentPopupMenu;
import com.norvilia.withme.ui.recycler.HeaderRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.storage.UpProgressHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TimeDetailFragment extends BaseFragment {

    private static String tag = TimeDetailFragment.class.getSimpleName();

    /**
     * Modes set by bindDetail and updateShareLayout. SHARE is used for the user's own node with no
     * receivers and RECEIVER for one that has receivers. READ is used when a node opened from a
     * message has an effect time of zero or less. EMPTY is used for another user's node that takes
     * neither path. The host reads the value through getMode.
     */
    private static final int SHARE_MODE = 1, RECEIVER_MODE = 2, READ_MODE = 3, EMPTY_MODE = 4;

    HeaderRecyclerView recyclerView;

    CommentAdapter adapter;

    LinearLayout headerView;

    private View statusLayout;

    private LinearLayout imageContainer;

    CircleTextImageView shareAvatar1, shareAvatar2, shareAvatar3;

    /**
     * Set while a collect request is in flight and cleared on every exit path of collectNode or in
     * the request's onFinish, so a repeated tap only shows a toast.
     */
    boolean collecting = false;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment. It runs the countdown ticks and the upload progress updates.
     */
    Handler handler = new Handler();

    private int mode;

    WMNode node;

    TimeLineDetail detail;

    private NodeMsg nodeMsg;

    /**
     * Holds one path per shown photo, in the same order as imageContainer's children, so the index
     * captured by a photo's click listener selects its path. showPhotos clears it.
     */
    private List<String> photoPaths = new ArrayList<String>();

    /**
     * Each listener removes itself once progress reaches 1. Any still here at onDestroy are
     * unregistered from UploadManager.
     */
    Set<UpProgressHandler> progressListeners = new HashSet<>();

    /**
     * Adapter position of the comment being answered, or -1 for a top-level comment. sendComment
     * reads it when it builds the request and again when the response arrives.
     */
    int replyPosition = -1;

    /**
     * Taken from the "effectTime" argument, defaulting to 0, and copied into detail.effectTime on
     * bind. A positive value on another user's node opened from a message starts the countdown.
     */
    private int effectSeconds = 0;

    /**
     * Seconds left in the countdown. bindDetail overwrites it with detail.effectTime before the
     * first tick.
     */
    int countdown = 3;

    /**
     * Request code 17 is the one onActivityResult checks to take back edited tags. detail must
     * already be loaded, because its current tags are passed to the editor.
     */
    public void openTagEditor() {
        NewTagBuildActivity.startForResult(this, 17, node.native_id, detail.tags);
    }

    /**
     * Sends a comment only when the fragment is alive, the network is up and the node has a server
     * id. It builds a local CommentRecord, posts it, and on success saves it and appends it to the
     * list.
     */
    public void sendComment(String content) {
        if (isFinishing()) {
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showText("网络未连接，请检查后重试");
            return;
        }

        // A blank nodeId means the node has no server id yet, so there is nothing to attach a
        // comment to.
        if (StringUtil.isBlank(node.nodeId)) {
            ToastUtil.showText("节点未上传，无法评论");
            return;
        }
        final CommentRecord comment = new CommentRecord();
        // A null result here is treated the same as a top-level comment in the two lines below.
        WMComment preComment = adapter.getComment(replyPosition);

        // Example: replying to someone else's comment with id c9 sends pre id c9 and recv uid set
        // to that sender. Replying to one of your own comments, or to no comment, sends "-1" and
        // an empty recv uid.
        comment.setPreCommentId((preComment == null || UserSession.getUid().equals(preComment.sendUid)) ? "-1" : preComment.commentId);
        comment.setRecvUid((preComment == null || UserSession.getUid().equals(preComment.sendUid)) ? "" : preComment.sendUid);
        comment.setCreateTime(System.currentTimeMillis());
        comment.setContent(StringUtil.substringRange(content, 0, 100));
        comment.setNodeId(node.nodeId);
        comment.setNativeNodeId(node.native_id);

        Params params = new Params();
        params.put("node_id", comment.getNodeId());
        params.put("recv_uid", comment.getRecvUid());
        params.put("comment_content", StringUtil.substringRange(comment.getContent(), 0, 100));
        params.put("pre_comment_id", comment.getPreCommentId());
        params.put("pre_commet_id", comment.getPreCommentId());

        // The dialog is closed in the callback's onFinish.
        LoadingDialog.showLoading(getActivity(), "正在提交评论");

        HTTP_REQUEST.COMMENT_INSERT.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (isFinishing()) {
                    return;
                }

                // The server's commentId and preCommentId replace the local values. The record is
                // saved to the local table only when an id comes back, but the comment is shown in
                // the list either way.
                String backId = new JsonObjectWrapper(object).getData().getString("commentId");
                String preCommentId = new JsonObjectWrapper(object).getData().getString("preCommentId");

                if (!StringUtil.isBlank(backId)) {
                    comment.setCommentId(backId);
                    comment.setPreCommentId(preCommentId);
                    CommentDao.getInstance(getActivity()).save(comment);
                }

                // Sender fields come from the current session. Receiver fields are copied from the
                // comment at replyPosition as it stands when the response arrives.
                WMComment wmComment = new WMComment(comment);
                wmComment.sendUid = UserSession.getUid();
                wmComment.sendNickName = UserSession.getNickName();
                wmComment.sendPhoto = UserSession.getPhoto();
                WMComment preComment = adapter.getComment(replyPosition);
                if (preComment != null) {
                    wmComment.recvPhoto = preComment.sendPhoto;
                    wmComment.recvNickName = preComment.sendNickName;
                }

                adapter.addComment(wmComment);
                recyclerView.notifyDataChanged();

                // The divider under the tags is shown because the list now holds at least one
                // comment.
                findChildView(headerView, R.id.tag_divide_line).setVisibility(View.VISIBLE);

                // A new Handler is used, and it checks isFinishing again because the fragment may
                // be closing after the 200 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            recyclerView.smoothScrollToPosition(recyclerView.getBottom());
                        }
                    }
                }, 200);
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }

        });
    }

    /**
     * Back closes an open comment input first and returns true so the key is consumed. Otherwise
     * the base class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (((TimeDetailActivity) getActivity()).isCommentInputVisible())) {
            ((TimeDetailActivity) getActivity()).toggleCommentInput(false);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * replyPosition is stored even when no comment sits at that position, but the input only opens
     * when one is found.
     */
    public void replyToComment(int position) {
        replyPosition = position;

        WMComment comment = adapter.getComment(position);
        if (comment != null) {
            SpannableString ss = new SpannableString(getActivity().getResources().getText(R.string.answer) + comment.sendNickName);
            // The span starts at index 2, so the R.string.answer prefix is expected to be two
            // characters long. Everything after it, the nickname, is colored blue.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 2, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TimeDetailActivity) getActivity()).setCommentTitle(ss);
            ((TimeDetailActivity) getActivity()).setCommentHint("@" + comment.sendNickName + " " + getResources().getText(R.string.comment_hint).toString());
            ((TimeDetailActivity) getActivity()).toggleCommentInput(true);
        }
    }

    /**
     * The popup gets every photo path plus the tapped index, so it can show the rest of the set
     * around the chosen image.
     */
    private void showImagePopup(int index, ImageView img) {
        CommentPopupMenu popupMenu = new CommentPopupMenu((BaseActivity) getActivity(), photoPaths);
        popupMenu.show(index, img);
    }

    /**
     * Fits the image to the screen width minus 32 dp and keeps the bitmap's aspect ratio. Example:
     * a 1080 px screen at density 3 gives 1080 - 96 = 984 px wide, and an 800x600 bitmap then gets
     * 984 / 800 * 600 = 738 px high. The float division keeps the fraction before the multiply.
     */
    private void scaleImageView(final ImageView imageView, Bitmap bitmap) {
        if (bitmap != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = (int) (ScreenUtils.screenWidth - ScreenUtils.dpToPx(32));
            layoutParams.height = (int) ((float) layoutParams.width / bitmap.getWidth() * bitmap.getHeight());
            imageView.requestLayout();
        }
    }

    /**
     * Stores the mode and asks the host to rebuild its bottom bar, which depends on it.
     */
    public void setMode(int mode) {
        this.mode = mode;
        ((TimeDetailActivity) getActivity()).updateBottomBar();
    }

    /**
     * Needs the detail loaded. It resets replyPosition so the next sendComment posts a top-level
     * comment.
     */
    public void startComment() {
        if (detail == null) {
            ToastUtil.showText(getActivity().getResources().getText(R.string.content_unload).toString());
            return;
        }
        replyPosition = -1;
        ((TimeDetailActivity) getActivity()).setCommentTitle(new SpannableString("想说点啥"));
        ((TimeDetailActivity) getActivity()).setCommentHint(getResources().getText(R.string.comment_hint).toString());
        ((TimeDetailActivity) getActivity()).toggleCommentInput(true);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getView());
    }

    /**
     * Wraps this single node in a list for the share screen. The -1 and null arguments are passed
     * through unchanged.
     */
    public void shareNode() {
        ArrayList<WMNode> nodes = new ArrayList<>();
        nodes.add(node);
        ShareHomeActivity.start(getActivity(), -1, nodes, null);
    }

    /**
     * If the local share row already marks this node as a favorite, it only toggles the host's
     * favorite state and shows a toast with the publish date. Otherwise it asks the server to add
     * the node and records the favorite locally on success.
     */
    public void collectNode() {
        if (collecting) {
            ToastUtil.showText("正在请求收录中");
            return;
        }
        // The flag is raised before the detail check, so that early return must lower it again.
        collecting = true;

        if (detail == null) {
            collecting = false;
            return;
        }

        ShareRecord shareRecord = ShareDao.getInstance(getActivity()).findUserShare(UserSession.getUid(), detail.nodeId);
        if (shareRecord != null && shareRecord.getFavorite() == 1) {
            collecting = false;
            ((TimeDetailActivity) getActivity()).toggleFavorite();
            ToastUtil.showText(getActivity().getString(R.string.already_favorite_in_homepage) + StringUtil.substringRange(detail.publishTime, 0, 10) + getActivity().getString(R.string.that_day));
        } else {
            Node params = new Node();
            params.setNode_id(detail.nodeId);
            // When the detail has no author, the current user is sent as the publisher.
            params.setPublish_uid(detail.author != null ? detail.author.uid : UserSession.getUid());

            Params param = new Params();
            param.put("node_json", JsonUtils.toJson(params));
            HTTP_REQUEST.SHARE_EMBODY.execute(param, new EmptyHttpCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    if (isFinishing()) {
                        return;
                    }

                    // DB: nodeshare, favorite => 1
                    ShareRecord content = new ShareRecord();
                    content.setFavorite(1);
                    content.setPublishUid(detail.author.uid);
                    content.setReceiverUid(UserSession.getUid());
                    content.setNodeId(detail.nodeId);
                    content.setOwnerUid(UserSession.getUid());
                    content.setState(0);
                    Logger.debug("SHARE_EMBODY", "PS:" + content);

                    ShareDao.getInstance(getActivity()).save(content);
                    onDataChanged();

                    // UI update
                    ((TimeDetailActivity) getActivity()).toggleFavorite();
                    ToastUtil.showText(getActivity().getString(R.string.already_favorite_in_homepage) + StringUtil.substringRange(detail.publishTime, 0, 10) + getActivity().getString(R.string.that_day));
                }

                @Override
                public void onFinish() {
                    // Runs whatever the result, so a failed request still allows another try.
                    collecting = false;
                }
            });
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Avatar fallback order: the receiver's photo, then the receiver's nickname as text, then the
     * "more" icon. The "more" icon is also used when nodeReceiver is null. A click opens that
     * receiver's card, or the full receiver list when nodeReceiver is null.
     */
    private void bindReceiverAvatar(final CircleTextImageView imageView, final List<WMNodeReceiver> receivers, final WMNodeReceiver nodeReceiver) {
        if (imageView == null || receivers == null)
            return;

        if (nodeReceiver != null && !StringUtil.isBlank(nodeReceiver.getPhoto())) {
            ImageLoader.getInstance().displayImage(imageView, ImageSize.SIZE_S, null, nodeReceiver.getPhoto());
        } else if (nodeReceiver != null && !StringUtil.isBlank(nodeReceiver.getNickName())) {
            imageView.setText(nodeReceiver.getNickName());
        } else {
            imageView.setImageResource(R.drawable.ic_avatar_more);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nodeReceiver != null)
                    PersonCardActivity.start(getActivity(), nodeReceiver.getUid());
                else
                    NodeReceiverActivity.start(getActivity(), receivers);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is added before the adapter is set, and the loading state stays on
        // statusLayout until bindDetail hides it.
        recyclerView = (HeaderRecyclerView) findViewById(R.id.recycler_view);
        adapter = new CommentAdapter(this, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_timeline_detail_view, recyclerView, false);

        imageContainer = (LinearLayout) headerView.findViewById(R.id.image_container);
        recyclerView.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        statusLayout = findViewById(R.id.status_layout);
        ViewStateUtils.showLoadingState(statusLayout);

        shareAvatar1 = (CircleTextImageView) findChildView(headerView, R.id.share_avatar_1);
        shareAvatar2 = (CircleTextImageView) findChildView(headerView, R.id.share_avatar_2);
        shareAvatar3 = (CircleTextImageView) findChildView(headerView, R.id.share_avatar_3);

        shareAvatar1.setBorderWidth(1);
        shareAvatar1.setBorderColor(0x999999);
        shareAvatar2.setBorderWidth(1);
        shareAvatar2.setBorderColor(0x999999);
        shareAvatar3.setBorderWidth(1);
        shareAvatar3.setBorderColor(0x999999);

        // Expects "node_native_id", "nodeMsgId" and "effectTime" in the arguments, and
        // getArguments must not return null.
        Bundle bundle = getArguments();
        String native_id = bundle.getString("node_native_id");
        String nodeMsgId = bundle.getString("nodeMsgId");
        this.node = NodeDao.getInstance(getActivity()).getByNativeId(native_id);
        this.nodeMsg = NodeMsgStore.getInstance(getActivity()).getById(nodeMsgId);
        this.effectSeconds = bundle.getInt("effectTime", 0);

        // The message is marked read only when both the node and the message are found. Type 2
        // marks the message itself in NodeMsgStore, and any other type marks its per-node status
        // row.
        if (node != null && nodeMsg != null) {
            if (Integer.valueOf(2).equals(nodeMsg.getType()))
                NodeMsgStore.getInstance(getActivity()).setRead(nodeMsg.getNodemsg_id(), true);
            else
                NodeMsgStatusDao.getInstance(getActivity()).setRead(node.nodeId, nodeMsg.getNodemsg_id(), true);
        }

        loadDetail(native_id);
    }

    /**
     * Result 1 with a non-null payload is handled as success, with the detail in o[0]. Any other
     * result is ignored and the loading state stays visible. The ACTION_MODIFY_NODE receiver also
     * calls this to reload.
     */
    private void loadDetail(String node_native_id) {
        RequestParams params = new RequestParams();
        params.put("native_node_id", node_native_id);
        NATIVE_REQUEST.TIMELINE_DETAIL.execute(params, new NativeRequestCallback() {
            @Override
            public void onResult(int statusCode, Object... o) {
                if (isFinishing() || statusCode != 1 || o == null) {
                    return;
                }

                bindDetail((TimeLineDetail) o[0]);
            }
        });
    }

    private void bindDetail(TimeLineDetail detail) {

        this.detail = detail;
        // The effect time from the arguments replaces whatever the loaded detail carries.
        this.detail.effectTime = this.effectSeconds;

        TextView node_date = (TextView) findChildView(headerView, R.id.node_date);
        Typeface typeface = FontUtils.getTypeface(getActivity(), getActivity().getResources().getText(R.string.future_font).toString());
        node_date.setTypeface(typeface);
        // publishTime is read by position: characters 0 to 10 as the date and 11 to 16 as the
        // time, so a "yyyy-MM-dd HH:mm" prefix is assumed.
        node_date.setText(StringUtil.substringRange(this.detail.publishTime, 0, 10));
        ((TextView) findChildView(headerView, R.id.node_time)).setText(StringUtil.substringRange(this.detail.publishTime, 11, 16) + " " + getActivity().getResources().getText(R.string.build));

        ((TextView) findChildView(headerView, R.id.node_location)).setText(this.detail.nodeAddr);
        if (!StringUtil.isBlank(this.detail.content)) {
            ((TextView) findChildView(headerView, R.id.node_content)).setText(this.detail.content);
            findChildView(headerView, R.id.node_content).setVisibility(View.VISIBLE);
        } else {
            findChildView(headerView, R.id.node_content).setVisibility(View.GONE);
        }

        showTags(this.detail.tags);
        showPhotos(this.detail.photos);

        // Hiding statusLayout ends the loading state started in onActivityCreated.
        statusLayout.setVisibility(View.GONE);

        if (nodeMsg != null) {
            ((TimeDetailActivity) getActivity()).setDeleteShareAction(nodeMsg.getNodemsg_id());
        }

        // A missing author is treated as the user's own node. The avatar uses the author's photo,
        // or the session photo when there is no author. It falls back to nickname text only when
        // the photo is blank and an author exists.
        if (detail.author == null || UserSession.getUid().equals(detail.author.getUid())) {
            // 如果是自己发的
            String photo = detail.author != null ? detail.author.getPhoto() : UserSession.getPhoto();
            if (StringUtil.isBlank(photo) && detail.author != null) {
                ((CircleTextImageView) findChildView(headerView, R.id.detail_avatar)).setText(detail.author.getNickName());
            } else {
                ((CircleTextImageView) findChildView(headerView, R.id.detail_avatar)).setImageUrl(photo, R.drawable.ic_default_icon);
            }

            updateShareLayout();
        } else {
            // For another user's node, favorite means a local share row from that author for this
            // node has favorite set to 1.
            ShareRecord shareRecord = ShareDao.getInstance(getActivity()).findShare(detail.author.getUid(), detail.nodeId);
            boolean favorite = shareRecord != null && shareRecord.getFavorite() == 1;

            // A countdown applies only when the node was opened from a message and it is either
            // not a favorite or has a positive effect time. With an effect time of zero or less,
            // the avatar is shown and READ mode is set.
            if (nodeMsg != null && (favorite == false || effectSeconds > 0)) {
                final TextView countdownView = (TextView) findViewById(R.id.event_btn);
                if (this.detail.effectTime <= 0) {
                    if (StringUtil.isBlank(detail.author.getPhoto())) {
                        ((CircleTextImageView) findChildView(headerView, R.id.detail_avatar)).setText(detail.author.getNickName());
                    } else {
                        ((CircleTextImageView) findChildView(headerView, R.id.detail_avatar)).setImageUrl(detail.author.getPhoto(), R.drawable.ic_default_icon);
                    }

                    setMode(READ_MODE);
                } else {
                    ((TimeDetailActivity) getActivity()).hideActionBar();
                    findChildView(headerView, R.id.detail_avatar).setVisibility(View.GONE);
                    countdownView.setText("还剩" + this.detail.effectTime + "秒");
                    countdownView.setBackgroundResource(R.drawable.selector_detail_node_countdown_button);
                    countdownView.setTextColor(getResources().getColor(R.color.white));
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setOnClickListener(null);

                    // Trace for an effect time of 3: "3" is shown at once. Ticks at 1 s, 2 s and 3
                    // s show 2, 1 and 0, and the last one schedules a 300 ms tick. That tick sees
                    // 0, broadcasts ACTION_LIMIT_NODE_FINISH and finishes the activity at about
                    // 3.3 s.
                    countdown = this.detail.effectTime;
                    Runnable countdownTask = new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (countdown == 0) {
                                    sendBroadcast(new Intent("ACTION_LIMIT_NODE_FINISH"));

                                    getActivity().finish();
                                } else {
                                    countdownView.setText("还剩" + (--countdown) + "秒");
                                    handler.postDelayed(this, countdown == 0 ? 300 : 1000);
                                }
                            }
                        }
                    };
                    // The first tick is one second after bind, so the starting number stays up for
                    // a full second.
                    handler.postDelayed(countdownTask, 1000);
                }
            } else {

                // Another user's node reached without a message, or a favorite with no effect
                // time, just shows the author's avatar in EMPTY mode.
                if (StringUtil.isBlank(detail.author.getPhoto())) {
                    ((CircleTextImageView) findChildView(headerView, R.id.detail_avatar)).setText(detail.author.getNickName());
                } else {
                    ((CircleTextImageView) findChildView(headerView, R.id.detail_avatar)).setImageUrl(detail.author.getPhoto(), R.drawable.ic_default_icon);
                }

                setMode(EMPTY_MODE);
            }
        }

        // Comments load on every branch, after the header and mode are settled.
        loadComments();

        // Opens the author's card, or the current user's card when the detail has no author.
        bindClick(headerView, R.id.detail_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonCardActivity.start(getActivity(), TimeDetailFragment.this.detail.author != null ? TimeDetailFragment.this.detail.author.getUid() : UserSession.getUid());
            }
        });
    }

    /**
     * Uses the receiver count from the local share table. Zero shows the "me" layout in SHARE
     * mode. Any other count shows the friend layout in RECEIVER mode and fetches receiver avatars.
     * It runs from bindDetail and from the ACTION_UPDATE_NODERECEIVER broadcast.
     */
    final void updateShareLayout() {
        // 判断接收人数
        int count = ShareDao.getInstance(getContext()).getReceiverCount(detail.nodeId);

        if (count <= 0) {
            findChildView(headerView, R.id.friend_layout).setVisibility(View.GONE);
            findChildView(headerView, R.id.me_layout).setVisibility(View.VISIBLE);
            setMode(SHARE_MODE);
        } else {
            findChildView(headerView, R.id.me_layout).setVisibility(View.GONE);
            findChildView(headerView, R.id.friend_layout).setVisibility(View.VISIBLE);
            setMode(RECEIVER_MODE);
            loadReceivers();
        }
    }

    private void loadReceivers() {
        Params params = new Params();
        params.put("node_id", detail.nodeId);
        HTTP_REQUEST.NODE_RECEIVER.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (isFinishing() || shareAvatar1 == null || shareAvatar2 == null || shareAvatar3 == null) {
                    return;
                }

                // If parsing throws, this empty list is kept, so the size check below ends the
                // call.
                List<WMNodeReceiver> receivers = new ArrayList<>(6);
                try {
                    receivers = ResponseParser.parseNodeReceivers(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (receivers == null || receivers.size() == 0)
                    return;

                // Slots fill from avatar 3 backwards. With 1 receiver only avatar 3 shows receiver
                // 0. With 2, avatars 2 and 3 show receivers 0 and 1. With 3 or more, avatars 1 and
                // 2 show receivers 0 and 1, and avatar 3 becomes the "more" button that opens the
                // full list.
                int count = Math.min(receivers.size(), 3);
                shareAvatar1.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
                shareAvatar2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
                shareAvatar3.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

                if (shareAvatar1.getVisibility() == View.VISIBLE) {
                    bindReceiverAvatar(shareAvatar1, receivers, receivers.get(0));
                    bindReceiverAvatar(shareAvatar2, receivers, receivers.get(1));
                    bindReceiverAvatar(shareAvatar3, receivers, null);
                } else if (shareAvatar2.getVisibility() == View.VISIBLE) {
                    bindReceiverAvatar(shareAvatar2, receivers, receivers.get(0));
                    bindReceiverAvatar(shareAvatar3, receivers, receivers.get(1));
                } else if (shareAvatar3.getVisibility() == View.VISIBLE) {
                    bindReceiverAvatar(shareAvatar3, receivers, receivers.get(0));
                }
            }
        });
    }

    /**
     * Needs a server nodeId. On success the fetched list replaces the adapter's comments, and the
     * tag divider is shown only when at least one comment came back.
     */
    private void loadComments() {
        if (StringUtil.isBlank(node.nodeId)) {
            return;
        }

        Params params = new Params();
        params.put("node_id", node.nodeId);
        HTTP_REQUEST.COMMENT_RETRIEVE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                if (isFinishing()) {
                    return;
                }

                JsonObjectWrapper wrapper = new JsonObjectWrapper(object);
                List<WMComment> comments = ResponseParser.parseJson(wrapper.getData().getString("comments"), new TypeToken<List<WMComment>>() {
                });
                if (comments != null && comments.size() > 0) {
                    findChildView(headerView, R.id.tag_divide_line).setVisibility(View.VISIBLE);
                    adapter.setComments(comments);
                    recyclerView.notifyDataChanged();
                } else {
                    findChildView(headerView, R.id.tag_divide_line).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Request 17 comes from openTagEditor. The edited list in the "tags" extra replaces
     * detail.tags and is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            detail.tags = data.getParcelableArrayListExtra("tags");
            showTags(detail.tags);
        }
    }

    /**
     * Only tags with status 1 get a view. Example: tags with status 0 and 1 give one chip. If none
     * qualify, the divider and the layout are hidden even when the list is not empty.
     */
    private void showTags(List<WMTag> tags) {
        BGAFlowLayout tagLayout = (BGAFlowLayout) findChildView(headerView, R.id.tag_layout);
        tagLayout.removeAllViews();
        boolean hasTags = false;

        if (tags != null && tags.size() > 0) {
            findChildView(headerView, R.id.divide_line).setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
            for (WMTag tag : tags) {
                if (tag.status == 1) {
                    TextView tagView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_view, null);
                    tagView.setText(tag.tagName);
                    tagLayout.addView(tagView);
                    hasTags = true;
                }
            }
        }
        if (!hasTags) {
            findChildView(headerView, R.id.divide_line).setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the large image from the URL or the local path and fades it in from alpha 0 to 255
     * over 500 ms, after sizing the view to the bitmap.
     */
    private void loadPhotoImage(final UrlImageView imageView, final WMPhoto photo) {
        ImageOptions option = ImageOptions.getDefaultOption().ofUrl(photo.photoAddr).ofPath(photo.sourceAddr);
        ImageLoader.getInstance().loadImage(imageView, ImageSize.SIZE_L, option, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (!isFinishing()) {
                    imageView.setImageBitmap(bitmap);
                    scaleImageView(imageView, bitmap);
                    ObjectAnimator animator = ObjectAnimator.ofInt(imageView.getDrawable(), "alpha", 0, 255);
                    animator.setDuration(500);
                    animator.start();
                }
            }

            @Override
            public void onLoadingStarted(String s, View view) {}

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {}

            @Override
            public void onLoadingCancelled(String s, View view) {}
        });

        // The path is recorded before the image finishes loading, in call order, so photoPaths
        // stays aligned with the container. The local source file is preferred when it exists, and
        // otherwise the remote address is used.
        if (StringUtil.isBlank(photo.sourceAddr) || !new File(photo.sourceAddr).exists()) {
            photoPaths.add(photo.photoAddr);
        } else {
            photoPaths.add(photo.sourceAddr);
        }
    }

    // Only photos without a photoId are still uploading and show progress
    private void loadPhotoProgress(final ImageView imageView, WMPhoto photo) {
        if (!StringUtil.isBlank(photo.photoId)) {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        // Each progress value is posted to the handler as an UploadProgressTask. At 1 or more the
        // listener unregisters itself from both the set and UploadManager.
        UpProgressHandler progressListener = new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                if (!isFinishing()) {
                    handler.post(new UploadProgressTask(TimeDetailFragment.this, imageView, v));

                    if (v >= 1) {
                        progressListeners.remove(this);
                        UploadManager.getInstance().removeProgressHandler(this);
                    }
                }
            }
        };

        progressListeners.add(progressListener);
        // The listener is registered under the photo's local source path, which is the key
        // UploadManager reports progress for.
        UploadManager.getInstance().addProgressHandler(photo.sourceAddr, progressListener);
    }

    /**
     * Both photoPaths and the container are cleared first, so a reload through loadDetail rebuilds
     * them rather than appending.
     */
    private void showPhotos(final List<WMPhoto> photos) {
        photoPaths.clear();
        imageContainer.removeAllViews();

        if (photos == null) {
            return;
        }

        Logger.debug(tag, "photos ：" + photos.size());
        for (int i = 0; i < photos.size(); i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // photo's position.
            final int index = i;
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_image_view, recyclerView, false);
            final UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.image);
            imageView.setBorder(ScreenUtils.dpToPx(10f), Color.argb(255, 0xFC, 0xFF, 0xFC));
            imageContainer.addView(convertView);

            loadPhotoImage(imageView, photos.get(i));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImagePopup(index, imageView);
                }
            });

            ImageView progressView = (ImageView) convertView.findViewById(R.id.loading);
            loadPhotoProgress(progressView, photos.get(i));
        }
    }

    /**
     * Two broadcast receivers are registered here. ACTION_MODIFY_NODE replaces the node and
     * reloads the detail, but only when the broadcast node has the same native id.
     * ACTION_UPDATE_NODERECEIVER refreshes the share layout, but only for the user's own node.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setLayoutRes(R.layout.fragment_timeline_detail_view);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WMNode node = intent.getParcelableExtra("node");
                if (node == null || !TimeDetailFragment.this.node.native_id.equals(node.native_id))
                    return;

                TimeDetailFragment.this.node = node;
                loadDetail(TimeDetailFragment.this.node.native_id);
            }
        }, new String[] { "ACTION_MODIFY_NODE" });

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() == null)
                    return;

                // Matches the ownership rule in bindDetail: no author, or an author equal to the
                // current user.
                if (detail.author == null || detail.author.getUid().equals(UserSession.getUid())) {
                    updateShareLayout();
                }
            }
        },new String[] { "ACTION_UPDATE_NODERECEIVER" });


    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "onDestroy");
        // Unregisters every listener still in the set so UploadManager no longer calls into a
        // destroyed fragment. The set is then emptied.
        for (UpProgressHandler uploadProgressHandler : progressListeners)
            UploadManager.getInstance().removeProgressHandler(uploadProgressHandler);
        progressListeners.clear();
        super.onDestroy();
    }
}
