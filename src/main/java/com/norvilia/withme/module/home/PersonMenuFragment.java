/*
 * Side-menu fragment that shows the user's avatar, nickname, phone number and app version, with
 * rows that open other screens. onCreate sets the layout and registers a receiver, so an
 * ACTION_SELF_UPDATE broadcast reruns refreshUserInfo. onActivityCreated binds the row clicks and
 * fills the profile once. onResume rechecks the voice-chat row. Most row clicks start an activity
 * and then call closeHomeDelayed, which asks the host HomePageActivity to toggle its side menu
 * back 300 ms later.
 */
package com.norvilia.withme.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.PublicPrefs;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.listener.ClickDetector;
import com.norvilia.withme.module.export.ExportDiaryActivity;
import com.norvilia.withme.module.imports.ImportPhotoActivity;
import com.norvilia.withme.module.setting.AppSettingActivity;
import com.norvilia.withme.module.setting.ImportPCActivity;
import com.norvilia.withme.module.setting.LockListActivity;
import com.norvilia.withme.module.setting.PersonSettingActivity;
import com.norvilia.withme.module.telchat.home.TelChatActivity;
import com.norvilia.withme.module.telchat.register.TCGuideActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.common.WebViewActivity;
import com.norvilia.withme.utils.StringUtil;

public class PersonMenuFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutRes(R.layout.fragment_person_menu_view);

        // Profile views are refreshed from UserStore whenever this action arrives, not only when
        // the fragment is created.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUserInfo();
            }
        }, new String[]{"ACTION_SELF_UPDATE"});
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        bindClick(R.id.menu_lock, this);
        bindClick(R.id.menu_import, this);
        bindClick(R.id.menu_import_pc, this);
        bindClick(R.id.menu_export_diary, this);
        bindClick(R.id.menu_tel_chat, this);
        bindClick(R.id.menu_setting, this);
        bindClick(R.id.menu_help, this);

        ((TextView) findViewTyped(R.id.curr_version)).setText(AppInitializer.version);
        // Repeated taps on the version row swap the short version text for fullVersionName. The
        // ClickDetector, built with 1500, passes a running count, and once the count reaches
        // getRequiredCount (6) the text changes. isUnavailable is checked first, so a fragment
        // that can no longer be used is left alone.
        bindClick(R.id.version_layout, new ClickDetector(1500) {
            @Override
            public void onClickCount(int count) {
                if (count >= getRequiredCount() && !PersonMenuFragment.this.isUnavailable()) {
                    ((TextView) PersonMenuFragment.this.findViewTyped(R.id.curr_version)).setText(AppInitializer.fullVersionName);
                }
            }
            @Override
            public int getRequiredCount() {
                return 6;
            }
        });
        // This is the first fill of the profile views; later fills come from the broadcast
        // receiver.
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Voice data is refreshed only for role 1. The row's visibility is recomputed on every
        // resume, so it follows a flag that changed while the fragment was paused.
        if (AngelStore.getRole() == 1) {
            TelChatApi.refreshVoiceAngel();
        }
        refreshVoiceEntry();
    }

    /**
     * Shows the voice-chat row while the stored VOICE_TAG_SHOW answer says so.
     */
    public void refreshVoiceEntry() {
        setViewVisible(R.id.menu_tel_chat, PublicPrefs.getRefreshFlag());
    }

    /**
     * Reloads the avatar, nickname and phone number from UserStore. Each call replaces the
     * avatar's click listener, so repeated calls from the receiver still leave a single listener.
     */
    public void refreshUserInfo() {
        WMImageView avatarView = (WMImageView) findViewTyped(R.id.user_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("MENU_AVATAR_CLICK");
                PersonSettingActivity.start(getActivity());
            }
        });
        ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_SSS, UserStore.getAvatar(), R.drawable.ic_default_icon);
        // A blank mobile number hides the phone row. Its text is still set below, so the row is
        // just empty and hidden.
        setViewVisible(R.id.user_phone, !StringUtil.isBlank(UserStore.getMobile()));
        ((TextView) findViewTyped(R.id.user_name)).setText(UserStore.getNickName());
        ((TextView) findViewTyped(R.id.user_phone)).setText(UserStore.getMobile());
    }

    @Override
    public void onClick(View v) {
        // Six rows close the side menu 300 ms after starting their screen. Help opens its web page
        // without closing the menu. Within this switch, only import, PC import and help log
        // analytics events.
        switch (v.getId()) {
            case R.id.menu_lock:
                startActivity(new Intent(getActivity(), LockListActivity.class));
                closeHomeDelayed(300);
                break;
            case R.id.menu_import:
                EventAgent.logEvent("MENU_IMPORT_PHOTO_CLICK");
                startActivity(new Intent(getActivity(), ImportPhotoActivity.class));
                closeHomeDelayed(300);
                break;
            case R.id.menu_import_pc:
                EventAgent.logEvent("MENU_PC_CLICK");
                startActivity(new Intent(getActivity(), ImportPCActivity.class));
                closeHomeDelayed(300);
                break;
            case R.id.menu_export_diary:
                startActivity(new Intent(getActivity(), ExportDiaryActivity.class));
                closeHomeDelayed(300);
                break;
            case R.id.menu_help:
                EventAgent.logEvent("MENU_FEEDBACK");
                // WebViewActivity receives three extras: a feedback flag, the localized help title
                // and the help URL.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("show_feedback", true);
                intent.putExtra("title", ResourceUtils.getString(R.string.setting_help_title));
                intent.putExtra("url", UrlConfig.getHelpUrl());
                startActivity(intent);
                break;
            case R.id.menu_tel_chat:
                // Without a voice account (no NIM accid yet) the guide leads to the sign-up.
                startActivity(new Intent(getActivity(), StringUtil.isBlank(AngelStore.getAccId()) ? TCGuideActivity.class : TelChatActivity.class));
                closeHomeDelayed(300);
                break;
            case R.id.menu_setting:
                AppSettingActivity.start(getActivity());
                closeHomeDelayed(300);
                break;
        }
    }

    /**
     * Defers toggleSideMenuBack by delayMillis through postDelayedIfAlive. The cast requires the
     * host activity to be a HomePageActivity; any other host throws ClassCastException when the
     * runnable runs.
     */
    public void closeHomeDelayed(int delayMillis) {
        postDelayedIfAlive(new Runnable() {
            @Override
            public void run() {
                ((HomePageActivity) getActivity()).toggleSideMenuBack();
            }
        }, delayMillis);
    }

}
