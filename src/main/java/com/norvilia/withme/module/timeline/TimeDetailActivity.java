/*
 * Shows one or more timeline nodes as swipeable pages in a ViewPager, each page backed by a
 * TimeDetailFragment that DetailInnerAdapter supplies. The "type" extra chooses between two launch
 * modes: 0 takes a parcelable node list with a start index, and 1 builds a single placeholder node
 * from a native id, a message id and an effect time. The action bar, bottom toolbar and comment
 * input never change node data themselves; they forward each action to the fragment on the current
 * page. With auto loading on, reaching the last page queries older nodes by timestamp and appends
 * them. Deletions mark local status codes and send broadcasts so other screens can update.
 */
package com.norvilia.withme.module.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.R;
import com.norvilia.withme.analytics.EventTracker;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.NodeDao;
import com.norvilia.withme.db.NodeMsgStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMEditText;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.utils.ActivityUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.timeline.toolbar.TimeDetailToolbar;
import com.norvilia.withme.module.timeline.adapter.DetailInnerAdapter;
import com.norvilia.withme.request.DataProvider;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.NativeRequestCallback;
import com.norvilia.withme.ui.anim.AnimationCallback;
import com.norvilia.withme.ui.anim.FavoriteAnimator;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.dialog.SimpleDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TimeDetailActivity extends BaseBarActivity implements ViewPager.OnPageChangeListener {

    private static String logTag = "TimeDetailActivity";

    ViewPager viewPager;
    DetailInnerAdapter adapter;
    TimeDetailToolbar bottomBar;
    private FrameLayout commentInputLayout;
    WMEditText commentEdit;
    private WMTextView commentTitle;
    private WMImageView commentClose;
    private WMImageView commentOk;

    private String nodeMsgId;
    private int effectTime;
    private FavoriteAnimator favoriteAnimator;
    boolean animating = false;

    private boolean autoLoad = false;
    private long lastTimestamp = 0;
    private int[] favoriteIcons = new int[]{
            R.drawable.favorite_1, R.drawable.favorite_2, R.drawable.favorite_3, R.drawable.favorite_4,
            R.drawable.favorite_5, R.drawable.favorite_6, R.drawable.favorite_7, R.drawable.favorite_8,
            R.drawable.favorite_9, R.drawable.favorite_10, R.drawable.favorite_11, R.drawable.favorite_12,
    };

    /**
     * Builds the list-mode intent. When the list is larger than 100, only the slice from index-50
     * up to but not including index+50 is sent, and the index is rebased into that slice. For
     * example, 300 nodes at index 200 give min 150 and max 250, so 100 nodes are sent with index
     * 50. At index 10, min is 0 and max is 60, so the index stays 10.
     */
    public static void startFromList(Context context, int index, ArrayList<WMNode> list, boolean autoLoad) {
        Intent intent = new Intent(context, TimeDetailActivity.class);
        intent.putExtra("auto_load", autoLoad);
        intent.putExtra("type", 0);
        if (list.size() > 100) {
            // Large lists are trimmed to at most 50 nodes on each side of the index
            ArrayList<WMNode> sublist = new ArrayList<>();
            int min = Math.max(0, index - 50);
            int max = Math.min(list.size(), index + 50);
            for (int i = min; i < max; i++) {
                sublist.add(list.get(i));
            }
            intent.putExtra("index", index - min);
            intent.putParcelableArrayListExtra("nodes", sublist);
        } else {
            intent.putExtra("index", index);
            intent.putParcelableArrayListExtra("nodes", list);
        }
        context.startActivity(intent);
    }

    /**
     * Builds the single-node intent; auto loading is always off in this mode, so no older nodes
     * are ever fetched.
     */
    public static void startFromNode(Context context, String nativeId, String nodeMsgId, int effectTime) {
        Intent intent = new Intent(context, TimeDetailActivity.class);
        intent.putExtra("auto_load", false);
        intent.putExtra("node_native_id", nativeId);
        intent.putExtra("nodeMsgId", nodeMsgId);
        intent.putExtra("type", 1);
        intent.putExtra("effectTime", effectTime);
        context.startActivity(intent);
    }

    /**
     * Removes a shared message on the server while a non-cancelable loading dialog is shown. The
     * caller's callback is optional and runs only after this method's own work in each phase: the
     * dialog is dismissed in onFinish, and on success the local store is marked with status 99 and
     * ACTION_DELETE_NODE_MSG is broadcast.
     */
    private void deleteNodeMsg(final String nodeMsgId, final EmptyHttpCallback callback) {
        LoadingDialog.showLoading(this, "正在删除...", false);
        Params params = new Params();
        params.put("node_msg_id", nodeMsgId);
        HTTP_REQUEST.NODE_MSG_REMOVE.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                NodeMsgStore.getInstance(TimeDetailActivity.this).updateStatus(nodeMsgId, 99);
                Intent intent = new Intent("ACTION_DELETE_NODE_MSG");
                intent.putExtra("nodeMsgId", nodeMsgId);
                sendBroadcast(intent);
                if (callback != null) {
                    callback.onSuccess(json);
                }
            }
        });
    }

    /**
     * Deletes a node locally only: the DAO status becomes 98 and ACTION_DELETE_TIMELINE_NODE
     * carries the native id. The page is removed 100 ms later by its position, which was captured
     * before the delay. If that removal empties the adapter, the screen closes through
     * onBackPressed.
     */
    private void deleteNode(final int position) {
        NodeDao.getInstance(this).updateStatus(adapter.getNode(position).native_id, 98);
        Intent intent = new Intent("ACTION_DELETE_TIMELINE_NODE");
        intent.putExtra("native_node_id", adapter.getNode(position).native_id);
        sendBroadcast(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.removeNode(position);
                if (adapter.getCount() == 0) {
                    onBackPressed();
                }
            }
        }, 100);
    }

    /**
     * Installs the default delete handler, which asks for confirmation before deleting the node.
     * setDeleteShareAction can later replace it with a message-deletion handler.
     */
    private void initBottomBar() {
        bottomBar = new TimeDetailToolbar(this);
        bottomBar.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
    }

    /**
     * Single mode: the adapter receives a WMNode whose only field set is native_id, and the
     * message id and effect time reach it through setNodeInfo. No page-change listener is
     * registered here, so onPageSelected and updateBottomBar are never triggered by paging in this
     * mode.
     */
    private void loadSingleNode() {
        String nodeNativeId = getIntent().getStringExtra("node_native_id");
        nodeMsgId = getIntent().getStringExtra("nodeMsgId");
        effectTime = getIntent().getIntExtra("effectTime", 0);

        viewPager.setVisibility(View.VISIBLE);

        ArrayList<WMNode> nodes = new ArrayList<>();
        WMNode node = new WMNode();
        node.native_id = nodeNativeId;
        nodes.add(node);
        adapter = new DetailInnerAdapter(getSupportFragmentManager(), nodes);
        adapter.setNodeInfo(nodeMsgId, effectTime);
        viewPager.setAdapter(adapter);
        findViewTyped(R.id.detail_actionbar).setVisibility(View.VISIBLE);
    }

    /**
     * List mode. The page-change listener is attached only when auto loading is on. Without it, no
     * more nodes are loaded, no jump broadcasts are sent and the toolbar is never refreshed on
     * page changes.
     */
    private void loadNodeList() {
        viewPager.setVisibility(View.VISIBLE);

        autoLoad = getIntent().getBooleanExtra("auto_load", false);
        ArrayList<WMNode> nodes = getIntent().getParcelableArrayListExtra("nodes");
        int index = getIntent().getIntExtra("index", 0);

        adapter = new DetailInnerAdapter(getSupportFragmentManager(), nodes);
        viewPager.setAdapter(adapter);

        if (autoLoad) {
            // A blank timestamp on the last node leaves lastTimestamp at 0, and the lastTimestamp
            // > 0 check in onPageSelected then never triggers a load.
            if (!StringUtil.isBlank(nodes.get(nodes.size() - 1).timestamp)) {
                lastTimestamp = Long.parseLong(nodes.get(nodes.size() - 1).timestamp);
            }
            viewPager.setOnPageChangeListener(this);
            // Called by hand because attaching the listener does not report the page already
            // shown. This updates the toolbar and, when the list has only one node, starts loading
            // older nodes straight away.
            onPageSelected(0);
        }

        // The listener is already attached at this point in auto mode, so jumping to a non-zero
        // index fires onPageSelected for that page as well.
        if (index != 0) {
            viewPager.setCurrentItem(index, false);
        }
        findViewTyped(R.id.detail_actionbar).setVisibility(View.VISIBLE);
    }

    /**
     * Binds the comment panel, the favorite animator and the action-bar buttons. It runs before
     * the adapter exists, so the click handlers look up the adapter and current page only when
     * they fire.
     */
    public void initViews() {
        commentInputLayout = (FrameLayout) findViewById(R.id.comment_input_layout);
        commentEdit = (WMEditText) findViewTyped(R.id.comment_edit);
        commentTitle = (WMTextView) findViewTyped(R.id.comment_title);
        commentClose = (WMImageView) findViewTyped(R.id.comment_close);
        commentOk = (WMImageView) findViewTyped(R.id.comment_ok);
        // The animator steps through the twelve favorite frames, one every 40 ms.
        favoriteAnimator = FavoriteAnimator.create((ImageView) findViewById(R.id.detail_favorite), favoriteIcons).setFrameInterval(40);
        // Tapping the dimmed area outside the input panel closes it, the same as the close button.
        commentInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommentInput(false);
            }
        });
        commentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCommentInput(false);
            }
        });
        commentOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank comment only shows a toast and keeps the panel open. Otherwise the text
                // goes to the current page's fragment, and closing the panel clears the field.
                if (StringUtil.isBlank(commentEdit.getText().toString())) {
                    ToastUtil.showRes(R.string.comment_cannot_empty);
                } else {
                    TimeDetailFragment bf = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
                    if (bf != null) {
                        bf.sendComment(commentEdit.getText().toString());
                    }
                    toggleCommentInput(false);
                }
            }
        });
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // IME_NULL covers a hardware Enter key as well as the send action. The method
                // returns true for every action, so the editor never falls back to its default
                // handling, even for other action ids.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND) {
                    if (StringUtil.isBlank(commentEdit.getText().toString())) {
                        ToastUtil.showRes(R.string.comment_cannot_empty);
                    } else {
                        TimeDetailFragment bf = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
                        if (bf != null) {
                            bf.sendComment(commentEdit.getText().toString());
                        }
                        view.setText("");
                        toggleCommentInput(false);
                    }
                }
                return true;
            }
        });

        setClickListener(R.id.detail_layout_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setClickListener(R.id.detail_layout_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDetailFragment bf = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
                if (bf != null) {
                    bf.startComment();
                }
            }
        });

        // This label button opens the tag editor of the current fragment; see
        // refreshCurrentFragment.
        setClickListener(R.id.detail_layout_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrentFragment();
            }
        });

        setClickListener(R.id.detail_layout_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("BUTTON_DETAIL_SHARE");
                TimeDetailFragment bf = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
                if (bf != null) {
                    bf.shareNode();
                }
            }
        });
        setClickListener(R.id.detail_layout_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDetailFragment bf = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
                if (bf != null) {
                    bf.collectNode();
                }
            }
        });
        initBottomBar();
        setClickListener(R.id.detail_layout_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.show();
            }
        });
    }

    /**
     * An open comment panel takes the first back press. Otherwise the current page is returned as
     * the "index" result. In list mode that position refers to the possibly trimmed list sent by
     * startFromList, not to the caller's full list.
     */
    @Override
    public void onBackPressed() {
        if (isCommentInputVisible()) {
            toggleCommentInput(false);
        } else {
            Intent intent = new Intent();
            intent.putExtra("index", viewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    /**
     * initViews must run before either load method, because both use the ViewPager and action bar
     * views found here. The type defaults to 0, which means list mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_detail_view);
        ActivityUtils.prepareActivity(this);
        setBarEnabled(false);
        initBar();
        int type = getIntent().getIntExtra("type", 0);
        viewPager = (ViewPager) findViewTyped(R.id.viewpager);
        initViews();

        if (type == 0) {
            loadNodeList();
        } else if (type == 1) {
            loadSingleNode();
        }
    }

    /**
     * The current page's fragment gets the first chance to consume a key; only keys it declines
     * reach the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TimeDetailFragment f = adapter.getDetailFragment(viewPager.getCurrentItem());
        if (f != null && f.handleKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void setCommentTitle(SpannableString title) {
        commentTitle.setText(title);
    }

    public void setBottomBarListener(View.OnClickListener listener) {
        bottomBar.setOnEditClickListener(listener);
    }

    public void setCommentHint(String hint) {
        commentEdit.setHint(hint);
    }

    /**
     * Replaces the toolbar's delete handler so that it removes the shared message on the server
     * instead of the node. The inner onFinish is left empty because deleteNodeMsg already
     * dismisses its loading dialog, and the screen closes only on success.
     */
    public void setDeleteShareAction(final String nodeMsgId) {
        bottomBar.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog dialog = new MessageDialog(TimeDetailActivity.this);
                dialog.setMessageText("确定删除分享内容？").setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent("NODE_DELETE_AT_DETAIL");
                        deleteNodeMsg(nodeMsgId, new EmptyHttpCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                finish();
                            }
                        });
                    }
                }).show();
            }
        });
    }


    /**
     * Hiding uses GONE, so the toolbar also gives up its layout space.
     */
    public void setBottomBarVisible(boolean visible) {
        if (visible) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the panel background alpha and slides the inner main_layout over 200 ms. For
     * example, at progress 0.5 the alpha is 127 and the panel sits half of 200 dp below its
     * resting place. Only the hide path is guarded by the animating flag. A second hide while that
     * flag is set returns before anything else, including the visibility change at the end. The
     * flag clears once progress drops below 0.01, which the final value of 0 always satisfies.
     */
    public void toggleCommentInput(final boolean visible) {
        if (!visible) {
            if (animating) return;
            animating = true;
            final Drawable background = commentInputLayout.getBackground();
            final View view = commentInputLayout.findViewById(R.id.main_layout);
            final int offset = ScreenUtils.dpToPx(200.0F);
            ValueAnimator va = ValueAnimator.ofFloat(1.f, 0.f).setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float progress = (Float) animation.getAnimatedValue();
                    background.setAlpha((int) (255 * progress));
                    view.setTranslationY(offset * (1.f - progress));
                    if (progress < 0.01) {
                        animating = false;
                    }
                }
            });
            va.start();
            // Hiding also clears any typed text and the keyboard, so a dismissed draft is not
            // kept.
            commentEdit.setText("");
            KeyboardUtils.hideKeyboard(commentEdit);
        } else {
            final Drawable background = commentInputLayout.getBackground();
            final View view = commentInputLayout.findViewById(R.id.main_layout);
            final int offset = ScreenUtils.dpToPx(200.0F);
            ValueAnimator va = ValueAnimator.ofFloat(0.f, 1.f).setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float progress = (Float) animation.getAnimatedValue();
                    background.setAlpha((int) (255 * progress));
                    view.setTranslationY(offset * (1.f - progress));
                }
            });
            va.start();
            // Focus must be taken before asking for the keyboard so that the keyboard attaches to
            // the comment field.
            commentEdit.requestFocus();
            KeyboardUtils.showKeyboard(commentEdit);
        }
        // Visibility switches immediately when the call is made; it does not wait for the
        // animation to finish.
        commentInputLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isCommentInputVisible() {
        return commentInputLayout.getVisibility() == View.VISIBLE;
    }

    public void loadMoreNodes() {
        // lastTimestamp is set to -1 before the query so the lastTimestamp > 0 guard in
        // onPageSelected stops a second load. It is set again from the last older node found.
        final long timestamp = lastTimestamp;
        lastTimestamp = -1;
        NATIVE_REQUEST.execute(new DataProvider() {
            @Override
            public Object load() {
                return NodeDao.getInstance(TimeDetailActivity.this).queryBefore(timestamp);
            }
        }, new NativeRequestCallback() {
            @Override
            public void onResult(int resultCode, Object... params) {
                // Result code 1 counts as success, and any other code leaves lastTimestamp at -1.
                // An empty result, or a last node with a blank timestamp, also leaves it at -1, so
                // no further loads happen on this screen. appendNodes is called even with an empty
                // or null list.
                if (resultCode == 1) {
                    List<WMNode> nodes = (List<WMNode>) params[0];
                    if (nodes != null && nodes.size() > 0) {
                        sendBroadcast(new Intent("ACTION_REFRESH_TIMELINE"));
                        if (!StringUtil.isBlank(nodes.get(nodes.size() - 1).timestamp)) {
                            lastTimestamp = Long.parseLong(nodes.get(nodes.size() - 1).timestamp);
                        }
                    }
                    adapter.appendNodes(nodes);
                }
            }
        });

    }

    /**
     * Deletes the node on the current page after confirmation. The position is captured when the
     * user confirms, and a blank nodeId means the node exists only locally, so deleteNode runs
     * straight away. Otherwise the server delete runs first, and local deletion follows only on
     * success.
     */
    public void showDeleteConfirm() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText("确认删除？").setNegativeButton("取消", null).setPositiveButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("NODE_DELETE_AT_DETAIL");
                dialog.dismiss();
                final int position = viewPager.getCurrentItem();
                if (StringUtil.isBlank(adapter.getNode(position).nodeId)) {
                    deleteNode(position);
                } else {
                    Params params = new Params();
                    params.put("node_id", adapter.getNode(position).nodeId);
                    LoadingDialog.showLoading(TimeDetailActivity.this, "正在删除节点", false);
                    HTTP_REQUEST.NODE_DEL.execute(params, new EmptyHttpCallback() {
                        @Override
                        public void onFinish() {
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            if (getApplication() != null) {
                                deleteNode(position);
                            }
                        }
                    });
                    // This broadcast goes out right after the server request is issued, without
                    // waiting for its outcome.
                    Intent intent = new Intent("ACTION_DELETE_MSG");
                    intent.putExtra("node_id", adapter.getNode(position).nodeId);
                    sendBroadcast(intent);
                }
            }
        }).show();
    }

    /**
     * Opens the tag editor of the fragment on the current page. The null checks let this be called
     * before a load method has created the adapter.
     */
    public void refreshCurrentFragment() {
        if (adapter != null && viewPager != null) {
            TimeDetailFragment bf = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
            if (bf != null) {
                bf.openTagEditor();
            }
        }
    }

    /**
     * Taps are ignored while the frame animation runs. When the twelve frames finish, the current
     * fragment switches to mode 4, whose toolbar state shows the last frame, favorite_12.
     */
    public void toggleFavorite() {
        if (!favoriteAnimator.isRunning()) {
            favoriteAnimator.play(true, false, new AnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    TimeDetailFragment f = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
                    if (f != null) {
                        f.setMode(4);
                    }
                }
            });
        }
    }


    /**
     * Sets the chrome from the current fragment's mode. Modes 3 and 4 hide the toolbar and show
     * the favorite icon in place of share: mode 3 shows the plain icon and mode 4 the final
     * animation frame. Any other mode shows the toolbar and the share button. When no fragment
     * exists yet for the page, nothing changes.
     */
    public void updateBottomBar() {
        final TimeDetailFragment f = (TimeDetailFragment) adapter.getFragment(viewPager.getCurrentItem());
        if (f != null) {
            int mode = f.getMode();
            if (mode == 3) {
                setBottomBarVisible(false);
                findViewTyped(R.id.detail_favorite).setVisibility(View.VISIBLE);
                findViewTyped(R.id.detail_share).setVisibility(View.GONE);
                ((WMImageView) findViewTyped(R.id.detail_favorite)).setImageDrawable(getResources().getDrawable(R.drawable.favorite));
            } else if (mode == 4) {
                setBottomBarVisible(false);
                findViewTyped(R.id.detail_favorite).setVisibility(View.VISIBLE);
                findViewTyped(R.id.detail_share).setVisibility(View.GONE);
                ((WMImageView) findViewTyped(R.id.detail_favorite)).setImageDrawable(getResources().getDrawable(R.drawable.favorite_12));
            } else {
                setBottomBarVisible(true);
                setBottomBarListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode is read again when the edit button is tapped, not when the
                        // listener is installed. Mode 1 opens the editor, mode 2 explains that the
                        // content cannot be edited, and other modes do nothing. The listener keeps
                        // the fragment that was current when it was installed.
                        if (f.getMode() == 1) {
                            editCurrentNode();
                        } else if (f.getMode() == 2) {
                            final SimpleDialog d = new SimpleDialog(TimeDetailActivity.this);
                            d.setTitleText(TimeDetailActivity.this.getResources().getString(R.string.content_uneditable));
                            d.setMessageText(TimeDetailActivity.this.getResources().getString(R.string.content_uneditable_detail)).setNegativeButton("", null).setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                }
                            }).show();
                        }
                    }
                });
                findViewTyped(R.id.detail_favorite).setVisibility(View.GONE);
                findViewTyped(R.id.detail_share).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Loading starts when the selected page is the last one and lastTimestamp is positive. For
     * example, with 20 pages, selecting page 19 triggers a load, and during the load lastTimestamp
     * is -1, so selecting it again does not.
     */
    @Override
    public void onPageSelected(int i) {
        if (i >= adapter.getCount() - 1 && lastTimestamp > 0) {
            loadMoreNodes();
        }
        updateBottomBar();
        KeyboardUtils.hideKeyboard(viewPager);
    }

    /**
     * When a scroll settles in auto mode, the native id of the node now shown is broadcast so the
     * timeline can jump to it.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
        if (autoLoad && i == ViewPager.SCROLL_STATE_IDLE) {
            Intent intent = new Intent("ACTION_TIME_LINE_JUMP");
            intent.putExtra("jumpTo", adapter.getNode(viewPager.getCurrentItem()).native_id);
            sendBroadcast(intent);
        }
    }

    /**
     * Opens the publish screen in edit mode for the node on the current page, identified by its
     * native id.
     */
    public void editCurrentNode() {
        Intent intent = new Intent(this, PublishTimeLineActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("node_native_id", adapter.getNode(viewPager.getCurrentItem()).native_id);
        startActivity(intent);
    }

    public void hideActionBar() {
        findViewTyped(R.id.detail_actionbar).setVisibility(View.GONE);
    }

    /**
     * The adapter releases its fragments before the activity's own teardown runs.
     */
    @Override
    public void onDestroy() {
        Logger.log(logTag, "onDestroy");
        adapter.releaseFragments();
        super.onDestroy();
    }

}
