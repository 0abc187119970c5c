/*
 * Home screen with two tabs, index 0 and 1, shown by HomePageFragment, plus a left
 * PersonMenuFragment and a right ContactMenuFragment inside a SlidingMenu. onCreate finds the
 * views, builds the sliding menu around scrollPanel, registers local broadcast receivers, starts
 * UploadCheckService, attaches the three fragments and restores the saved tab. Slide callbacks
 * move the menu containers, and a touch feature opens a menu on a quick horizontal fling. The tab
 * index links homePageFragment, the enabled state of the tab buttons and the saved instance state.
 */
package com.norvilia.withme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.GestureFeature;
import com.dalriria.uikit.view.FeatureFrameLayout;
import com.norvilia.withme.R;
import com.norvilia.withme.WithMeApplication;
import com.norvilia.withme.analytics.EventTracker;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.config.AppSettings;
import com.norvilia.withme.config.ConfigKeys;
import com.norvilia.withme.db.KeyValueStore;
import com.norvilia.withme.module.home.ContactMenuFragment;
import com.norvilia.withme.module.home.HomePageFragment;
import com.norvilia.withme.module.home.PersonMenuFragment;
import com.norvilia.withme.module.home.menu.OnMenuSlideListener;
import com.norvilia.withme.module.home.menu.SlidingMenu;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.ui.anim.ViewAnimator;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;

public class HomePageActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = HomePageActivity.class.getSimpleName();

    /**
     * Content view that the sliding menu moves and that receives both gesture features.
     */
    private FeatureFrameLayout scrollPanel;

    FrameLayout leftFragmentContainer;

    FrameLayout rightFragmentContainer;

    SlidingMenu slidingMenu;

    private PersonMenuFragment personMenuFragment;

    private ContactMenuFragment contactMenuFragment;

    HomePageFragment homePageFragment;

    /**
     * One-shot flag set by skipNextMenuToggle and cleared by the next onMenuBackPressed.
     */
    private boolean menuToggleSkipped;

    /**
     * initSlidingMenu must run after scrollPanel and both containers are found, because it wraps
     * scrollPanel and its listeners move the containers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_home_pager_view);

        setFullScreen(true);

        AppSettings.setFlag(false);

        UmengUpdateAgent.update(this);

        scrollPanel = (FeatureFrameLayout) findViewTyped(R.id.scroll_panel);
        leftFragmentContainer = (FrameLayout) findViewTyped(R.id.left_fragment_container);
        rightFragmentContainer = (FrameLayout) findViewTyped(R.id.right_fragment_container);

        initSlidingMenu();

        registerReceivers();

        // Started on every creation of this activity.
        startService(new Intent(this, UploadCheckService.class));
        initViews();

        setClickListener(R.id.home_me_layout, this);
        setClickListener(R.id.home_withme_layout, this);
        setClickListener(R.id.left_menu, this);
        setClickListener(R.id.right_menu, this);

        /** 记录上次进入应用时间 **/
        KeyValueStore.getInstance(this).put(ConfigKeys.getLastOpenTimeKey(), Long.valueOf(System.currentTimeMillis()));

        // create new fragment
        homePageFragment = new HomePageFragment();
        // The launch intent's extras become the home fragment's arguments.
        if (getIntent() != null) {
            homePageFragment.setArguments(getIntent().getExtras());
        }

        // me button off
        findViewTyped(R.id.home_me).setEnabled(false);

        // Add the main home page fragment view
        getSupportFragmentManager().a().b(R.id.home_fragment_container, homePageFragment).b();

        // Add the left menu fragment view
        personMenuFragment = new PersonMenuFragment();
        getSupportFragmentManager().a().b(R.id.left_fragment_container, personMenuFragment).b();

        contactMenuFragment = new ContactMenuFragment();
        getSupportFragmentManager().a().b(R.id.right_fragment_container, contactMenuFragment).b();

        // -1 marks a missing saved index; onSaveInstanceState always writes one, 0 when the
        // fragment is null.
        if(savedInstanceState != null && savedInstanceState.getInt("currIndex", -1) != -1){
            selectTab(savedInstanceState.getInt("currIndex", -1));
        }
    }

    /**
     * A push update refreshes the push state, and a home-page jump selects tab 0.
     */
    private void registerReceivers(){
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshPushState();
            }
        }, new String[]{"ACTION_PUSH_UPDATE"});

        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                selectTab(0);
            }
        }, new String[]{"ACTION_HOME_PAGE_JUMP"});
    }

    /**
     * SlidingMenu reports positions; the listeners below turn them into container offsets and
     * visibility.
     */
    private void initSlidingMenu(){
        GestureFeature upDownSlideListener = new GestureFeature(HomePageActivity.this);

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setContentView(scrollPanel);
        slidingMenu.setShadowView(findViewById(R.id.shadow));

        slidingMenu.setMenuEnabled(true);
        slidingMenu.setLeftMenuWidth(getResources().getDimensionPixelSize(R.dimen.home_left_menu));
        slidingMenu.setRightMenuWidth(getResources().getDimensionPixelSize(R.dimen.home_right_menu));

        // Adding the left sliding motion effects
        slidingMenu.setOnLeftSlideListener(new OnMenuSlideListener() {
            @Override
            public void onSlide(int pos, int maxRight) {
                // Positions outside 0..maxRight are ignored. With maxRight 300 the integer offset
                // is -200 at pos 0, -100 at 150 and 0 at 300, so the menu moves at two thirds of
                // the content's speed and sits flush when fully open; opening it hides the right
                // container.
                if (pos < 0 || pos > maxRight)
                    return;
                leftFragmentContainer.setTranslationX((pos - maxRight) * 2 / 3);
                leftFragmentContainer.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
                if (pos != 0){
                    rightFragmentContainer.setVisibility(View.GONE);
                }
            }
        });

        // Adding the right sliding motion effects
        slidingMenu.setOnRightSlideListener(new OnMenuSlideListener() {
            @Override
            public void onSlide(int pos, int maxLeft) {
                // Mirror of the left case: pos runs from 0 down to -maxLeft. With maxLeft 300 the
                // offset is 200 at pos 0 and 0 at -300.
                if (pos > 0 || pos < -maxLeft)
                    return;
                rightFragmentContainer.setTranslationX((pos + maxLeft) * 2 / 3);
                rightFragmentContainer.setVisibility(pos == 0 ? View.GONE : View.VISIBLE);
                if (pos != 0){
                    leftFragmentContainer.setVisibility(View.GONE);
                }
            }
        });

        // The sliding menu listens to this feature, so touches on scrollPanel drive it.
        upDownSlideListener.addGestureListener(slidingMenu);

        scrollPanel.addFeature(upDownSlideListener);

        // a quick horizontal fling opens the menu on the side of the current tab
        scrollPanel.addFeature(new GestureFeature<BaseFrameLayout>(this) {
            // State of one touch, recorded at ACTION_DOWN and read at ACTION_UP.
            float downX;
            float downY;
            long downTime;
            int downIndex;

            @Override
            public boolean handleTouchEvent(MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        downTime = System.currentTimeMillis();
                        // The tab is captured at touch down, so a tab switch during the gesture
                        // does not change which menu may open.
                        downIndex = homePageFragment.getCurrentIndex();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Opens the left menu only on tab 0, with the menu closed, under 350 ms,
                        // more than 60 dp to the right and with a vertical-to-horizontal ratio
                        // below 0.3. The dx check runs first, so the divisor is positive: dx 200
                        // and dy 50 give 0.25 and open, while dy 70 gives 0.35 and does not.
                        if (downIndex == 0 && !slidingMenu.isMenuOpen() && System.currentTimeMillis() - downTime < 350L
                                && event.getX() - downX > ScreenUtils.dpToPx(60.0F)
                                && Math.abs(downY - event.getY()) / (event.getX() - downX) < 0.3F) {
                            slidingMenu.openLeftMenu();
                            break;
                        }
                        // The right-menu case needs tab 1 and a leftward fling, and allows a ratio
                        // up to 0.4.
                        if (downIndex == 1 && !slidingMenu.isMenuOpen() && System.currentTimeMillis() - downTime < 350L
                                && downX - event.getX() > ScreenUtils.dpToPx(60.0F)
                                && Math.abs(downY - event.getY()) / (downX - event.getX()) < 0.4F) {
                            slidingMenu.openRightMenu();
                        }
                        break;
                    default:
                        break;
                }
                // The event always goes on to the base handler, whose result is returned.
                return super.handleTouchEvent(event);
            }
        });
    }


    /**
     * Any key, not only back, first closes an open menu, or uses up the skip flag, and is
     * consumed. Next the current tab's fragment and then dismissTopOverlay get a chance; only then
     * does back start the double-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(slidingMenu.isMenuOpen()){
            onMenuBackPressed();
            return true;
        }

        BaseFragment fragment = homePageFragment.getCurrentFragment();
        if(fragment != null && fragment.handleKeyDown(keyCode, event))return true;

        if(dismissTopOverlay())return true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!exitPending) {

                exitPending = true;

                ToastUtil.showText("再点一次，离开WithMe");

                // Clears the flag after 1500 ms, so a second press after that starts over with
                // another toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 1500);

                return true;
            }

            // Second back press within 1500 ms; after finishing all activities it still falls
            // through to super.onKeyDown.
            exitPending = false;
            ((WithMeApplication)getApplication()).finishAllActivities();
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * True during the 1500 ms window after the first back press.
     */
    boolean exitPending = false;
    /**
     * True from the start to the end of a hide animation, so hideBanner does not start a second
     * one; showBanner does not check it.
     */
    boolean bannerAnimating = false;

    /**
     * Starts the show animation only while the banner is not visible, and hands the listener
     * straight to it.
     */
    public void showBanner(final Animation.AnimationListener listener){
        if(findViewTyped(R.id.home_banner_layout).getVisibility() != View.VISIBLE){
            ViewAnimator.start(findViewTyped(R.id.home_banner_layout), R.anim.translate_up_show, listener);
        }
    }

    /**
     * For example 5 shows "5", 100 shows "99+", and 0 or a negative count hides the badge.
     */
    public void setUnreadCount(int count){
        TextView unreadView = (TextView) findViewTyped(R.id.friend_msg_unread);
        if(count <= 0)
            unreadView.setVisibility(View.GONE);
        else{
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(count < 100 ? (count + "") : "99+");
        }
    }

    /**
     * Wraps the caller's listener, which may be null, so the flag and the final GONE state are
     * kept whatever the caller does.
     */
    public void hideBanner(final Animation.AnimationListener listener){
        if(findViewTyped(R.id.home_banner_layout).getVisibility() == View.VISIBLE && !bannerAnimating){
            ViewAnimator.start(findViewTyped(R.id.home_banner_layout), R.anim.translate_down_hide, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(listener != null)listener.onAnimationStart(animation);
                    bannerAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if(listener != null)listener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(listener != null)listener.onAnimationEnd(animation);
                    if(findViewTyped(R.id.home_banner_layout) != null)
                        findViewTyped(R.id.home_banner_layout).setVisibility(View.GONE);
                    bannerAnimating = false;
                }
            });
        }
    }

    /**
     * Only 0 and 1 switch the fragment and log an event; other indexes also leave the buttons
     * unchanged.
     */
    public void selectTab(int index) {
        updateTabButtons(index);
        switch (index) {
            case 0:
                homePageFragment.switchTab(index);
                EventTracker.onEvent("BUTTON_TIMELINE_TAB");
                break;
            case 1:
                homePageFragment.switchTab(index);
                EventTracker.onEvent("BUTTON_FRIEND_TAB");
                break;
            default:
                break;
        }
    }


    /**
     * The selected tab's button is disabled and the other is enabled, so tab 0 disables home_me.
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
            default:
                break;
        }

    }


    /**
     * Makes the next onMenuBackPressed leave the menu open, once.
     */
    public void skipNextMenuToggle() {
        menuToggleSkipped = true;
    }

    public void onMenuBackPressed() {

        if (menuToggleSkipped)
            menuToggleSkipped = false;
        else
            slidingMenu.closeMenu();

    }

    /**
     * home_me_layout selects tab 0 and home_withme_layout selects tab 1; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_menu:
                slidingMenu.openLeftMenu();
                break;
            case R.id.home_me_layout:
                selectTab(0);
                break;
            case R.id.home_withme_layout:
                selectTab(1);
                break;
            case R.id.right_menu:
                slidingMenu.openRightMenu();
                break;
        }
    }

    /**
     * Push state is refreshed on each resume as well as on the push update broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshPushState();
    }

    /**
     * Saved under "currIndex" for onCreate to restore, 0 when the fragment is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currIndex", homePageFragment == null ? 0 : homePageFragment.getCurrentIndex());
        super.onSaveInstanceState(outState);
    }

}
