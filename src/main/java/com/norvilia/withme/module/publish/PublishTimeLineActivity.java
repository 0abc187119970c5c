/*
 * Composes one timeline node from text, photos or video, a location, a publish time, and
 * optionally receivers and a viewing limit, then saves or publishes it. onCreate picks one of
 * three setups. An existing node loaded from NodeCache is edited (editMode 1). An online new node
 * is preset from contact or group extras and gets the viewing-limit panel. An offline new node may
 * be filled from a share intent or the photo picker. A weakly held handler drives the recording
 * timer, the draft autosave loop, delayed finishing and a layout fallback. saveOrPublish routes
 * the result to the edit, offline or online path, and nativeId ties every NodeCache lookup, draft
 * write and broadcast to the same node.
 */
package com.norvilia.withme.module.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.dalriria.uikit.log.Logger;
import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.common2.ImageGallery;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.base.WeakHandler;
import com.norvilia.social.util.ImageUtils;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.app.support.VoiceRecognizer;
import com.norvilia.withme.module.map.MapActivity;
import com.norvilia.withme.module.publish.callback.PublishActionListener;
import com.norvilia.withme.module.publish.dialog.CountdownDialog;
import com.norvilia.withme.module.publish.dialog.PublishStatusDialog;
import com.norvilia.withme.module.publish.dialog.TimeSelectDialog;
import com.norvilia.withme.module.publish.view.DateTimePicker;
import com.norvilia.withme.module.publish.view.EditListView;
import com.norvilia.withme.module.share.ShareHomeActivity;
import com.norvilia.withme.module.share.ShareReceiverActivity;
import com.norvilia.withme.module.share.adapter.Receiver;
import com.norvilia.withme.module.share.callback.ShareStatusCallback;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.view.RecordView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen. The keyboard, the voice panel and the viewing-limit panel share the explainPanel
 * area, and inputMode records which of them is active.
 */
public class PublishTimeLineActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Every timed step goes through this handler, so the cancelAll call in onDestroy stops them
     * all together.
     */
    private PublishTimeLineActivity.MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Dispatches message codes: 1 is the recording timer tick, 2 is draft autosave, 153 finishes
     * the screen, and 9 is the layout fallback posted by runAfterKeyboardShown.
     */
    static class MessageHandler extends WeakHandler<PublishTimeLineActivity> {

        public MessageHandler(PublishTimeLineActivity owner) {
            super(owner);
        }

        @Override
        public void handleWeakMessage(PublishTimeLineActivity publishTimeLineActivity, Message msg) {
            // Drops every message once the activity is finishing, so a pending finish, autosave or
            // timer tick never runs against a closing screen.
            if (publishTimeLineActivity.isDestroyedOrFinishing()) { return; }
            switch (msg.what) {
                // Shows the current count and then increments it, so the first tick shows zero
                // seconds. It re-posts itself every second until resetVoiceUi or showVoiceError
                // removes code 1.
                case 1:
                    publishTimeLineActivity.voiceMessage.setText("正在识别您的语音 " + DateUtils.formatMinutesSeconds(publishTimeLineActivity.voiceSeconds));
                    publishTimeLineActivity.voiceSeconds++;
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                // Autosave loop. initNewNode and loadExistingNode (drafts only) start it after 5
                // s, and it repeats every 10 s. saveOrPublish, the back dialog and autoSaveDraft
                // stop it by removing code 2.
                case 2:
                    publishTimeLineActivity.autoSaveDraft();
                    sendEmptyMessageDelayed(2, 10000);
                    break;
                // Delayed finish, posted after a save, a discard or a dialog dismiss with delays
                // of 200 to 500 ms.
                case 153:
                    publishTimeLineActivity.finish();
                    break;
                // Calls the listener directly once the 250 ms delay in runAfterKeyboardShown has
                // passed, so the pending action also runs when no layout pass happened in that
                // time.
                case 9:
                    ((ViewTreeObserver.OnGlobalLayoutListener) msg.obj).onGlobalLayout();
                    break;
            }
        }
    }

    private EditListView editList;
    private TimeSelectDialog timePicker;
    // 不同功能模式切换的面板
    ExplainPanel explainPanel;
    View rootView;

    /**
     * Usage flags read only in onDestroy, where each one that is set logs one analytics event.
     */
    boolean voiceUsed, videoUsed, photoUsed, locationUsed, timeChanged;

    private WMImageView typeButton;           // 切换到语音或键盘输入

    /**
     * Taken from intent extras only in initFromContactOrGroup. Sent with every submitNode and
     * checked in saveNode to log success events.
     */
    private String groupId;
    private String houseId;

    /**
     * Elapsed recording seconds shown by tick code 1. resetVoiceUi sets it back to 0 and
     * showVoiceError leaves it as it is.
     */
    private int voiceSeconds = 0;               // 录音秒数
    private WMImageView voiceButton;            // 录音按钮
    private RecordView recordView;
    private TextView voiceMessage;              // 提示录音
    View voicePanel;
    /**
     * 0 for a new node and 1 when editing a cached node. It selects the save path in saveOrPublish
     * and the wording and discard behaviour in onBackPressed.
     */
    private int editMode = 0;                   // 编辑模式

    /**
     * 0 means keyboard entry, 1 means the voice panel is shown, and -1 means neither (photo tap,
     * time picker or viewing-limit panel).
     */
    private int inputMode = 0;                  // 输入模式
    /**
     * 0 is idle, 1 is recording and -1 is the error state. The voice button's click handler
     * switches on this value.
     */
    private int voiceState = 0;                 // 录音状态
    private WMNode node;
    /**
     * Milliseconds. Set only through setPublishTime, which keeps the title date in step with it.
     */
    private long publishTime;                   // 发布时间
    private LatLng location;                    // 经纬度
    private Receiver receiver;                  // 分享对象
    /**
     * Seconds a receiver may view the node. The panel offers only 0, 3 and 10, and 0 means no
     * limit.
     */
    private int effectTime = 0;                 // 有效期
    /**
     * Key for every NodeCache lookup and delete. New nodes get a random UUID, while edits reuse
     * the cached node's own id.
     */
    private String nativeId;                    // node_native_id
    /**
     * Read only for new nodes. A missing extra counts as offline.
     */
    private boolean offlineMode;                // 离线模式
    private WMTextView privilegeView;           // 权限
    private VoiceRecognizer voiceRecognizer;
    /**
     * Created lazily by the first saveEditedNode call.
     */
    private NodePublisher nodePublisher;
    /**
     * Inflated only in initFromContactOrGroup and null in the other setups, where
     * explainPanel.hideView receives null.
     */
    private View livePanel;


    /**
     * 切换到键盘输入模式
     */
    private void switchToVoiceInput() {
        // Returns to keyboard entry and does nothing when already there. It hides the whole
        // explain panel so the keyboard can take that space, and it stops any recording through
        // resetVoiceUi.
        if (inputMode != 0) {
            inputMode = 0;
            typeButton.setImageResource(R.drawable.ic_publish_voice);
            if (explainPanel.getVisibility() == View.VISIBLE) { explainPanel.hideAll(); }
            editList.setTextOnFocus(true);
            editList.showKeyboard();
            resetVoiceUi();
        }
    }

    /**
     * 切换到语音输入模式，显示录音面板
     */
    private void switchToTextInput() {
        // Shows the voice panel in place of the keyboard. The pending action is registered before
        // hideKeyboard, so the layout pass caused by the keyboard closing is the one it reacts to.
        if (inputMode != 1) {
            inputMode = 1;
            typeButton.setImageResource(R.drawable.ic_publish_software);
            runAfterKeyboardShown(new PendingAction() {
                // Counts deferred attempts. The listener is removed after its first call and the
                // 250 ms fallback fires once, so execute runs at most twice.
                int times = 0;

                @Override
                public void execute() {
                    Rect localRect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(localRect);
                    // The gap between screen height and the visible frame, minus the status bar,
                    // is the space the keyboard still covers. For example, screen 1920, visible
                    // frame 1000 and status bar 60 give 860, so the keyboard is still open and the
                    // panel waits.
                    int heightDiff = ScreenUtils.screenHeight - (localRect.bottom - localRect.top);
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) { heightDiff -= getResources().getDimensionPixelSize(resourceId); }
                    // A gap under 100 px means the keyboard has closed. On the second attempt the
                    // panel is shown anyway, so the voice panel appears even if the keyboard never
                    // reports closing.
                    if (heightDiff < 100 || times > 0) {
                        done = true;
                        explainPanel.showOnly(voicePanel);
                    } else {
                        times++;
                    }
                }
            });
            editList.setTextOnFocus(false);
            editList.hideKeyboard();
        }
    }

    /**
     * Puts the voice UI back to idle whatever its current state: counter, state, timer tick,
     * prompt text and colours, start icon and recogniser. Called whenever the screen leaves voice
     * entry.
     */
    public void resetVoiceUi() {
        voiceSeconds = 0;
        voiceState = 0;
        messageHandler.removeMessages(1);
        voiceMessage.setText("获取语音权限，点击开始录入");
        voiceMessage.setTextColor(Color.rgb(204, 204, 204));
        voiceButton.setImageResource(R.drawable.ic_voice_start);
        recordView.setRingColor(getResources().getColor(R.color.app_blue));
        voiceRecognizer.stopRecognition();
    }

    /**
     * Enters recording state. The first tick is sent at once rather than delayed so the counter
     * shows immediately. Each recognised result is inserted into the editor and sets voiceUsed for
     * analytics.
     */
    public void startVoiceInput() {
        Logger.e("requestPermissionInActivity", "onGranted");
        voiceState = 1;
        voiceMessage.setTextColor(Color.rgb(204, 204, 204));
        messageHandler.sendEmptyMessage(1);
        voiceButton.setImageResource(R.drawable.ic_voice_stop);
        recordView.start();
        voiceRecognizer.startRecognition(new VoiceRecognizer.ResultCallback() {
            @Override
            public void onResult2(String result) {
                voiceUsed = true;
                editList.insertText(result);
            }
        }, new VoiceRecognizer.StartCallback() {
            @Override
            public void onStartResult(int code) {
                // Start code 21001 shows a toast and resets to idle. Any other code is treated as
                // a failure only when the network is down, which moves to the error state so that
                // a later tap retries.
                if (code == 21001) {
                    ToastUtil.showText("语音功能调用失败,设备不支持");
                    resetVoiceUi();
                } else if (!NetWorkUtil.isNetworkConnected(PublishTimeLineActivity.this)) {
                    ToastUtil.showText("语音功能调用失败,请检查网络");
                    showVoiceError(getString(R.string.request_net_error));
                }
            }
        });
    }

    /**
     * Error state -1: stops the timer tick and recogniser, shows the given message in blue and
     * switches to the network-error icon. Unlike resetVoiceUi it keeps voiceSeconds.
     */
    public void showVoiceError(String error) {
        voiceState = -1;
        messageHandler.removeMessages(1);
        voiceMessage.setText(error);
        voiceMessage.setTextColor(getResources().getColor(R.color.app_blue));
        voiceButton.setImageResource(R.drawable.ic_voice_net_error);
        recordView.setRingColor(Color.WHITE);
        voiceRecognizer.stopRecognition();
    }

    /**
     * 在下一次布局完成后执行，最迟在250毫秒后触发一次
     */
    private void runAfterKeyboardShown(PublishTimeLineActivity.PendingAction action) {
        final PublishTimeLineActivity.PendingAction curAction = action;
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // execute is posted rather than called inline so that it measures the
                        // window frame after the current layout pass has finished.
                        if (!curAction.done) {
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    curAction.execute();
                                }
                            });
                            // removeOnGlobalLayoutListener exists from API 16 onward, so older
                            // releases use the older removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT > 15) {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // The listener itself travels in msg.obj so that handler case 9 can call it without
        // keeping its own reference.
        Message message = Message.obtain();
        message.what = 9;
        message.obj = onGlobalLayoutListener;
        messageHandler.sendMessageDelayed(message, 250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_timeline);
        setIconsVisible(R.id.action_back, R.id.action_text_menu);
        setMenuText(getString(R.string.save), this);

        bindUploadService();
        UploadController.setManualOverride(true);

        editList = findViewTyped(R.id.edit_list);
        editList.setEmptyHint(getString(R.string.publish_hint_text));
        initListeners();
        initViews();

        Intent intent = getIntent();
        String nativeId = intent.getStringExtra("node_native_id");
        // Editing happens only when isEdit is set and the id is non-blank. If the cache has no
        // such node, the new-node setup below runs instead.
        if (intent.getBooleanExtra("isEdit", false) && !StringUtil.isBlank(nativeId)) {
            node = NodeCache.getInstance(this).findModelByNativeId(nativeId);
        }

        if (node != null) {
            loadExistingNode();
            return;
        }

        // A missing isOffLine extra counts as offline, so a plain launch or a share intent takes
        // the offline path with share handling and the optional camera.
        offlineMode = getIntent().getBooleanExtra("isOffLine", true);
        if (!offlineMode) {
            initFromContactOrGroup();
        } else {
            initNewNode();
            handleShareIntent();
            startCameraIfRequested();
        }
    }

    private void initListeners() {
        // On devices where DeviceAudioSupport reports audio support, the keyboard starts hidden
        // and the window pans instead of resizing. These are the same settings the keyboard-bug
        // workaround in initViews applies.
        if (DeviceAudioSupport.isAudioSupported()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            editList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
        // Tapping the text area closes the viewing-limit panel and returns to keyboard entry.
        editList.setOnEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainPanel.hideView(livePanel);
                switchToVoiceInput();
                typeButton.setImageResource(R.drawable.ic_publish_voice);
            }
        });
        // Tapping a photo leaves both keyboard and voice entry (inputMode -1) and closes every
        // panel.
        editList.setOnPhotoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMode = -1;
                explainPanel.hideAll();
                editList.hideKeyboard();
            }
        });
    }

    private void initViews() {
        privilegeView = findViewTyped(R.id.input_privilege);
        typeButton = findViewTyped(R.id.input_type);
        explainPanel = findViewTyped(R.id.explain_panel);
        rootView = findViewTyped(R.id.root_view);

        // The privilege label is shown only while the keyboard is hidden.
        rootView.addOnLayoutChangeListener(new KeyboardListener(getBaseActivity()) {
            long lastTime = 0;

            @Override
            public void onKeyboardStateChanged(boolean keyboardShown) {
                setViewVisible(R.id.input_privilege, !keyboardShown);
            }

            @Override
            public void onKeyboardHeightChanged(int bottomDelta) {
                // A large drop (more than a quarter of the screen) starts a timer. If a rise of
                // the same size follows within 150 ms, the keyboard is treated as misbehaving, the
                // flag is stored and pan mode is applied. For example, on a 1920 px screen a
                // change of -700 followed by +700 within 90 ms triggers it.
                if (bottomDelta < -ScreenUtils.screenHeight / 4) {
                    lastTime = System.currentTimeMillis();
                }
                if (bottomDelta > ScreenUtils.screenHeight / 4 && System.currentTimeMillis() - lastTime < 150) {

                    PublicPrefs.setHasEditBug(true);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    editList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                    // Integer division rounds the elapsed time down to a multiple of 10, so 137 ms
                    // is logged as 130.
                    EventBuilder.create("EDIT_BUG_MODEL").addParam("model", Build.MODEL.replace(" ", "")).addParam("sTime", Build.MODEL + " " + (System.currentTimeMillis() - lastTime) / 10 * 10).send();
                }
            }

            @Override
            public void onKeyboardHeightMeasured(int height) {
                // The explain panel takes the keyboard's measured height, so a panel shown in
                // place of the keyboard fills the same area.
                explainPanel.getLayoutParams().height = height;
                explainPanel.requestLayout();
            }

        });
        bindClick(R.id.input_photo, this);
        bindClick(R.id.input_video, this);
        setViewVisible(R.id.input_video, false);

        bindClick(R.id.input_type, this);
        bindClick(R.id.input_time, this);
        bindClick(R.id.input_location, this);
        initVoicePanel();
    }

    /**
     * Opens the multi-select picker with 9 slots. The chosen images come back through request 17
     * in onActivityResult.
     */
    private void startCameraIfRequested() {
        if (getIntent().getBooleanExtra("goCamera", false)) {
            Intent intent = new Intent(PublishTimeLineActivity.this, PhotosSelectActivity.class);
            intent.putExtra("isMultiple", true);
            intent.putExtra("max_count", 9);
            startActivityForResult(intent, 17);
        }
    }

    private void initVoicePanel() {
        // The voice panel is created inside explainPanel once, and switchToTextInput only toggles
        // its visibility.
        voicePanel = explainPanel.inflateAndAdd(R.layout.panel_voice_button_layout);
        recordView = (RecordView) findChildView(voicePanel, R.id.recordview);
        voiceButton = (WMImageView) findChildView(voicePanel, R.id.voice_button);
        voiceMessage = (TextView) findChildView(voicePanel, R.id.voice_message);

        voiceRecognizer = VoiceRecognizer.create(this);

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the error state a tap retries only when connected and otherwise stays as it
                // is. When idle, a tap starts recording or shows the network error. While
                // recording, a tap stops.
                switch (voiceState) {
                    case -1:
                        if (NetWorkUtil.isNetworkConnected(PublishTimeLineActivity.this)) {
                            startVoiceInput();
                        }
                        break;
                    case 0:
                        if (NetWorkUtil.isNetworkConnected(PublishTimeLineActivity.this)) {
                            startVoiceInput();
                        } else {
                            showVoiceError(getString(R.string.request_net_error));
                        }
                        break;
                    case 1:
                        resetVoiceUi();
                        break;
                }
            }
        });

    }

    @Override
    public boolean isLockExempt(int requestCode) {
        // Returns true only for request code 2. The base class decides what being exempt means.
        return requestCode == 2;
    }

    /**
     * Online new node. The receiver is preset from the friend or group_id extras, and the
     * viewing-limit panel is inflated with three options whose clicks change effectTime only when
     * the value differs.
     */
    private void initFromContactOrGroup() {
        editMode = 0;
        nativeId = UuidGenerator.randomUuid();
        setPublishTime(System.currentTimeMillis());
        receiver = new Receiver();
        // 检查联系人和群分享
        WMContacts contacts = getIntent().getParcelableExtra("friend");
        houseId = getIntent().getStringExtra("house_id");
        if (contacts != null) {
            receiver.addContacts(contacts);
        }
        groupId = getIntent().getStringExtra("group_id");
        if (!StringUtil.isBlank(groupId)) {
            Group group = GroupDbHelper.getInstance(getBaseActivity()).findByGroupId(groupId);
            if (group != null) { receiver.addGroup(group); }
        }

        livePanel = explainPanel.inflateAndAdd(R.layout.panel_livetime_view);
        // refreshLiveOptions runs second and replaces the label text with the viewing-limit text.
        // The share icon set by refreshShareLabel stays, but its text does not.
        refreshShareLabel();
        refreshLiveOptions();

        findChildAndBindClick(livePanel, R.id.live_1wn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectTime != 0) {
                    effectTime = 0;
                    refreshLiveOptions();
                }
            }
        });
        findChildAndBindClick(livePanel, R.id.live_10s, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectTime != 10) {
                    effectTime = 10;
                    refreshLiveOptions();
                }
            }
        });
        findChildAndBindClick(livePanel, R.id.live_3s, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectTime != 3) {
                    effectTime = 3;
                    refreshLiveOptions();
                }
            }
        });

        // Toggles the viewing-limit panel. Opening it closes the keyboard and stops recording.
        // Unlike the voice panel, the deferred action shows the panel on its first run without
        // checking the keyboard height.
        privilegeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (livePanel.getVisibility() == View.VISIBLE) {
                    explainPanel.hideView(livePanel);
                } else {
                    inputMode = -1;
                    typeButton.setImageResource(R.drawable.ic_publish_software);
                    editList.setTextOnFocus(true);
                    editList.hideKeyboard();
                    runAfterKeyboardShown(new PendingAction() {
                        @Override
                        public void execute() {
                            done = true;
                            explainPanel.showOnly(livePanel);
                        }
                    });
                    resetVoiceUi();
                }
            }
        });
    }

    /**
     * A third-party share type above 0 takes precedence. Otherwise the contact name and then the
     * group name are applied, so a group overrides a contact when both are set. With neither, the
     * label falls back to the lock icon and the only-self text. Names are cut to 6 characters.
     */
    private void refreshShareLabel() {
        int thirdType = receiver.getThirdType();
        if (thirdType > 0) {
            privilegeView.setCompoundDrawableRes(R.drawable.ic_publish_share, 0, 0xffffffff, 0);
            switch (thirdType) {
                case 1:
                    privilegeView.setText("分享给微信好友");
                    break;
                case 2:
                    privilegeView.setText("分享给朋友圈");
                    break;
                case 3:
                    privilegeView.setText("分享给微博好友");
                    break;
                case 4:
                    privilegeView.setText("分享给QQ好友");
                    break;
            }
        } else {
            WMContacts contacts = receiver.getContacts();
            if (contacts != null) {
                privilegeView.setCompoundDrawableRes(R.drawable.ic_publish_share, 0, 0xffffffff, 0);
                privilegeView.setText("分享给" + StringUtil.truncateWithEllipsis(contacts.getShowName(), 6));
            }
            Group group = receiver.getGroup();
            if (group != null) {
                privilegeView.setCompoundDrawableRes(R.drawable.ic_publish_share, 0, 0xffffffff, 0);
                privilegeView.setText("分享给[" + StringUtil.truncateWithEllipsis(group.getGroupName(), 6) + "]");
            }
            if (contacts == null && group == null) {
                privilegeView.setCompoundDrawableRes(R.drawable.ic_publish_lock, 0, 0xffffffff, 0);
                privilegeView.setText("仅自己可见");
            }
        }
    }

    /**
     * live_explain is looked up through the activity, so it must be called only after livePanel
     * has been added. Each case selects one option view, sets the label and highlights a fixed
     * character range of the explanation string. Those indices depend on the resource text, so
     * changing the string means changing the ranges too.
     */
    private void refreshLiveOptions() {
        TextView live_explain = findViewTyped(R.id.live_explain);
        switch (effectTime) {
            case 0:
                privilegeView.setText(R.string.forever);
                livePanel.findViewById(R.id.live_1wn).setSelected(true);
                livePanel.findViewById(R.id.live_10s).setSelected(false);
                livePanel.findViewById(R.id.live_3s).setSelected(false);
                SpannableString foreverString = new SpannableString(ResourceUtils.getString(R.string.share_exp_forever));
                foreverString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 22, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                live_explain.setText(foreverString);
                break;
            case 3:
                privilegeView.setText("只能看3秒");
                livePanel.findViewById(R.id.live_1wn).setSelected(false);
                livePanel.findViewById(R.id.live_10s).setSelected(false);
                livePanel.findViewById(R.id.live_3s).setSelected(true);
                SpannableString t3String = new SpannableString(ResourceUtils.getString(R.string.share_exp_t3s));
                t3String.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                live_explain.setText(t3String);
                break;
            case 10:
                privilegeView.setText("只能看10秒");
                livePanel.findViewById(R.id.live_1wn).setSelected(false);
                livePanel.findViewById(R.id.live_10s).setSelected(true);
                livePanel.findViewById(R.id.live_3s).setSelected(false);
                SpannableString t10String = new SpannableString(ResourceUtils.getString(R.string.share_exp_t10s));
                t10String.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 6, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                live_explain.setText(t10String);
                break;
        }
    }

    /**
     * 检查别人分享进来的内容
     */
    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            } else if (type.startsWith("image/")) {
                handleSharedImage(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSharedImages(intent);
            }
        }
    }

    /**
     * A shared title is placed on its own line before the shared text.
     */
    private void handleSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (sharedTitle != null) {
            sharedText = sharedTitle + "\n" + sharedText;
        }
        if (sharedText != null) {
            // Passing null photos adds only the text to the editor.
            editList.appendPhotos(sharedText, null);
        }
    }

    /**
     * Uses the Uri path as a file path and rejects any path inside this app's data directory.
     */
    private void handleSharedImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null && !isAppPrivatePath(imageUri.getPath())) {
            ImageInfo info = new ImageInfo();
            info.path = imageUri.getPath();
            ImageGallery.refreshImageInfo(this, info);
            List<ImageInfo> imagePaths = new ArrayList<ImageInfo>();
            imagePaths.add(info);
            editList.setPhotos(imagePaths);
        }
    }

    /**
     * Null or app-private entries are skipped, and the editor is changed only if at least one
     * image remains.
     */
    private void handleSharedImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && imageUris.size() > 0) {
            List<ImageInfo> infos = new ArrayList<ImageInfo>();
            for (Uri uri : imageUris) {
                if (uri == null || isAppPrivatePath(uri.getPath())) {
                    continue;
                }
                ImageInfo info = new ImageInfo();
                info.path = uri.getPath();
                ImageGallery.refreshImageInfo(this, info);
                infos.add(info);
            }
            if (infos.size() > 0) {
                editList.setPhotos(infos);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator stops a sibling directory whose name merely starts with the data-dir name from
     * matching. A path that cannot be resolved counts as private, so the caller drops it.
     */
    private boolean isAppPrivatePath(String path) {
        if (path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private void resetEditor() {
        editList.reset();
    }

    /**
     * 判断有没有视频
     */
    private boolean hasVideoAttached() {
        List<Photo> photos = editList.getPhotoList();
        if (photos != null) {
            for (Photo photo : photos) {
                if (2 == photo.getType().intValue()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The dialog is created once and reused, and it is reset to the current publishTime each time.
     * Showing it closes the keyboard and stops recording. A second call while it is showing
     * dismisses it.
     */
    private void toggleTimePicker() {
        if (timePicker == null) {
            timePicker = new TimeSelectDialog(getBaseActivity());
            timePicker.setTimeListener(new DateTimePicker.OnTimeSelectListener() {
                @Override
                public void onSelected(long millis) {
                    setPublishTime(millis);
                    timeChanged = true;
                }
            });
        }
        timePicker.setTime(publishTime);
        if (!timePicker.isShowing()) {
            timePicker.show();
            inputMode = -1;
            typeButton.setImageResource(R.drawable.ic_publish_software);
            editList.setTextOnFocus(true);
            editList.hideKeyboard();
            resetVoiceUi();
        } else {
            timePicker.dismiss();
            inputMode = -1;
        }
    }

    /**
     * Keeps the title date in step with the stored time.
     */
    private void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
        setTitle(DateUtils.formatDate(publishTime, "yyyy年MM月dd日"));
    }

    /**
     * Offline new node. The privilege label opens the receiver chooser (request 52), and autosave
     * starts after 5 s.
     */
    private void initNewNode() {
        editMode = 0;
        nativeId = UuidGenerator.randomUuid();
        setPublishTime(System.currentTimeMillis());

        receiver = new Receiver();
        privilegeView.setEnabled(true);
        privilegeView.setText(R.string.publish_only_self);
        privilegeView.setTextColor(Color.rgb(130, 147, 163));
        privilegeView.setCompoundDrawableRes(R.drawable.ic_publish_lock, 0, 0, 0);
        privilegeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareReceiverActivity.start(getBaseActivity(), 52, receiver, true);
                explainPanel.hideAll();
            }
        });
        messageHandler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text_menu:
                saveOrPublish();
                break;
            case R.id.input_type:
                // Only keyboard mode (0) switches to the voice panel. Mode 1 and -1 both return to
                // the keyboard.
                if (inputMode == 0) {
                    switchToTextInput();
                } else {
                    switchToVoiceInput();
                }
                break;
            case R.id.input_photo:
                Intent intent = new Intent(PublishTimeLineActivity.this, PhotosSelectActivity.class);
                intent.putExtra("isMultiple", true);
                // The picker is limited to the slots the editor still has free.
                intent.putExtra("max_count", editList.getLeftCount());
                startActivityForResult(intent, 17);
                break;
            case R.id.input_video:
                if (hasVideoAttached()) {
                    ToastUtil.showText("只能包含一个视频");
                } else {
                    VideoCaptureActivity.start(this, 56);
                }
                break;
            case R.id.input_time:
                toggleTimePicker();
                break;
            case R.id.input_location:
                // Passes the current location, which may be null, as the map's starting point. The
                // result returns through request 55.
                Intent mIntent = new Intent(PublishTimeLineActivity.this, MapActivity.class);
                mIntent.putExtra("data", location);
                mIntent.putExtra("type", 1);
                startActivityForResult(mIntent, 55);
                break;
        }
    }


    /**
     * Edit setup. The privilege label is hidden, the publish date is parsed from the node and the
     * location is read from the node. Only a cached draft (TYPE_TEMP) gets the autosave loop.
     */
    private void loadExistingNode() {
        editMode = 1;
        this.nativeId = node.native_id;
        editList.appendPhotos(node.getContent(), node.photos);
        privilegeView.setVisibility(View.GONE);
        long millis = DateUtils.parseDateTimeToMillis(node.getDate());
        setPublishTime(millis);

        updateLocation();

        if (node.type == WMNode.TYPE_TEMP) {
            messageHandler.sendEmptyMessageDelayed(2, 5000);
        }
    }

    /**
     * 同步经纬度
     */
    private void updateLocation() {
        if (location == null && node != null) {
            if (!StringUtil.isBlank(node.lat) && !StringUtil.isBlank(node.lon)) {
                location = new LatLng(Double.parseDouble(node.lat), Double.parseDouble(node.lon));
                editList.setLatLng(location);
            }
        } else if (location != null) {
            if (node != null) {
                node.lat = String.valueOf(location.latitude);
                node.lon = String.valueOf(location.longitude);
            }
            editList.setLatLng(location);
        }
    }

    /**
     * isAllValid returning true is treated as nothing to save, and the user is asked to add photos
     * or text.
     */
    public void saveOrPublish() {
        if (editList.isAllValid()) {
            ToastUtil.showText("请添加照片或者填写内容");
            return;
        }
        // Stops autosave so that no draft submission follows the real save.
        messageHandler.removeMessages(2);
        editList.hideKeyboard();
        // The save button stays disabled until a failure path or the share hand-off enables it
        // again.
        setViewEnabled(Integer.valueOf(R.id.action_text_menu), false);
        if (voiceState == 1) {
            resetVoiceUi();
        } else if (inputMode == 0) {
            editList.hideKeyboard();
        }

        if (editMode == 1) {
            // 编辑模式首先要保证网络
            if (!NetWorkUtil.isNetworkConnected(this) && !StringUtil.isBlank(node.nodeId)) {
                ToastUtil.showText("网络无法连接，无法保存更新~");
                setViewEnabled(R.id.action_text_menu, true);
                return;
            }
            saveEditedNode();
        } else if (offlineMode) {
            messageHandler.removeMessages(2);
            // After submission the stored copy is re-read by nativeId, and the timeline is told to
            // refresh and jump to it.
            submitNode(buildNodeFromEditor(), new ResultCallback() {
                @Override
                public void onResult(final int resultCode, Object... results) {
                    final WMNode nodeFromDB = NodeCache.getInstance(PublishTimeLineActivity.this).findModelByNativeId(nativeId);
                    Intent intent = new Intent("ACTION_REFRESH_TIMELINE");
                    intent.putExtra("jumpToNode", nativeId);
                    sendBroadcast(intent);

                    // Without receivers, an offline device shows a 3-second countdown and a
                    // connected one shows the upload dialog. Either way the editor is cleared and
                    // the screen finishes after the dialog is dismissed.
                    if (receiver.isEmpty()) {
                        if (!NetWorkUtil.isNetworkConnected(getBaseActivity())) {
                            CountdownDialog countdownDialog = new CountdownDialog(getBaseActivity());
                            countdownDialog.setCancelable(false);
                            countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!isDestroyedOrFinishing()) {
                                        resetEditor();
                                        messageHandler.sendEmptyMessageDelayed(153, 300);
                                    }
                                }
                            });
                            countdownDialog.startCountdown(3);
                            // In the background, prepares a compressed copy in the temp cache for
                            // each photo of the stored node, capped at
                            // QiNiuManager.smallFileThresholdKb.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileCache cache = FileCache.getInstance(getBaseActivity());
                                        for (int i = 0; nodeFromDB != null && nodeFromDB.photos != null && i < nodeFromDB.photos.size(); i++) {
                                            // Once the activity is finishing, the loop keeps
                                            // counting but skips the work for the remaining
                                            // photos.
                                            if (isDestroyedOrFinishing()) {
                                                continue;
                                            }
                                            // Photos that already have a photoId are skipped and
                                            // not re-compressed.
                                            if (!StringUtil.isBlank(nodeFromDB.photos.get(i).photoId)) {
                                                continue;
                                            }
                                            Bitmap bitmap = ImageUtils.decodeCompressed(nodeFromDB.photos.get(i).sourceAddr, QiNiuManager.smallFileThresholdKb);
                                            if (bitmap != null) {
                                                cache.saveBitmapWithSize(cache.getTempPath(), nodeFromDB.photos.get(i).sourceAddr, bitmap, QiNiuManager.smallFileThresholdKb);
                                                bitmap.recycle();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            final PublishStatusDialog publishDialog = new PublishStatusDialog(getBaseActivity());
                            publishDialog.setCancelable(false);
                            publishDialog.setUploadMode(0);
                            publishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!isDestroyedOrFinishing()) {
                                        resetEditor();
                                        messageHandler.sendEmptyMessageDelayed(153, 300);
                                        sendBroadcast(new Intent("ACTION_HOME_PARTY_NOTIFY"));
                                    }
                                }
                            });
                            publishDialog.show();
                            publishDialog.publishNode(nodeFromDB, PublishTimeLineActivity.this);
                        }
                        EventAgent.logEvent("PUBLISH_NO_SHARE");
                    } else {
                        // With receivers, the stored node goes to the share screen and this screen
                        // finishes at once, without showing a dialog.
                        EventAgent.logEvent("PUBLISH_WITH_SHARE");
                        ArrayList<WMNode> nodes = new ArrayList<>();
                        nodes.add(nodeFromDB);
                        ShareHomeActivity.start(PublishTimeLineActivity.this, nodes, receiver);
                        setViewEnabled(R.id.action_text_menu, true);
                        finish();
                    }
                }
            });
        } else {
            if (NetWorkUtil.isNetworkConnected(this)) {
                WMNode node = buildNodeFromEditor();
                submitNode(node, new ResultCallback() {
                    @Override
                    public void onResult(int result, Object... results) {
                        // Success means code 1 with the built Node in results[0]. On any other
                        // result the cached entry for nativeId is deleted and the save button is
                        // enabled again.
                        if (result == 1 && results != null) {
                            saveNode((Node) results[0]);
                        } else {
                            ToastUtil.showRes(R.string.save_fail); // 删除本地的数据库缓存
                            setViewEnabled(Integer.valueOf(R.id.action_text_menu), true);
                            NodeCache.getInstance(PublishTimeLineActivity.this).delete2(nativeId);
                        }
                    }
                });
            } else {
                ToastUtil.showRes(R.string.network_is_not_available);
                setViewEnabled(Integer.valueOf(R.id.action_text_menu), true);
            }
            // Logged on the online path whether or not the network was available.
            EventAgent.logEvent("PUBLISH_WITH_SHARE");
        }
    }

    /**
     * Builds a fresh node from the editor each time, with type TYPE_BUILD and timestamp equal to
     * publishTime. Lat and lon are set only when a location was picked. autoSaveDraft changes the
     * type afterwards.
     */
    private WMNode buildNodeFromEditor() {
        Node node = new Node();
        node.setContent(editList.getTwText());
        node.setNative_id(nativeId);
        node.setPublish_time(DateUtils.formatDateTime(publishTime));
        node.setDevice_token(Build.SERIAL);
        node.setTimestamp(publishTime);
        node.setAddress(UserStore.getAddress());
        node.setNode_type(WMNode.TYPE_BUILD);
        node.setEffectTime(effectTime);
        if (location != null) {
            node.setLat(String.valueOf(location.latitude));
            node.setLon(String.valueOf(location.longitude));
        }

        WMNode wmNode = new WMNode(node);
        wmNode.setPhoto(editList.getPhotoList());
        return wmNode;
    }

    /**
     * Upload dialog in mode 1. Status 2 from the share callback finishes the screen on dismiss.
     * Status 3 deletes the cached node and enables the save button again so the user can retry.
     */
    private void saveNode(final Node node) {
        final PublishStatusDialog publishDialog = new PublishStatusDialog(getBaseActivity());
        publishDialog.setCancelable(false);
        publishDialog.setUploadMode(1);
        publishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isDestroyedOrFinishing()) {
                    resetEditor();
                    if (publishDialog.getStatus() == 2) {
                        messageHandler.sendEmptyMessageDelayed(153, 300);
                    } else if (publishDialog.getStatus() == 3) {
                        NodeCache.getInstance(PublishTimeLineActivity.this).delete2(node.getNative_id());
                        setViewEnabled(Integer.valueOf(R.id.action_text_menu), true);
                    }
                }
            }
        });
        publishDialog.setShareListener(new ShareStatusCallback() {
            @Override
            public void onResult(int result) {
                // Only result 200 counts as success, which also logs the house or group success
                // event when that id was given.
                if (result == 200) {
                    if (!StringUtil.isBlank(houseId)) { EventAgent.logEvent("HOUSE_BUILD_NODE_SUCCESS"); }
                    if (!StringUtil.isBlank(groupId)) { EventAgent.logEvent("GROUP_BUILD_NODE_SUCCESS"); }
                    publishDialog.setStatus(2);
                } else {
                    publishDialog.setStatus(3);
                }
            }
        });
        publishDialog.show();
        publishDialog.publishNode(new WMNode(node), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("PublishTimeLineActivity", "onActivityResult resultCode:" + resultCode + ",requestCode=" + requestCode);
        // Results other than RESULT_OK are ignored, so cancelling a picker changes nothing.
        if (resultCode != RESULT_OK) { return; }
        switch (requestCode) {
            case 56:
                // Request 56 is the video capture result: one ImageInfo is added and videoUsed is
                // set.
                ImageInfo imageInfo = data.getParcelableExtra("data");
                if (imageInfo != null) {
                    List<ImageInfo> infos = new ArrayList<ImageInfo>();
                    infos.add(imageInfo);
                    editList.setPhotos(infos);
                    videoUsed = true;
                }
                break;
            case 17:
                // Request 17 is the photo picker result. An empty or missing list is ignored.
                ArrayList<ImageInfo> imageList = data.getParcelableArrayListExtra("images");
                if (imageList != null && imageList.size() > 0) {
                    editList.setPhotos(imageList);
                    photoUsed = true;
                }
                break;
            case 55:
                // Request 55 is the map result. A missing extra leaves location null, and
                // updateLocation then falls back to the node's stored coordinates.
                location = data.getParcelableExtra("data");
                updateLocation();
                locationUsed = true;
                break;
            case 52:
                receiver = (Receiver) data.getSerializableExtra("receiver");
                // Request 52 is the receiver chooser. A missing receiver becomes an empty one, so
                // the label shows the only-self state.
                if (receiver == null) { receiver = new Receiver(); }
                refreshShareLabel();
                break;
        }
    }

    /**
     * 新建Node提交
     */
    public void submitNode(WMNode node, ResultCallback callback) {
        if (node == null || node.isEmpty()) { return; }
        RequestParams params = new RequestParams();
        params.put("node", node);
        params.put("house_id", houseId);
        params.put("group_id", groupId);
        NATIVE_REQUEST.NODE_BUILD.execute(params, new ResultCallback() {
            @Override
            public void onResult(int code, Object... data) {
                if (callback != null) {
                    callback.onResult(code, data);
                }
            }
        });
    }

    /**
     * 编辑Node提交
     */
    public void saveEditedNode() {
        if (nodePublisher == null) {
            nodePublisher = new NodePublisher(this);
        }
        node.setContent(editList.getTwText());
        node.setPhoto(editList.getPhotoList());
        node.publishDate = StringUtil.substringRange(DateUtils.formatDateTime(publishTime), 0, 10);
        node.publishTime = StringUtil.substringFrom(DateUtils.formatDateTime(publishTime), 11);
        node.timestamp = String.valueOf(publishTime);

        // A node with no server id is stored locally with status 0 and finishes at once. A node
        // with a server id goes through NodePublisher, and a failure enables the save button
        // again.
        if (StringUtil.isBlank(node.nodeId)) {
            node.status = 0;
            nodePublisher.saveNodeLocally(node);
            onNodeSaved();
        } else {
            nodePublisher.publishNode(node, new PublishActionListener() {
                @Override
                public void onPublishFailed(String nodeNativeId) {
                    setViewEnabled(Integer.valueOf(R.id.action_text_menu), true);
                }

                @Override
                public void onPublishSaved(String nodeNativeId) {
                    onNodeSaved();
                }
            });
        }
    }

    /**
     * Re-reads the saved node by nativeId so the broadcast carries the stored copy. It then
     * dismisses the loading dialog, shows the success toast and finishes after 500 ms.
     */
    public void onNodeSaved() {
        WMNode savedNode = NodeCache.getInstance(PublishTimeLineActivity.this).findModelByNativeId(nativeId);
        Intent intent = new Intent("ACTION_MODIFY_NODE");
        intent.putExtra("node", (Parcelable) savedNode);
        sendBroadcast(intent);
        Logger.e("PublishTimeLineActivity", "" + savedNode);
        LoadingDialog.dismissLoading();
        ToastUtil.showText(getString(R.string.update_success));
        messageHandler.sendEmptyMessageDelayed(153, 500);
    }

    /**
     * Writes a TYPE_TEMP draft only while the cache has no entry for nativeId, has no type, or
     * holds a draft. Once the node has been saved as a real node, the loop stops itself.
     */
    public void autoSaveDraft() {
        Node node = NodeCache.getInstance(PublishTimeLineActivity.this).findByNativeId(nativeId);
        if (node == null || node.getNode_type() == null || node.getNode_type() == WMNode.TYPE_TEMP) {
            WMNode draft = buildNodeFromEditor();
            draft.type = WMNode.TYPE_TEMP;
            submitNode(draft, new ResultCallback() {
                @Override
                public void onResult(int resultCode, Object... results) {
                    // Code 1 means the draft was stored, and the re-read copy is broadcast so
                    // lists showing it can update.
                    if (resultCode == 1) {
                        WMNode savedNode = NodeCache.getInstance(PublishTimeLineActivity.this).findModelByNativeId(nativeId);
                        Intent intent = new Intent("ACTION_MODIFY_NODE");
                        intent.putExtra("node", (Parcelable) savedNode);
                        sendBroadcast(intent);
                    }
                }
            });
        } else {
            messageHandler.removeMessages(2);
        }
    }

    /**
     * 点击返回按钮，有内容时弹出保存确认对话框
     */
    @Override
    public void onBackPressed() {
        if (!editList.isAllValid()) {
            final MessageDialog dialog = new MessageDialog(this);
            String message = editMode == 1 ? "是否保存修改内容？" : "是否保存记一笔？";
            Node node = NodeCache.getInstance(PublishTimeLineActivity.this).findByNativeId(nativeId);
            if (node != null && node.getNode_type() != null && node.getNode_type() == WMNode.TYPE_TEMP && editMode == 1) {
                message = "是否上传草稿内容？";
            }
            dialog.setContent(message).setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageHandler.removeMessages(34);
                    // Discarding removes the cached node only for new nodes. When editing, the
                    // stored version is kept and only the changes are dropped.
                    if (editMode == 0) {
                        NodeCache.getInstance(PublishTimeLineActivity.this).delete2(nativeId);
                        Intent intent = new Intent("ACTION_DELETE_TIMELINE_NODE");
                        intent.putExtra("node_native_id", nativeId);
                        sendBroadcast(intent);
                    }
                    messageHandler.removeMessages(2);
                    dialog.dismiss();
                    messageHandler.sendEmptyMessageDelayed(153, 200);
                }

            }).setSureButton(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageHandler.removeMessages(2);
                    dialog.dismiss();
                    // Saving from the dialog takes the same path as the save button.
                    saveOrPublish();
                }
            }).show();
        } else {
            Node node = NodeCache.getInstance(PublishTimeLineActivity.this).findByNativeId(nativeId);
            if (node != null && node.getNode_type() != null && node.getNode_type() == WMNode.TYPE_TEMP) {
                NodeCache.getInstance(PublishTimeLineActivity.this).delete2(nativeId);
                Intent intent = new Intent("ACTION_DELETE_TIMELINE_NODE");
                intent.putExtra("node_native_id", nativeId);
                sendBroadcast(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                if (inputMode == 1 || explainPanel != null && explainPanel.getVisibility() == View.VISIBLE) {
                    editList.setTextOnFocus(false);
                    editList.hideKeyboard();
                }
            }
        }, 50);

        if (getMapView() != null) { getMapView().onResume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        inputMode = 0;
        typeButton.setImageResource(R.drawable.ic_publish_voice);
        explainPanel.hideView(voicePanel);
        resetVoiceUi();
        editList.hideKeyboard();
        if (getMapView() != null) { getMapView().onPause(); }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (getMapView() != null) { getMapView().onSaveInstanceState(bundle); }
    }

    /**
     * Returns null until editList has been set, so the lifecycle callbacks can check for null.
     */
    private MapView getMapView() {
        return editList == null ? null : editList.getMapView();
    }

    @Override
    protected void onDestroy() {
        bindClick(R.id.input_time, (View.OnClickListener) null);
        bindClick(R.id.input_photo, (View.OnClickListener) null);
        bindClick(R.id.input_video, (View.OnClickListener) null);
        bindClick(R.id.input_type, (View.OnClickListener) null);
        bindClick(R.id.action_text_menu, (View.OnClickListener) null);

        UploadController.setManualOverride(false);
        refreshUploadStatus();
        if (voiceRecognizer != null) { voiceRecognizer.release(); }
        if (timePicker != null) { timePicker.reset(); }

        messageHandler.cancelAll();

        if (getMapView() != null) { getMapView().onDestroy(); }

        if (voiceUsed) EventAgent.logEvent("BUILD_NODE_USE_VOICE");
        if (photoUsed) EventAgent.logEvent("BUILD_NODE_USE_PHOTO");
        if (locationUsed) EventAgent.logEvent("BUILD_NODE_USE_LOCATION");
        if (videoUsed) EventAgent.logEvent("BUILD_NODE_USE_VIDEO");
        if (timeChanged) EventAgent.logEvent("BUILD_NODE_CHANGE_TIME");
        super.onDestroy();
    }


    /**
     * Inner class so that implementations can reach the activity's views. execute sets done once
     * it has finished, which stops any further deferred runs from runAfterKeyboardShown.
     */
    public abstract class PendingAction {
        public boolean done = false;

        public abstract void execute();
    }


}
