/*
 * Main screen. HomePageFragment sits in the centre with two pages (index 0 and 1),
 * PersonMenuFragment in a left slide menu and ContactMenuFragment in a right one. onCreate does
 * the per-user setup, starts and binds the upload check service, wires the tabs, the slide menu
 * and the receivers, builds the fragments, and 300 ms later handles any invite code carried by the
 * intent. A DragTouchController moves the panel, and its position listeners slide the menu
 * containers along with it. The static currentUserId is compared in onNewIntent so that a change
 * of account rebuilds the fragments. The back key first closes an open menu, then lets the current
 * page and any overlay act, and finally needs two presses within 1500 ms to exit.
 */
package com.norvilia.withme.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.PullTouchFeature;
import com.dalriria.uikit.view.FeatureFrameLayout;
import com.norvilia.withme.R;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.TemplateCache;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.db.AccountDbHelper;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.handler.model.UGroup;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.apkupdate.ApkUpdateHelper;
import com.norvilia.withme.module.app.listener.MultiClickListener;
import com.norvilia.withme.module.home.slide.DragTouchController;
import com.norvilia.withme.module.home.slide.SlideAnimator;
import com.norvilia.withme.module.login.NewPasswordActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.timeline.common.template.DefaultTemplate;
import com.norvilia.withme.module.timeline.group.GroupHomeFragment;
import com.norvilia.withme.module.timeline.group.GroupTimelineActivity;
import com.norvilia.withme.module.timeline.group.dialog.GroupInviteDialog;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.ui.view.TextProgressBar;
import com.norvilia.withme.utils.AccountApi;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HomePageActivity.class.getSimpleName();

    private FrameLayout leftMenuContainer;
    private FrameLayout rightMenuContainer;

    private PersonMenuFragment personMenuFragment;
    private ContactMenuFragment contactMenuFragment;
    private HomePageFragment homePageFragment;
    private FeatureFrameLayout scrollPanel;

    private TextProgressBar progressBar;

    /**
     * One-shot flag set by skipNextClose(); the next toggleSideMenuBack call clears it instead of
     * closing the menu.
     */
    private boolean skipNextClose;
    /**
     * True for 1500 ms after the first back press; a second press in that window exits.
     */
    private boolean exitPending = false;
    /**
     * True while the hide animation runs, so repeated hideBanner calls do nothing.
     */
    private boolean bannerAnimating = false;
    /**
     * Static, so the last seen user id is shared by every instance and survives a new instance of
     * the activity.
     */
    private static String currentUserId;

    private DragTouchController slideMenuController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_home_pager_view);
        onScreenLockChanged(true);

        // Read before AngelStore.init so that onNewIntent can later tell whether the account
        // changed.
        currentUserId = UserStore.getUserId();
        // The voice-chat store keeps one prefs file per user and must be loaded before any use.
        AngelStore.init(getApplicationContext());
        PublicPrefs.setDbUpdate(false);
        ApkUpdateHelper.checkUpdate(this);
        scrollPanel = findViewTyped(R.id.scroll_panel);
        leftMenuContainer = findViewTyped(R.id.left_fragment_container);
        rightMenuContainer = findViewTyped(R.id.right_fragment_container);
        progressBar = findViewTyped(R.id.progressBar);
        progressBar.setTextSize(10);
        // Must follow the lookups above, because the slide menu code uses scrollPanel and both
        // menu containers.
        setupSlideMenu();

        registerReceivers();

        // Built-in default templates are installed only when no house templates are cached.
        if (StringUtil.isBlank(TemplateCache.getInstance(this).getHouseTemplates())) {
            DefaultTemplate.initDefaults();
        }
        // The service is started as well as bound, so it keeps running if the binding ends.
        startService(new Intent(this, UploadCheckService.class));
        bindUploadService();

        bindClick(R.id.home_me_layout, this);
        // A single tap switches to page 1; a multi-tap also refreshes the groups when the current
        // page is a GroupHomeFragment. The base onClick call comes first so the listener's own
        // click handling still runs.
        bindClick(R.id.home_withme_layout, new MultiClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                switchTab(1);
            }

            @Override
            public void onMultiClick() {
                if (homePageFragment.getCurrentFragment() instanceof GroupHomeFragment) {
                    ((GroupHomeFragment) homePageFragment.getCurrentFragment()).refreshGroups();
                }
            }
        });

        bindClick(R.id.left_menu, this);
        bindClick(R.id.right_menu, this);

        // Stores the login time for this account in the account database.
        AccountDbHelper.getInstance(this).updateLastTimestamp(UserStore.getUserId(), System.currentTimeMillis());

        promptBindMobile();
        sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));

        // Fragments are built before the delayed invite handling below is posted.
        setupFragments(getIntent(), savedInstanceState);
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                handleInviteIntent(getIntent());
            }
        }, 300);
    }

    /**
     * Rebuilds all three fragments. When called again from onNewIntent, the old instances are
     * removed first. The intent extras become HomePageFragment's arguments, which it copies to
     * both pages. Disabling home_me marks tab 0 as selected. A saved currIndex other than -1
     * restores the tab; -1 means nothing was saved.
     */
    private void setupFragments(Intent intent, Bundle savedInstanceState) {
        if (homePageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(homePageFragment).commit();
        }
        if (personMenuFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(personMenuFragment).commit();
        }
        if (contactMenuFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(contactMenuFragment).commit();
        }

        homePageFragment = new HomePageFragment();
        if (intent != null) {
            homePageFragment.setArguments(intent.getExtras());
        }
        findViewTyped(R.id.home_me).setEnabled(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_container, homePageFragment).commit();

        personMenuFragment = new PersonMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.left_fragment_container, personMenuFragment).commit();

        contactMenuFragment = new ContactMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.right_fragment_container, contactMenuFragment).commit();

        if (savedInstanceState != null && savedInstanceState.getInt("currIndex", -1) != -1) {
            switchTab(savedInstanceState.getInt("currIndex", -1));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A different user id means the account changed: the voice-chat store is reloaded and the
        // fragments are rebuilt from the new intent with no saved state.
        if (!UserStore.getUserId().equals(currentUserId)) {
            currentUserId = UserStore.getUserId();
            AngelStore.init(getApplicationContext());
            setupFragments(intent, null);
        }
        // Unlike in onCreate, the invite is handled here without a delay.
        handleInviteIntent(intent);
    }

    private void promptBindMobile() {
        // Only for login types above 1 with a stored mobile. A successful check opens
        // NewPasswordActivity in bind mode; errors are dropped.
        if (UserStore.getLoginType() > 1 && !StringUtil.isBlank(UserStore.getMobile())) {
            AccountApi.checkMobilePasswordSetting(UserStore.getMobile(), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject resp) {
                    Intent intent = new Intent(HomePageActivity.this, NewPasswordActivity.class);
                    intent.putExtra("third_bind_mobile_no_password", true);
                    startActivity(intent);
                }

                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    /**
     * A non-blank invite_code extra logs an event and joins the group with the current uid and the
     * code. On success the parsed UGroup is saved through IncrementHandler, groupId is read from
     * the response data, and a dialog is shown if groupId is non-blank. Confirming opens that
     * group's timeline. Only onSuccess is overridden.
     */
    private void handleInviteIntent(final Intent intent) {
        if (intent != null) {
            final String code = intent.getStringExtra("invite_code");
            if (!StringUtil.isBlank(code)) {
                EventAgent.logEvent("GROUP_ENTER_BY_H5");
                Params params = new Params();
                params.put("uid", UserStore.getUserId());
                params.put("invite_code", code);
                HTTP_REQUEST.GROUP_JOIN_BY_CODE.execute(params, new EmptyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        // The reply can arrive after the activity has closed; in that case nothing
                        // is saved or shown.
                        if (!isDestroyedOrFinishing()) {
                            IncrementHandler incrementHandler = new IncrementHandler(getBaseActivity());
                            incrementHandler.saveGroup(ResponseParser.parseWrappedJson(resp.toString(), new TypeToken<UGroup>() {
                            }));
                            JsonObjectWrapper wrapper = new JsonObjectWrapper(resp.toString());
                            final String groupId = wrapper.getData().getString("groupId");
                            if (!StringUtil.isBlank(groupId)) {
                                String name = intent.getStringExtra("group_name");
                                // The group name is shown in brackets, so "Family" becomes
                                // "[Family]". A missing extra gives "[null]" through string
                                // concatenation.
                                name = "[" + name + "]";
                                final GroupInviteDialog inviteDialog = new GroupInviteDialog(getBaseActivity());
                                inviteDialog.setTextById(R.id.dialog_group_name, name);
                                inviteDialog.setClickListenerById(R.id.dialog_sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventAgent.logEvent("GROUP_ENTER_BY_CODE");
                                        GroupTimelineActivity.start(getBaseActivity(), groupId);
                                        inviteDialog.dismiss();
                                    }
                                });
                                inviteDialog.setClickListenerById(R.id.dialog_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        inviteDialog.dismiss();
                                    }
                                });
                                inviteDialog.show();
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Registers two broadcast receivers and a state listener. ACTION_UPDATE_INDEX refreshes the
     * upload status. ACTION_HOME_PAGE_JUMP with jumpToGroup switches to page 1 and opens the right
     * menu when expend_friend is also set; without jumpToGroup it goes to page 0 and closes the
     * menu. Every state change refreshes the right-menu badge, whatever the value of dataChanged.
     */
    private void registerReceivers() {
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUploadStatus();
            }
        }, new String[]{"ACTION_UPDATE_INDEX"});
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("jumpToGroup", false)) {
                    switchTab(1);
                    if (intent.getBooleanExtra("expend_friend", false)) {
                        slideMenuController.openRight();
                    }
                } else {
                    switchTab(0);
                    slideMenuController.close();
                }

            }
        }, new String[]{"ACTION_HOME_PAGE_JUMP"});
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                updateRightMenuBadge();
            }
        });
    }

    private void setupSlideMenu() {
        PullTouchFeature pullTouchFeature = new PullTouchFeature<>(this);
        slideMenuController = new DragTouchController(this);
        slideMenuController.detachView(scrollPanel);
        slideMenuController.attachView(findViewById(R.id.shadow));
        slideMenuController.setTapEnabled(true);
        // The open widths of the left and right menus come from dimension resources.
        slideMenuController.setLeftSlideWidth(getResources().getDimensionPixelSize(R.dimen.home_left_menu));
        slideMenuController.setRightSlideWidth(getResources().getDimensionPixelSize(R.dimen.home_right_menu));
        slideMenuController.setLeftPositionListener(new SlideAnimator.PositionListener() {
            @Override
            public void onPositionChanged(int offset, int maxOffset) {

                // Ignores offsets outside 0..maxOffset, the left menu's open range.
                if (offset < 0 || offset > maxOffset) {
                    return;
                }

                // The menu trails the panel at two thirds of its speed. With maxOffset 300, offset
                // 0 gives -200 (off to the left) and offset 300 gives 0. Integer division rounds
                // toward zero, so offset 100 gives -133.
                leftMenuContainer.setTranslationX((offset - maxOffset) * 2 / 3);
                // Hidden when fully closed; any opening hides the right menu, so only one menu is
                // visible at a time.
                leftMenuContainer.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
                if (offset != 0) {
                    rightMenuContainer.setVisibility(View.GONE);
                }
            }
        });
        slideMenuController.setRightPositionListener(new SlideAnimator.PositionListener() {
            @Override
            public void onPositionChanged(int offset, int maxOffset) {
                // Mirror of the left listener: the right menu uses offsets from -maxOffset to 0.
                if (offset > 0 || offset < -maxOffset) {
                    return;
                }

                // With maxOffset 300, offset 0 gives 200 and offset -300 gives 0.
                rightMenuContainer.setTranslationX((offset + maxOffset) * 2 / 3);
                // As on the left, the right menu is hidden at offset 0, and opening it hides the
                // left one.
                rightMenuContainer.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
                if (offset != 0) {
                    leftMenuContainer.setVisibility(View.GONE);
                }
            }
        });

        // This feature hands touch handling to the slide controller for dragging; the anonymous
        // feature below only watches for flings.
        pullTouchFeature.setTouchDelegate(slideMenuController);
        scrollPanel.addFeature(pullTouchFeature);

        // A quick, mostly horizontal fling opens the side menu that belongs to the current page
        scrollPanel.addFeature(new PullTouchFeature<BaseFrameLayout>(this) {
            // Captured at ACTION_DOWN and compared at ACTION_UP.
            float downX, downY;
            long downTime;
            int downPage;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downTime = System.currentTimeMillis();
                        // The page at touch-down decides which menu a fling may open.
                        downPage = homePageFragment.getCurrentIndex();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A left fling needs page 0, no open menu, less than 350 ms, more than 60
                        // dp to the right and a vertical-to-horizontal ratio under 0.3. For
                        // example, 200 px right with 50 px vertical gives 0.25 and opens; 70 px
                        // vertical gives 0.35 and does not. The distance check runs before the
                        // ratio, so the divisor is always positive there. The right fling mirrors
                        // this on page 1, with a looser 0.4 ratio.
                        if (downPage == 0 && !slideMenuController.isExpanded()
                                && System.currentTimeMillis() - downTime < 350
                                && event.getX() - downX > ScreenUtils.dpToPx(60)
                                && Math.abs(downY - event.getY()) / (event.getX() - downX) < 0.3f) {
                            slideMenuController.openLeft();
                        } else if (downPage == 1 && !slideMenuController.isExpanded()
                                && System.currentTimeMillis() - downTime < 350
                                && downX - event.getX() > ScreenUtils.dpToPx(60)
                                && Math.abs(downY - event.getY()) / (downX - event.getX()) < 0.4f) {
                            slideMenuController.openRight();
                        }
                        break;
                }
                // The super result is returned, so this detection never consumes the event itself.
                return super.onTouchEvent(event);
            }
        });
    }

    public void skipNextClose() {
        this.skipNextClose = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super and read back by setupFragments; 0 when no fragment exists.
        outState.putInt("currIndex", homePageFragment == null ? 0 : homePageFragment.getCurrentIndex());
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the back key handler and, after a delay, by ContactMenuFragment.
     */
    public void toggleSideMenuBack() {
        if (skipNextClose) {
            skipNextClose = false;
        } else {
            slideMenuController.close();
        }
    }

    public void setFriendUnreadCount(int count) {
        TextView friendUnreadTV = findViewTyped(R.id.friend_msg_unread);
        // Zero or negative counts hide the badge; counts of 100 or more show "99+", so 150 shows
        // "99+" and 42 shows "42".
        if (count <= 0) {
            friendUnreadTV.setVisibility(View.GONE);
        } else {
            friendUnreadTV.setVisibility(View.VISIBLE);
            friendUnreadTV.setText(count < 100 ? String.valueOf(count) : "99+");
        }
    }

    /**
     * Only indexes 0 and 1 do anything; any other index changes neither the buttons nor the page.
     */
    public void switchTab(int index) {
        updateTabButtons(index);
        switch (index) {
            case 0:
                homePageFragment.setCurrentPage(index);
                break;
            case 1:
                homePageFragment.setCurrentPage(index);
                break;
        }
    }

    /**
     * The disabled button marks the selected tab.
     */
    public void updateTabButtons(int index) {
        switch (index) {
            case 0:
                findViewTyped(R.id.home_me).setEnabled(false);
                findViewTyped(R.id.home_withme).setEnabled(true);
                break;
            case 1:
                findViewTyped(R.id.home_me).setEnabled(true);
                findViewTyped(R.id.home_withme).setEnabled(false);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                slideMenuController.openLeft();
                break;
            case R.id.home_me_layout:
                switchTab(0);
                break;
            case R.id.right_menu:
                // Records the click time so the badge clears: updateRightMenuBadge needs a
                // new-friend time later than this click.
                UserStore.setLastNewFriendClick(System.currentTimeMillis());
                updateRightMenuBadge();
                slideMenuController.openRight();
                break;
        }
    }

    /**
     * Refreshes the voice angel, then asks whether the voice tag should show. If the response text
     * contains "showResult", the flag is set to whether data.showResult equals "1", and the left
     * menu refreshes its voice entry.
     */
    private void loadVoiceTagSetting() {
        TelChatApi.refreshVoiceAngel();
        HTTP_REQUEST.VOICE_TAG_SHOW.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject resp) {

                    if (resp.toString().contains("showResult")) {
                        PublicPrefs.setRefreshFlag("1".equals(resp.optJSONObject("data").optString("showResult")));
                        personMenuFragment.refreshVoiceEntry();
                    }

            }
        });
    }

    /**
     * Plays the show animation only when the banner is not already visible.
     */
    public void showBanner(Animation.AnimationListener listener) {
        if (findViewTyped(R.id.home_banner_layout).getVisibility() != View.VISIBLE) {
            AnimationHelper.showWithAnimation(findViewTyped(R.id.home_banner_layout), R.anim.translate_up_show, listener);
        }
    }

    /**
     * Acts only when the banner is visible and no hide animation is running. It wraps the caller's
     * listener, forwarding each callback, and sets the banner to GONE when the animation ends.
     */
    public void hideBanner(final Animation.AnimationListener listener) {
        if (findViewTyped(R.id.home_banner_layout).getVisibility() == View.VISIBLE && !bannerAnimating) {
            AnimationHelper.showWithAnimation(findViewTyped(R.id.home_banner_layout), R.anim.translate_down_hide, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                    bannerAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }

                    if (findViewTyped(R.id.home_banner_layout) != null) {
                        findViewTyped(R.id.home_banner_layout).setVisibility(View.GONE);
                    }
                    bannerAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                }
            });
        }
    }

    /**
     * Red dot shows when a sync is pending and the last new-friend time is after the last
     * right-menu click. For example, friend time 2000 and click 1500 shows it; after a click at
     * 2500 it is hidden.
     */
    public void updateRightMenuBadge() {

        WMImageView rightMenu = findViewTyped(R.id.right_menu);
        if (rightMenu != null) {
            rightMenu.setCircleMargins(5, 12, 3f);
            if (UserStore.isSyncPending() && UserStore.getLastNewFriendTime() > UserStore.getLastNewFriendClick()) {
                rightMenu.setShowRedCircle(true);
            } else {
                rightMenu.setShowRedCircle(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Upload status, badge and voice tag are refreshed on every resume.
        refreshUploadStatus();
        updateRightMenuBadge();
        loadVoiceTagSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (slideMenuController.isExpanded()) {
            toggleSideMenuBack();
        } else {
            BaseFragment currentFragment = homePageFragment.getCurrentFragment();
            if ((currentFragment == null || !currentFragment.handleKeyDown(keyCode, event)) && !dismissTopOverlay()) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!exitPending) {
                        exitPending = true;
                        ToastUtil.showText("再点一次，离开WithMe");
                        postDelayedIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                exitPending = false;
                            }
                        }, 1500);
                        return true;
                    } else {
                        exitPending = false;
                        ((WithMeApplication) getApplication()).finishAllActivities();
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }
}
