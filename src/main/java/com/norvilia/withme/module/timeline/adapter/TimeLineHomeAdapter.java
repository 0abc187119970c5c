/*
 * Adapts the selectable timeline list for the home screen. Outside edit mode it wires each row to
 * a detail pager, a long-press delete/copy menu and upload status icons; in edit mode row binding
 * is left to the superclass. buildItems() rebuilds a parallel list of pager pages, one per node or
 * album row, and click handlers find their page by matching the row's hash. Node rows register
 * NodeStateListener callbacks with ProgressManager, while album rows build a ProgressGroup on a
 * background thread and register it on the UI thread. Per-view animators, groups and node ids live
 * in SparseArrays keyed by hashCode, which release() clears.
 */
package com.norvilia.withme.module.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.db.PrivilegeDbHelper;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.TimeLineDay;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.adapter.AlbumBao;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.timeline.adapter.item.AlbumTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.AudioTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.NodeTimeItem;
import com.norvilia.withme.module.timeline.adapter.item.VideoActiveItem;
import com.norvilia.withme.module.upload.progress.ProgressGroup;
import com.norvilia.withme.module.upload.progress.ProgressItem;
import com.norvilia.withme.module.upload.progress.ProgressManager;
import com.norvilia.withme.module.upload.file.NodeFile;
import com.norvilia.withme.module.upload.file.NodeFile.NodeStateListener;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.ui.anim.FrameImageAnimator;
import com.norvilia.withme.ui.dialog.ListDialog;
import com.norvilia.withme.ui.dialog.LollipopDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.ClipboardHelper;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TimeLineHomeAdapter extends SelectableTimeLineAdapter {

    /**
     * Log tag passed to UploadController when a failed node is retried from the status dialog.
     */
    public static String TAG2 = "ShowTimeHomeAdapter";

    /**
     * When true, bindItem() hands binding to the superclass and none of the click, status or
     * upload wiring below is applied.
     */
    private boolean editMode = false;
    
    /**
     * Pages for FixDetailActivity, rebuilt in buildItems(). They hold only node and album rows, so
     * a page index need not equal the row's list position.
     */
    private ArrayList<PageType> pageTypes = new ArrayList<PageType>();
    
    /**
     * Album progress groups keyed by the AlbumTimeItem view's hashCode. An older group is reset
     * before it is replaced, so a recycled view never feeds two groups.
     */
    private SparseArray<ProgressGroup> uploadCallbacks = new SparseArray<ProgressGroup>();


    public TimeLineHomeAdapter(Context context) {
        super(context);
    }

    /**
     * Skips the runnable silently when there is no context or the activity is destroyed or
     * finishing, so late upload callbacks cannot touch a dead UI. The cast requires the context to
     * be a BaseActivity; any other Context type throws ClassCastException here.
     */
    public void postToUi(Runnable runnable) {
        if (getContext() == null || ((BaseActivity) getContext()).isDestroyedOrFinishing()) {
            return;
        }
        ((BaseActivity) getContext()).runOnUiThread(runnable);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The selection is cleared only when the mode actually changes, so repeating the same value
     * keeps the current selection.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            clearSelection();
        }
    }

    @Override
    protected void buildItems() {
        // The superclass fills listTypes first; this loop then reads it. Running it earlier would
        // leave pageTypes out of step with the rows.
        super.buildItems();
        pageTypes.clear();
        // listTypes is a SparseArray, so valueAt(i) walks entries in key order. That order becomes
        // the page order in the detail pager.
        for(int i=0; i<listTypes.size();i++){
            ListType listType = listTypes.valueAt(i);
            // Types 17, 18 and 0–9 carry a WMNode and become node pages (page type 0). Types 10–15
            // carry a TimeLineDay and become album pages (page type 2). Other types get no page,
            // so clicking them cannot open the detail screen.
            if((listType.type == 18 || listType.type == 17 || (listType.type >=0 && listType.type <= 9))){
                WMNode node = (WMNode) listType.data;
                NodeBao nodeBao = new NodeBao();
                nodeBao.type = 0;
                nodeBao.native_node_id = node.native_id;
                PageType pageType = new PageType(0, nodeBao);
                // The row's hashCode is stored as the page's sign so the click handler in
                // bindItem() can find this page later. If two rows share a hash, the first match
                // wins.
                pageType.sign = listType.hashCode();
                pageTypes.add(pageType);
            }else if(listType.type >= 10 && listType.type <= 15) {
                AlbumBao albumBao = new AlbumBao();
                albumBao.albumDay = ((TimeLineDay) listType.data).date;
                PageType pageType = new PageType(2, albumBao);
                pageType.sign = listType.hashCode();
                pageTypes.add(pageType);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Each data refresh also closes any loading dialog, including the one opened by the delete
        // flow.
        super.notifyDataSetChanged();
        LoadingDialog.dismissLoading();
    }

    /**
     * Running status animators keyed by the bound view's hashCode. An entry is removed when the
     * animator stops or the view is rebound, so each view has at most one entry.
     */
    SparseArray<FrameImageAnimator> animators = new SparseArray<FrameImageAnimator>();

    /**
     * Last node native id bound to each recycled view, keyed by the view's hashCode. It lets a
     * rebind drop the listener left over from the previous node.
     */
    private SparseArray<String> boundNodeIds = new SparseArray<String>();

    @Override
    protected void bindItem(final View view, final ListType listType) {
        int type = listType.type;
        if (editMode) {
            super.bindItem(view, listType);
        } else {
            // These are the same row types that buildItems() turns into pages, so the lookup below
            // can succeed for each of them.
            if (type == 18 || type == 17 || (type >= 10 && type <= 15) || (type >= 0 && type <= 9)) {
                view.findViewById(R.id.content_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Searches pageTypes linearly for this row's hash. Example: with rows
                        // [node A, unsupported row, album B], clicking B gives index 1, not list
                        // position 2, and the whole page list goes to FixDetailActivity.
                        int sign = listType.hashCode();
                        int index = -1;
                        for(int i=0;i<pageTypes.size();i++){
                            PageType pageType = pageTypes.get(i);
                            if(sign == pageType.sign){
                                index = i;
                                break;
                            }
                        }
                        if(index >= 0){
                            FixDetailActivity.start(getContext(),index, pageTypes);
                        }else{
                            ToastUtil.showText("没有找到");
                        }
                    }
                });
            }
            // Video (17) and audio (18) rows show the poster's avatar at 20dp when someone else
            // posted. Otherwise, including when postUser is null, they show a 26dp lock icon. Both
            // row types also get the node long-press menu.
            if (type == 17) {
                VideoActiveItem temp = (VideoActiveItem) view;
                ImageView node_icon = (ImageView) temp.findViewById(R.id.node_icon);
                final WMNode node = (WMNode) listType.data;
                if (node.postUser != null && !node.postUser.isSelf()) {
                    ImageLoadManager.getInstance().display(node_icon,
                            ImageSize.SIZE_SSS, node.postUser.getPhoto());
                    node_icon.getLayoutParams().height = ScreenUtils.dpToPx(20);
                    node_icon.getLayoutParams().width = ScreenUtils.dpToPx(20);
                    node_icon.requestLayout();
                } else {
                    node_icon.setImageResource(R.drawable.ic_status_lock);
                    node_icon.getLayoutParams().height = ScreenUtils.dpToPx(26);
                    node_icon.getLayoutParams().width = ScreenUtils.dpToPx(26);
                    node_icon.requestLayout();
                }
                view.findViewById(R.id.content_container).setOnLongClickListener(new NodeLongClickListener(node));
            } else if (type == 18) {
                AudioTimeItem temp = (AudioTimeItem) view;
                ImageView node_icon = (ImageView) temp.findViewById(R.id.node_icon);
                final WMNode node = (WMNode) listType.data;
                if (node.postUser != null && !node.postUser.isSelf()) {
                    ImageLoadManager.getInstance().display(node_icon,
                            ImageSize.SIZE_SSS, node.postUser.getPhoto());
                    node_icon.getLayoutParams().height = ScreenUtils.dpToPx(20);
                    node_icon.getLayoutParams().width = ScreenUtils.dpToPx(20);
                    node_icon.requestLayout();
                } else {
                    node_icon.setImageResource(R.drawable.ic_status_lock);
                    node_icon.getLayoutParams().height = ScreenUtils.dpToPx(26);
                    node_icon.getLayoutParams().width = ScreenUtils.dpToPx(26);
                    node_icon.requestLayout();
                }
                view.findViewById(R.id.content_container).setOnLongClickListener(new NodeLongClickListener(node));
            } else if (type >= 10 && type <= 15) {
                // Times only the synchronous icon setup. The photo loading below runs on another
                // thread and is not included.
                long start = System.currentTimeMillis();
                final AlbumTimeItem item = (AlbumTimeItem) view;
                final List<WMNode> nodes = ((TimeLineDay) listType.data).contents;
                final CircleTextImageView obj = item.getAvatarImg();
                obj.setImageResource(R.drawable.ic_yun_store);
                obj.getLayoutParams().height = ScreenUtils.dpToPx(20);
                obj.getLayoutParams().width = ScreenUtils.dpToPx(20);
                Logger.log("AlbumTime", "ShowTimeHome:" + (System.currentTimeMillis() - start));
                // Loading runs through AsyncTask.execute because it reads the photo database for
                // each photo. A day with null contents gets no progress group at all.
                if (nodes != null) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            loadAlbumPhotos(item, nodes);
                        }
                    });
                }
            } else if (type >= 0 && type <= 9) {
                final NodeTimeItem item = (NodeTimeItem) view;
                final CircleTextImageView avatarImg = item.getAvatarImg();
                final View content_container = item.findViewById(R.id.content_container);
                final WMNode data = (WMNode) listType.data;
                content_container.setOnLongClickListener(new NodeLongClickListener(data));
                // Views are recycled, so any listener for the node this view showed before is
                // removed. Without this, old upload callbacks would keep redrawing the icon for a
                // different node.
                String previousNodeId = boundNodeIds.get(view.hashCode());
                if (previousNodeId != null) {
                    ProgressManager.removeNodeStateListener(getContext().getApplicationContext(), previousNodeId);
                }
                // Any listener already held for the new node is also dropped before it may be
                // registered again below. This stops two views from animating for one node.
                ProgressManager.removeNodeStateListener(getContext().getApplicationContext(),data.native_id);
                boundNodeIds.put(view.hashCode(), data.native_id);
                
                // Stops the frame animation left from the view's previous binding before the new
                // state is drawn.
                if (animators.get(view.hashCode()) != null) {
                    animators.get(view.hashCode()).stop();
                    animators.remove(view.hashCode());
                }
                // Shared nodes show the sharer's avatar, or their name drawn as text when they
                // have no photo. Tapping the avatar opens the sharer's person card; with no sharer
                // the avatar gets the default icon and no click action.
                if (data.isFromShare()) {
                    if (data.shareUser != null) {
                        if (StringUtil.isBlank(data.shareUser.getPhoto())) {
                            avatarImg.setText(data.shareUser.getShowName());
                        } else {
                            ImageLoadManager.getInstance().display(avatarImg,
                                    ImageSize.SIZE_SSS, data.shareUser.getPhoto(), R.drawable.ic_default_icon);
                        }
                        avatarImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PersonCardActivity.start((Activity) getContext(), data.shareUser.getUid());
                            }
                        });
                    } else {
                        avatarImg.setOnClickListener(null);
                        avatarImg.setImageResource(R.drawable.ic_default_icon);
                    }
                    avatarImg.getLayoutParams().height = ScreenUtils.dpToPx(20);
                    avatarImg.getLayoutParams().width = ScreenUtils.dpToPx(20);
                    avatarImg.requestLayout();
                } else if (data.type == 9) {//手动保存的草稿
                    content_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), PublishTimeLineActivity.class);
                            intent.putExtra("isEdit", true);
                            intent.putExtra("node_native_id", data.native_id);
                            getContext().startActivity(intent);
                        }
                    });
                    avatarImg.setImageResource(R.drawable.ic_status_draft);
                    avatarImg.getLayoutParams().height = ScreenUtils.dpToPx(20);
                    avatarImg.getLayoutParams().width = ScreenUtils.dpToPx(20);
                    avatarImg.requestLayout();
                    setStatusAction(avatarImg, data, 5);
                } else {
                    // The cached Node decides between the uploaded path and the live-listener
                    // path.
                    final Node node = NodeCache.getInstance(getContext()).findByNativeId(data.native_id);
                    final NodeFile.NodeStateListener stateListener;
                    // The row counts as uploaded when the cache has no node, when the node already
                    // has a server node id, or when its active flag is 1. Only a cached node
                    // meeting none of these gets a progress listener.
                    if (node == null || !StringUtil.isBlank(node.getNode_id()) || node.getActiveNode().intValue() == 1) {
                        data.upNodeStatus = 1;//进来说明已经上传过了
                        avatarImg.getLayoutParams().height = ScreenUtils.dpToPx(26);
                        avatarImg.getLayoutParams().width = ScreenUtils.dpToPx(26);
                        avatarImg.requestLayout();
                        avatarImg.setImageResource(R.drawable.ic_status_lock);
                        setStatusAction(avatarImg, data, 0);
                    } else {
                        stateListener = new NodeStateListener() {
                            // Per-listener animator, also stored in animators under the view's
                            // hash so rebinding and release() can stop it.
                            FrameImageAnimator animator = null;

                            @Override
                            public void onStart() {
                                // The status is written on the calling thread before the UI post,
                                // so the switch below can replay the status even if the post is
                                // dropped.
                                data.upNodeStatus = 2;
                                postToUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The null check keeps repeated start or tick calls from
                                        // stacking animators on one icon.
                                        if (animator == null) {
                                            animator = FrameImageAnimator.create(avatarImg, new
                                                            int[]{R.drawable.ic_status_loading1, R.drawable.ic_status_loading2, R.drawable.ic_status_loading3})
                                                    .setFrameInterval(180);
                                            animator.playFrames(false);
                                            animators.put(view.hashCode(), animator);
                                        }
                                        setStatusAction(avatarImg, data, 3);
                                    }
                                });
                            }


                            @Override
                            public void onFinish(final boolean success) {
                                postToUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success sets status 1 with the lock icon and no click
                                        // action (status action 0). Failure sets -1 with the error
                                        // icon and the retry dialog (status action 4).
                                        data.upNodeStatus = success? 1 : -1;
                                        clearAnimator();
                                        avatarImg.setImageResource(success ? R.drawable.ic_status_lock : R.drawable.ic_status_error);
                                        setStatusAction(avatarImg, data, success ? 0 : 4);
                                    }
                                });
                            }

                            @Override
                            public void onNotFound() {
                                postToUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearAnimator();
                                        // Status 0 shows the waiting icon, and tapping it opens
                                        // the "waiting to upload" dialog (status action 2).
                                        data.upNodeStatus = 0;
                                        avatarImg.setImageResource(R.drawable.ic_status_wait);
                                        setStatusAction(avatarImg, data, 2);
                                    }
                                });
                            }

                            @Override
                            public void onProgressTick() {
                                data.upNodeStatus = 2;
                                postToUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (animator == null) {
                                            animator = FrameImageAnimator.create(avatarImg, new
                                                            int[]{R.drawable.ic_status_loading1, R.drawable.ic_status_loading2, R.drawable.ic_status_loading3})
                                                    .setFrameInterval(180);
                                            animator.playFrames(true);
                                            animators.put(view.hashCode(), animator);
                                        }
                                        setStatusAction(avatarImg, data, 3);
                                    }
                                });
                            }

                            // Stops and forgets the animator, and removes the shared map entry so
                            // release() will not stop it again.
                            void clearAnimator() {
                                if (animator != null) {
                                    animator.stop();
                                    animators.remove(view.hashCode());
                                    animator = null;
                                }
                            }
                        };
                        // node is non-null here because a null node takes the uploaded branch
                        // above.
                        ProgressManager.putNodeStateListener(getContext().getApplicationContext(), node.getNative_id(), stateListener);
                        // Replays the node's last known status right away, so a rebound row shows
                        // the correct icon before the next callback. Statuses 0 and -1 both replay
                        // as a failed finish. Any status not listed, such as the initial value
                        // before any callback, leaves the icon as it is until ProgressManager
                        // reports.
                        switch (data.upNodeStatus){
                            case 2:
                                stateListener.onProgressTick();
                                break;
                            case 0:
                                stateListener.onFinish(false);
                                break;
                            case -1:
                                stateListener.onFinish(false);
                                break;
                            case 1:
                                stateListener.onFinish(true);
                                break;
                            default:
                                break;
                        }
                        avatarImg.getLayoutParams().height = ScreenUtils.dpToPx(26);
                        avatarImg.getLayoutParams().width = ScreenUtils.dpToPx(26);
                        avatarImg.requestLayout();
                    }
                }
            }
        }
    }

    /**
     * Runs off the UI thread. It gathers every photo of the day's nodes, fills in missing server
     * photo ids from PhotoDbHelper, and builds one ProgressItem per photo whose flag is true when
     * a photo id is known. Example: 4 photos with 3 ids give 3 true items and 1 false item.
     */
    private void loadAlbumPhotos(final AlbumTimeItem item, List<WMNode> contents) {
        // The view's hash is the key that ties this group to the item in uploadCallbacks. A
        // recycled view therefore replaces its previous group.
        final int hashCode = item.hashCode();
        final List<WMPhoto> target = new ArrayList<WMPhoto>();
        for (int i = 0; i < contents.size(); i++) {
            WMNode node = contents.get(i);
            if (node.photos != null) {
                target.addAll(node.photos);
            }
        }
        final List<ProgressItem> progressItems = new ArrayList<ProgressItem>();
        for(WMPhoto photo: target){
            // Only photos without a server id are looked up by native photo id. A found record
            // writes its id back into the shared WMPhoto.
            if(StringUtil.isBlank(photo.photoId)){//没有就去本地数据库找
                Photo localPhoto = PhotoDbHelper.getInstance(getContext()).findByNativeId(photo.native_photo_id);
                if(localPhoto != null)  photo.photoId = localPhoto.getPhoto_id();
            }
            
            if(StringUtil.isBlank(photo.photoId)){
                progressItems.add(new ProgressItem(photo.native_photo_id,false));
            }else{
                progressItems.add(new ProgressItem(photo.native_photo_id,true));
            }
        }
        
        final ProgressGroup callback = new ProgressGroup() {
            @Override
            public void onProgress(final double progress) {
                // Progress arrives as a double and is truncated to int for the bar. For example,
                // 42.9 shows as 42.
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        item.setProgress((int) progress);
                    }
                });
            }

            @Override
            public void onCounts(final int doneCount, int remainingCount, final int totalCount) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 3 of 5 photos uploaded, the row shows "3/5". Once
                        // doneCount reaches totalCount, the bar is set to 100, the text is
                        // cleared and the group resets itself.
                        if (doneCount < totalCount) {
                            item.setStatusText(doneCount + "/" + totalCount);
                        } else {
                            item.setProgress(100);
                            item.setStatusText("");
                            reset();
                        }
                    }
                });
            }
        };
        // Registration is posted to the UI thread so uploadCallbacks is only changed there. If the
        // activity is gone by then, the group is never attached or stored.
        postToUi(new Runnable() {
            @Override
            public void run() {
                // The group this view held before is reset before the new one attaches, so two
                // groups never update the same item.
                if(uploadCallbacks.get(hashCode) != null) uploadCallbacks.get(hashCode).reset();
                callback.attachItems(hashCode,progressItems);
                // Called once right after attaching so the group reports its current counts at
                // once, without waiting for the first upload event.
                callback.onItemChanged();
                uploadCallbacks.put(hashCode,callback);
            }
        });
    }

    /**
     * @param type  0节点上传成功 2 尚未上传 3 正在上传 4 上传失败 5 草稿
     */
    private void setStatusAction(final ImageView view, final WMNode node, int type) {
        // Action 0, and any value without a case, leaves the listener null. That clears any click
        // action left on a recycled icon.
        View.OnClickListener listener = null;
        switch (type) {
            case 2:// 尚未上传
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LollipopDialog dialog = new LollipopDialog(getContext());
                        dialog.setTitleIcon(R.drawable.ic_status_upload);
                        dialog.setContent("其他信息正在上传")
                                .setTitle("内容等待上传").show();
                    }
                };
                break;
            case 3:// 正在上传
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LollipopDialog dialog = new LollipopDialog(getContext());
                        dialog.setTitleIcon(R.drawable.ic_status_upload);
                        dialog.setContent("当前网络已连接，我们正在努力地帮你上传...")
                                .setTitle("内容正在上传").setIknownButton("后台继续", null).show();
                    }
                };
                break;
            case 4:// 上传失败
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final LollipopDialog dialog = new LollipopDialog(getContext());
                        dialog.setContent("可能由于本地图片缺失或者网络问题").setTitle("节点上传失败").setTitleIcon(R.drawable.ic_status_error2)
                                .setCancelButtonColor("忽略", R.color.selector_font_gray, null)
                                .setSureButton("再试一次", new OnClickListener() {
                                    @Override
                                    public void onClick(View button) {
                                        dialog.dismiss();
                                        // Retry first moves the row to the waiting state (status
                                        // 0, wait icon, action 2), then restarts the node's
                                        // upload. Later progress callbacks update the icon from
                                        // there.
                                        node.upNodeStatus = 0;
                                        view.setImageResource(R.drawable.ic_status_wait);
                                        setStatusAction(view, node, 2);
                                        //从新上传
                                        UploadController.startUploadWithLog(getContext(), node.native_id, 0, TAG2);
                                    }
                                }).show();
                    }
                };
                break;
            case 5:// 草稿
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LollipopDialog dialog = new LollipopDialog(getContext());
                        dialog.setTitleIcon(R.drawable.ic_status_draft2);
                        dialog.setContent("这条消息未被保存").setTitle("草稿").show();
                    }
                };
                break;
        }
        view.setOnClickListener(listener);
    }

    /**
     * Asks every registered album group to recompute, so rows catch up on uploads that moved while
     * updates were paused.
     */
    public void resumeUploads() {
        for (int i = 0, size = this.uploadCallbacks.size(); i < size; i++) {
            if( uploadCallbacks.valueAt(i) != null){
                uploadCallbacks.valueAt(i).onItemChanged();
            }
        }
    }

    @Override
    public void release() {
        // Groups are reset before the map is cleared, so no group keeps pushing progress into
        // released views.
        for (int i = 0, size = this.uploadCallbacks.size(); i < size; i++) {
            if( uploadCallbacks.valueAt(i) != null){
                uploadCallbacks.valueAt(i).reset();
            }
        }
        uploadCallbacks.clear();

        // Stops every running status animation. Node listeners registered with ProgressManager are
        // not removed in this method.
        for (int i = 0, size = this.animators.size(); i < size; i++) {
            if (animators.valueAt(i) != null)
                animators.valueAt(i).stop();
        }
        animators.clear();
        super.release();
        if(pageTypes != null) pageTypes.clear();
    }

    /**
     * Long-press menu for node rows. It always offers delete, and offers copy only when the node
     * has parsed text content.
     */
    class NodeLongClickListener implements OnLongClickListener {

        WMNode node;

        public NodeLongClickListener(WMNode node) {
            this.node = node;
        }

        @Override
        public boolean onLongClick(View view) {
            final ListDialog dialog = new ListDialog(getContext());
            dialog.addItem(getContext().getString(R.string.delete), new OnClickListener() {
                // Local removal deletes this user's privilege rows for the node's server id, sets
                // the cached node status to 98, and broadcasts ACTION_DELETE_TIMELINE_NODE with
                // the native id. The loading dialog is closed 200 ms later.
                void deleteNodeLocally(String node_native_id) {
                    PrivilegeDbHelper.getInstance(getContext()).deleteByToUid(UserStore.getUserId(), node.nodeId);
                    NodeCache.getInstance(getContext()).updateStatus(node_native_id, 98);
                    Intent intent = new Intent("ACTION_DELETE_TIMELINE_NODE");
                    intent.putExtra("node_native_id", node_native_id);
                    getContext().sendBroadcast(intent);
                    cancellableHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading();
                        }
                    }, 200);
                }

                @Override
                public void onClick(View view) {
                    // The loading dialog cannot be cancelled by the user. It stays up until
                    // deleteNodeLocally(), an error callback or notifyDataSetChanged() closes it.
                    LoadingDialog.showLoading(((Activity) getContext()), getContext().getString(R.string.deleting), false);
                    // A node with no server id exists only locally, so it is deleted without a
                    // network call.
                    if (StringUtil.isBlank(node.nodeId)) {
                        deleteNodeLocally(node.native_id);
                        dialog.dismiss();
                    } else {
                        Params params = new Params();
                        params.put("node_id", node.nodeId);
                        // Local data is deleted only after the server confirms, and only if the
                        // context still exists. On error the server message is shown and local
                        // data is kept.
                        HTTP_REQUEST.NODE_DEL.execute(params, new EmptyHttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                if (getContext() != null) {
                                    deleteNodeLocally(node.native_id);
                                }
                            }

                            @Override
                            public void onError(int status, String content) {
                                ToastUtil.showText(content);
                                LoadingDialog.dismissLoading();
                            }
                        });
                        // The menu closes as soon as the request is sent, without waiting for the
                        // result.
                        dialog.dismiss();
                    }
                }
            });
            final String content = node.getParseContent();
            if (!StringUtil.isBlank(content)) {

                dialog.addItem("复制文字", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardHelper.copyToClipboard(getContext(), content);
                        dialog.dismiss();
                        ToastUtil.showText("文字已复制到剪贴板");
                    }
                });
            }
            dialog.show();
            // Returning true consumes the long press, so the container's click handler does not
            // also fire.
            return true;
        }
    }

}
