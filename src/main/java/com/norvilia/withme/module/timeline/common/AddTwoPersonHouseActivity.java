/*
 * Shows the signed-in user's profile card with an invite QR code, three menu rows for finding
 * friends, and a list of pending two-person houses read from the local house cache. onCreate binds
 * the upload service, wires the menu and the list, and loads the pending houses once. After that
 * it reloads them whenever the state notifier reports changed data. onResume refreshes the profile
 * card each time the screen returns, and the QR bitmap is re-encoded only when the invite URL
 * differs from the last one encoded. The upload status is refreshed when the upload service
 * connects and when the list asks to load more.
 */
package com.norvilia.withme.module.timeline.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.dblib.android.House;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.db.HouseCache;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.contacts.PhoneContactsActivity;
import com.norvilia.withme.module.qrcode.QrCodeEncoder;
import com.norvilia.withme.module.qrcode.ScanActivity;
import com.norvilia.withme.module.setting.SearchFriendActivity;
import com.norvilia.withme.module.timeline.adapter.ReceiverAdapter;
import com.norvilia.withme.module.timeline.common.dialog.SharePromptDialog;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.ui.listview.RefreshLoadListView;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

public class AddTwoPersonHouseActivity extends BaseBarActivity {

    private RefreshLoadListView unconfirmFriendsList;
    private ReceiverAdapter houseAdapter;


    /**
     * Invite URL last encoded into the QR image. Starting empty makes the first refreshUserInfo
     * call encode a bitmap, and later calls skip encoding while the URL is unchanged.
     */
    private String qrContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_two_person_house);
        bindUploadService();

        setIconsVisible(R.id.action_back);
        setLeftTitleRes(R.string.add_two_persons_house);

        bindMenuItems();

        unconfirmFriendsList = (RefreshLoadListView) findViewTyped(R.id.list_unconfirm_friends);
        // Pull-down refresh is off, so onRefresh stays empty. Only the load-more gesture reacts,
        // and it refreshes the upload status rather than paging houses.
        unconfirmFriendsList.setDownPullToRefreshEnable(false);
        unconfirmFriendsList.setLoadCallBack(new PullListener() {
            @Override
            public void onRefresh() {

            }


            @Override
            public void onLoadMore() {
                refreshUploadStatus();
            }
        });
        houseAdapter = new ReceiverAdapter(this);
        unconfirmFriendsList.setEmptyView(findViewById(R.id.status_layout));
        unconfirmFriendsList.setAdapter(houseAdapter);
        unconfirmFriendsList.setFootText("");

        refreshHouseList();

        // The list is reloaded only when the notifier reports new data. A false state leaves
        // the current list as it is.
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                if (dataChanged) {
                    refreshHouseList();
                }
            }
        });
    }

    @Override
    public void onUploadServiceConnected(UploadCheckService service) {
        refreshUploadStatus();
    }

    /**
     * Replaces the adapter contents with the pending houses from HouseCache. A null or empty
     * result clears the adapter and hides the unConfirm_layout section; otherwise the section is
     * shown. Either way the list stops any refresh and marks that no more items follow, since
     * every pending house is read in one call.
     */
    private void refreshHouseList() {
        List<House> houses = HouseCache.getInstance(this).listPending();
        if (houses == null || houses.size() == 0) {
            houseAdapter.setItems(null);
            findViewTyped(R.id.unConfirm_layout).setVisibility(View.GONE);
        } else {
            houseAdapter.setItems(houses);
            findViewTyped(R.id.unConfirm_layout).setVisibility(View.VISIBLE);
        }
        unconfirmFriendsList.showNoMore();
        unconfirmFriendsList.stopRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Redraws the avatar, nickname, identify code and QR code from UserStore on each resume, so
     * changes made on other screens appear on return. A blank identify code shows the placeholder
     * string in the gray hint color, and a present one shows the code itself in the app blue.
     */
    private void refreshUserInfo() {
        ImageOptions imageOptions = ImageOptions.getDefaultOption();
        imageOptions.ofResetView(false);
        imageOptions.ofImageSize(ImageSize.SIZE_SSS);
        imageOptions.ofDefaultImage(R.drawable.ic_default_icon);
        imageOptions.ofUrl(UserStore.getAvatar());
        ImageLoadManager.getInstance().display((CircleImageView) findViewTyped(R.id.user_avatar), imageOptions);
        ((WMTextView) findViewTyped(R.id.user_name)).setText(UserStore.getNickName());
        if (StringUtil.isBlank(UserStore.getIdentifyCode())) {
            ((WMTextView) findViewTyped(R.id.user_identify_code)).setText(getString(R.string.identify_code_empty));
            ((WMTextView) findViewTyped(R.id.user_identify_code)).setTextColor(getResources().getColor(R.color.font_gray_hint));
        } else {
            ((WMTextView) findViewTyped(R.id.user_identify_code)).setText(UserStore.getIdentifyCode());
            ((WMTextView) findViewTyped(R.id.user_identify_code)).setTextColor(getResources().getColor(R.color.app_blue));
        }
        // Comparing against the cached qrContent means the 100 dp QR bitmap is encoded only when
        // the URL changes. For example, setting an identify code switches the URL from the uid
        // form to the uniqueCode form and triggers a new encode.
        if (!InviteUrlHelper.buildInviteUrl().equals(qrContent)) {
            qrContent = InviteUrlHelper.buildInviteUrl();
            ((WMImageView) findViewTyped(R.id.user_qr_code)).setImageBitmap(QrCodeEncoder.encode(qrContent, ScreenUtils.dpToPx(100.0F), null, Color.BLACK));
        }
    }

    /**
     * Fills the three shared row layouts with an icon and a title, then binds the click handlers.
     * The search and scan rows log an analytics event before opening their screen, and tapping the
     * profile card opens the share prompt dialog.
     */
    private void bindMenuItems() {
        setMenuItem(R.id.search_friend, R.drawable.ic_search_friend, R.string.add_friend_by_search_friend);
        setMenuItem(R.id.build_two_person_house, R.drawable.ic_friend_contact, R.string.mobile_friends);
        setMenuItem(R.id.scan_qrcode, R.drawable.ic_qrcode, R.string.add_friend_by_qr_code);

        bindClick(R.id.search_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgent.logEvent("ADD_FRIEND_SEARCH_CLICK");
                startActivity(new Intent(AddTwoPersonHouseActivity.this, SearchFriendActivity.class));
            }
        });

        bindClick(R.id.build_two_person_house, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneContactsActivity.start(AddTwoPersonHouseActivity.this, 17, 1);
            }
        });

        bindClick(R.id.scan_qrcode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgent.logEvent("ADD_FRIEND_SCAN_CODE_CLICK");
                ScanActivity.start(getBaseActivity());
            }
        });

        bindClick(R.id.user_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SharePromptDialog(getBaseActivity()).show();
            }
        });
    }

    /**
     * Each menu row reuses one item layout, so the icon and title are looked up as the children
     * item_icon and item_title under the row with the given id.
     */
    private void setMenuItem(int menuId, int iconResId, int titleResId) {
        ((WMImageView) findChildView(findViewById(menuId), R.id.item_icon)).setImageDrawable(getResources().getDrawable(iconResId));
        ((TextView) findChildView(findViewById(menuId), R.id.item_title)).setText(titleResId);
    }

}
