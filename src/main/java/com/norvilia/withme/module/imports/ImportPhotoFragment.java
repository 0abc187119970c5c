/*
 * Lets the user pick device photos from one album at a time and import them, with the target
 * depending on an integer import type passed in the arguments. Albums come from ImageGallery: any
 * cached list is shown at once, then a background task reloads them and replaces it. The first
 * album fills the image grid, and the slide-up album list swaps the grid's contents. A ClickRule
 * caps the selection and keeps the menu counter current. Tapping the menu sends an IMPORT_PHOTO
 * request. On success, types 2 and 3 publish the returned nodes through a status dialog and close,
 * while the other types sync uploads, broadcast refreshes and show a follow-up dialog.
 */
package com.norvilia.withme.module.imports;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;
import com.norvilia.dblib.android.Node;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarFragment;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common2.ImageGallery;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.AlbumImages;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.BaseListAdapter;
import com.norvilia.withme.module.app.base.LifecycleTask;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.imports.gallery.DayImageAdapter;
import com.norvilia.withme.module.publish.album.AlbumAdapter;
import com.norvilia.withme.module.publish.dialog.PublishStatusDialog;
import com.norvilia.withme.module.share.NodeSharePresenter;
import com.norvilia.withme.module.share.callback.ShareStatusCallback;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.anim.visibility.VisibilityListener;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.listview.WMFeatureListView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 从本地导入照片界面
 */
public class ImportPhotoFragment extends BaseBarFragment implements View.OnClickListener {

    /**
     * Set only for types 1–3; the dotted form replaces hyphens with dots, keeps the first 10
     * characters, and is used only by type 1 for the title and dialog text.
     */
    public String importDate;
    public String importDateDotted;
    private WMFeatureListView featureListView;
    private DayImageAdapter albumImageAdapter;
    /**
     * 选择相册
     */
    private TextView albumSelectView;
    private View shadowView;
    private ListView albumListView;
    private AlbumAdapter albumAdapter;
    private NodeSharePresenter shareHelper;
    /**
     * 导入类型
     */
    private int importType = 0;
    private String groupId;
    private String houseId;
    /**
     * The default of 200 applies to types 0 and 1; types 2 and 3 lower it to 20 in
     * onActivityCreated.
     */
    private int maxSelectCount = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_new_import_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        if (getArguments() != null) {
            importType = getArguments().getInt("type", 0);
            if (importType == 1) {
                // Without an "import_day" extra this falls back to the current time.
                importDate = DateUtils.formatDateTime(getArguments().getLong("import_day", System.currentTimeMillis()));
                importDateDotted = StringUtil.substringRange(importDate.replace("-", "."), 0, 10);
            } else if (importType == 2 || importType == 3) {
                groupId = getArguments().getString("group_id");
                houseId = getArguments().getString("house_id");
                importDate = DateUtils.formatDateTime(System.currentTimeMillis());
                shareHelper = new NodeSharePresenter((BaseActivity) getActivity());
                // The presenter is only created for types 2 and 3; onDestroy calls clearQueue on
                // it when present.
                shareHelper.trackUpload(hashCode());
                maxSelectCount = 20;
                // Set to true only for types 2 and 3, but onDestroy resets it to false for every
                // type.
                UploadController.setManualOverride(true);
            }
        }
        // Any type outside 0–3 matches no case, so neither the title nor the menu text is set.
        switch (importType) {
            case 0:
            case 2:
            case 3:
                setCenterTitle("");
                setMenuText("", this);
                break;
            case 1:
                setLeftTitle("" + importDateDotted);
                setMenuText("", this);
                break;
        }
        featureListView = findViewTyped(android.R.id.list);
        // loadAlbums and onAlbumsLoaded switch this empty view between its loading and empty
        // states.
        featureListView.setEmptyView(findViewOrNull(R.id.status_layout));
        featureListView.addFeature(new SmoothPullBuilder(getActivity()));
        albumImageAdapter = new DayImageAdapter(getActivity());
        featureListView.setAdapter(albumImageAdapter);
        // The adapter asks before each selection change; the rule returns whether it is allowed
        // and also refreshes the menu counter. With a limit of 20 and 19 selected, a change of 1
        // gives 20, which is accepted and shown as (20/20); a change of 2 gives 21, which is
        // refused with a toast.
        albumImageAdapter.setSelectionLimiter(new ClickRule() {
            @Override
            public int getMaxCount() {
                return maxSelectCount;
            }

            @Override
            public boolean matches(int selectedCount, int change) {
                // change is added to the current count, so the check is against the count the
                // selection would have after the change.
                int count = selectedCount + change;
                if (count <= getMaxCount()) {
                    setMenuText(ResourceUtils.getString(R.string.imports) + "(" + count + "/" + getMaxCount() + ")");
                    return true;
                } else {
                    ToastUtil.showText("\u4e00\u6b21\u6700\u591a\u9009\u62e9" + getMaxCount() + "");
                    return false;
                }
            }
        });
        albumImageAdapter.setChangeListener(new BaseListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                // Once the item count changes, the bottom bar is shown; the tip stays visible only
                // when there are images and the user has not dismissed it before.
                setViewVisible(R.id.album_bottom_bar, true);
                setViewVisible(R.id.tip_content, !albumImageAdapter.isEmpty() && !UserStore.isSkipImportTip());
                setViewVisible(R.id.tip_layout, !albumImageAdapter.isEmpty() && !UserStore.isSkipImportTip());
            }
        });

        // Decided before any images load, from the stored skip flag alone; onCountChanged then
        // also hides it while the grid is empty.
        setViewVisible(R.id.tip_layout, !UserStore.isSkipImportTip());
        bindClick(R.id.tip_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip flag is persisted, so the tip stays hidden on later visits too.
                hideTipLayout();
                UserStore.setSkipImportTip(true);
            }
        });
        initAlbumList();

        // Cached albums are displayed straight away so the grid is not blank; loadAlbums then
        // reloads, and its result resets the grid to the first album again.
        List<AlbumImages> albumList = ImageGallery.resetAlbums();
        if (albumList != null) {
            onAlbumsLoaded(albumList);
        }
        // Runs even when cached albums were found, so the grid is always refreshed from a fresh
        // scan.
        loadAlbums();
    }

    private void initAlbumList() {
        // Clicks on this view go to onClick under the album_select case.
        albumSelectView = (TextView) bindClick(R.id.album_select, this);
        shadowView = findViewOrNull(R.id.black_shadow);
        albumListView = findViewTyped(R.id.album_list);
        albumAdapter = new AlbumAdapter(getActivity());
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index must be set before getSelectedAlbum is read; if that returns null, the
                // list stays open and the label and grid are unchanged.
                albumAdapter.setSelectedIndex(position);
                if (albumAdapter.getSelectedAlbum() != null) {
                    albumSelectView.setText(albumAdapter.getSelectedAlbum().albumName);
                    albumImageAdapter.setItems(albumAdapter.getSelectedAlbum().imageList);
                    hideAlbumList();
                }

            }
        });
    }

    /**
     * 隐藏相册列表
     */
    private void hideAlbumList() {
        // The shadow's listener is removed before fading out so taps during the animation do not
        // trigger another hide; showAlbumList installs it again.
        shadowView.setOnClickListener(null);
        AnimationHelper.showWithAnimation(shadowView, R.anim.fast_fade_out, new VisibilityListener(shadowView));
        AnimationHelper.showWithAnimation(albumListView, R.anim.translate_down_hide, new VisibilityListener(albumListView));
    }

    private void showAlbumList() {
        AnimationHelper.showWithAnimation(shadowView, R.anim.fast_fade_in);
        AnimationHelper.showWithAnimation(albumListView, R.anim.translate_up_show);
        // The album rows are refreshed every time the list is opened.
        albumAdapter.notifyDataSetChanged();
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlbumList();
            }
        });
    }

    public void loadAlbums() {
        // The loading state is shown while the scan runs on the thread-pool executor.
        ViewStateUtils.showLoadingState(featureListView.getEmptyView());
        new LifecycleTask<Void, List<AlbumImages>>(getActivity()) {
            @Override
            public List<AlbumImages> runInBackground(Void... voids) {
                return ImageGallery.loadAlbums(ImportPhotoFragment.this.getActivity());
            }

            @Override
            public void onResult(List<AlbumImages> albumImages) {
                // A result that arrives after the fragment has become unavailable is dropped, so
                // no views are touched.
                if (!ImportPhotoFragment.this.isUnavailable()) {
                    onAlbumsLoaded(albumImages);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onAlbumsLoaded(List<AlbumImages> albumImages) {
        // The empty state is set unconditionally; with a null or empty list the adapters keep what
        // they already held.
        ViewStateUtils.showEmptyState(featureListView.getEmptyView());
        if (albumImages != null && albumImages.size() != 0) {
            albumImageAdapter.setItems(albumImages.get(0).imageList);
            // The counter shows whatever selection the adapter reports after its items are
            // replaced, for example (0/200) for a fresh type 0 screen.
            setMenuText(ResourceUtils.getString(R.string.imports) + "(" + albumImageAdapter.getSelectedImages().size() + "/" + maxSelectCount + ")");
            albumAdapter.setItems(albumImages);
            // The list is one 60dp row per album, capped at three fifths of the screen. On a
            // 2000px-tall screen the cap is 1200px, so if 60dp is 180px, 5 albums need 900px and
            // get it, while 10 albums need 1800px and get 1200px.
            int maxHeight = ScreenUtils.screenHeight * 3 / 5;
            int wantedHeight = albumImages.size() * ScreenUtils.dpToPx(60.0F);
            albumListView.getLayoutParams().height = Math.min(wantedHeight, maxHeight);
            albumListView.requestLayout();
            albumAdapter.setSelectedIndex(0);
            albumImageAdapter.setItems(albumImages.size() > 0 ? albumImages.get(0).imageList : null);
        }
    }

    public void importImages(List<ImageInfo> imageInfos) {
        RequestParams param = new RequestParams();
        // "list" is always sent; type 1 also sends "time", type 2 sends "time" and "group_id", and
        // type 3 sends "time" and "house_id".
        param.put("list", imageInfos);
        if (importType == 2) {
            param.put("time", String.valueOf(importDate));
            param.put("group_id", groupId);
        } else if (importType == 3) {
            param.put("time", String.valueOf(importDate));
            param.put("house_id", houseId);
        } else if (importType == 1) {
            param.put("time", String.valueOf(importDate));
            // The loading dialog is shown only for types 0 and 1, because types 2 and 3 show the
            // publish status dialog after the request instead.
            LoadingDialog.showLoadingById(getActivity(), R.string.importing);
        } else {
            LoadingDialog.showLoadingById(getActivity(), R.string.importing);
        }
        NATIVE_REQUEST.IMPORT_PHOTO.execute(param, new ResultCallback() {
            @Override
            public void onResult(int code, Object... obj) {
                // Dismissing the loading dialog and handling the result both happen only while the
                // fragment is still available.
                if (!isUnavailable()) {
                    LoadingDialog.dismissLoading();
                    // Only code 1 with a non-empty node list does anything further; any other
                    // outcome leaves the selection as it was.
                    if (code == 1) {
                        List<Node> nodes = (List<Node>) obj[0];
                        if (nodes != null && nodes.size() > 0) {
                            if (importType == 2 || importType == 3) {
                                // Nodes that ModelConverter cannot convert (null result) are left
                                // out of the list before it is handed to the publish dialog.
                                ArrayList<WMNode> nodeList = new ArrayList<>();
                                for (Node node : nodes) {
                                    WMNode mNode = ModelConverter.toWMNode(getActivity(), node);
                                    if (mNode != null) {
                                        nodeList.add(mNode);
                                    }
                                }
                                showUploadDialog(nodeList);
                            } else {
                                // The upload service may not be bound yet, so syncing is skipped
                                // when it is null.
                                if (getUploadService() != null) {
                                    getUploadService().syncNodes();
                                }
                                // The last returned node drives the timeline jump. This must run
                                // before clearSelection, because the dialogs read the selected
                                // count for their text.
                                onImportFinished(nodes.get(nodes.size() - 1));
                                albumImageAdapter.clearSelection();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its own flow. Dismissing it
     * finishes the host 300ms later if the fragment is still available.
     */
    private void showUploadDialog(ArrayList<WMNode> nodes) {
        final PublishStatusDialog dialog = new PublishStatusDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setUploadMode(1);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!isUnavailable()) {
                    postDelayedIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            finishHost();
                        }
                    }, 300);
                }
            }
        });
        dialog.setShareListener(new ShareStatusCallback() {
            @Override
            public void onResult(int code) {
                // A share result of 200 logs a success event for the group or house type and sets
                // status 2; any other code sets status 3.
                if (code == 200) {
                    switch (importType) {
                        case 2:
                            EventAgent.logEvent("GROUP_IMPORT_PHOTO_SUCCESS");
                            break;
                        case 3:
                            EventAgent.logEvent("HOUSE_IMPORT_PHOTO_SUCCESS");
                            break;
                    }
                    dialog.setStatus(2);
                } else {
                    dialog.setStatus(3);
                }
            }
        });
        dialog.show();
        // Publishing starts only after show, so the dialog is on screen to report its status.
        dialog.publishNodes(nodes, getActivity());
    }

    public void onImportFinished(Node node) {
        if (node != null) {
            // Sent only when a node exists; type 0 adds a jumpToDate in yyyy-MM-dd form taken from
            // the node's timestamp. The dialogs below still appear when the node is null.
            Intent intent = new Intent("ACTION_REFRESH_TIMELINE");
            if (importType == 0) {
                intent.putExtra("jumpToDate", DateUtils.formatDate(node.getTimestamp(), "yyyy-MM-dd"));
            }
            sendBroadcastSafe(intent);
        }
        switch (importType) {
            // Cancel closes the screen, while the sure button only dismisses the dialog so the
            // user can import more; a home-page jump broadcast follows.
            case 0:
                final MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setContent("" + albumImageAdapter.getSelectedImages().size() + "");
                dialog.setCancelButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finishHost();
                    }
                });
                dialog.setSureButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                sendBroadcastSafe(new Intent("ACTION_HOME_PAGE_JUMP"));
                break;
            // Same dialog flow for a day import, whose text includes the dotted date; it
            // broadcasts an album refresh instead of a home-page jump.
            case 1:
                final MessageDialog phDialog = new MessageDialog(getActivity());
                phDialog.setContent("" + albumImageAdapter.getSelectedImages().size() + "" + importDateDotted);
                phDialog.setCancelButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        phDialog.dismiss();
                        finishHost();
                    }
                });
                phDialog.setSureButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        phDialog.dismiss();
                    }
                });
                phDialog.show();
                sendBroadcastSafe(new Intent("ACTION_ALBUM_REFRESH"));
                break;
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // When the album list is open, back closes it and the event is consumed instead of leaving
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && albumListView.getVisibility() == View.VISIBLE) {
            hideAlbumList();
            return true;
        }
        return super.handleKeyDown(keyCode, event);
    }

    public void hideTipLayout() {
        final View tipLayout = findViewOrNull(R.id.tip_layout);
        if (tipLayout != null) {
            // The click listener is removed so the tip cannot be triggered again while it
            // collapses.
            tipLayout.setOnClickListener(null);
            // The tip's height shrinks from its measured height to 0 over 440ms, and it is set to
            // GONE once the value reaches 0.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(tipLayout.getHeight(), 0);
            valueAnimator.setDuration(440);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    tipLayout.getLayoutParams().height = value;
                    tipLayout.requestLayout();
                    if (value == 0) {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text_menu:
                // With nothing selected, only a toast is shown and no request is sent.
                if (albumImageAdapter.getSelectedImages().size() > 0) {
                    importImages(albumImageAdapter.getSelectedImages());
                } else {
                    ToastUtil.showText("");
                }
                break;
            case R.id.album_select:
                // The toggle is disabled for 400ms so the show and hide animations cannot be
                // restarted halfway through; postDelayedIfAlive turns it back on.
                albumSelectView.setEnabled(false);
                if (albumListView.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    showAlbumList();
                }
                postDelayedIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        albumSelectView.setEnabled(true);
                    }
                }, 400);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks are needed because shareHelper exists only for types 2 and 3, and the
        // adapter exists only once onActivityCreated has run.
        UploadController.setManualOverride(false);
        if (shareHelper != null) {
            shareHelper.clearQueue();
        }
        if (albumImageAdapter != null) {
            albumImageAdapter.release();
        }
    }
}
