/*
 * Edits the voice-chat identity held in AngelStore: alias, sex and avatar. The "type" extra picks
 * the mode: 0 is registration, where changes stay local until the sure button sends them all
 * through TelChatApi.registerVoiceAccount; 1 is editing, where each change goes straight to the
 * server through VoiceAccountApi.requestVoiceAccountWith. The alias comes back from
 * ModifyNickNameActivity under request code 17. The avatar comes back from the cropping photo
 * picker under code 19, is uploaded through QiNiuManager, and its key is kept in photoPath for the
 * registration call.
 */
package com.norvilia.withme.module.telchat.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.setting.ModifyNickNameActivity;
import com.norvilia.withme.module.setting.SexPopup;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.support.VoiceAccountApi;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.RoundImageView;
import com.norvilia.withme.ui.view.MsgItem;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.UriUtils;
import com.dalriria.util.ResourceUtils;
import com.qiniu.android.http.ResponseInfo;

public class TCPersonSetActivity extends BaseBarActivity {

    private RoundImageView avatarView;
    private MsgItem nickItem;
    private MsgItem sexItem;
    private SexPopup sexDialog;
    /**
     * Holds the uploaded image key and nothing else; it stays empty until an upload succeeds and
     * is cleared again when one fails.
     */
    private String photoPath = "";

    /**
     * 0 when the extra is absent, as when TCGuideActivity opens this screen.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_register_view);
        setIconsVisible(R.id.action_back);
        setTitle("身份设定");
        mode = getIntent().getIntExtra("type", 0);
        setViewVisible(R.id.register_button, mode == 0);
        if (mode == 1) {
            setViewVisible(R.id.action_text_menu, true);
            setMenuTextRes(R.string.finish, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        avatarView = (RoundImageView) findViewTyped(R.id.avatar);
        avatarView.setImageType(2);

        nickItem = (MsgItem) findViewTyped(R.id.nick_item);
        nickItem.setName("别名");
        nickItem.setMessage(AngelStore.getNickName());

        sexItem = (MsgItem) findViewTyped(R.id.sex_item);
        sexItem.setName("性别");
        sexItem.setMessage(AngelStore.getSexText());

        loadAvatar(AngelStore.getPhoto());

        nickItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 17 has to match the case in onActivityResult that reads the returned
                // "nickname" extra.
                ModifyNickNameActivity.launchForRegister(getBaseActivity(), AngelStore.getNickName(),
                        17);
            }
        });
        sexItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role 1 cannot change sex here: the tap logs an event and shows an information
                // dialog instead of the picker.
                if (AngelStore.getRole() == 1) {
                    EventAgent.logEvent("TEL_CHAT_ANGEL_CHANGE_SEX");
                    MessageDialog dialog = new MessageDialog(getBaseActivity());
                    dialog.setContent("天使修改性别\n请联系QQ群123456789管理员");
                    dialog.setIknownButtonColor("我知道了", ResourceUtils.getColor(R.color.app_angel_green), null).show();
                } else {
                    // The popup is built once on first use and reselected on each open, so it
                    // reflects whatever sex AngelStore now holds.
                    if (sexDialog == null) initSexDialog();
                    sexDialog.selectSex(AngelStore.getSexValue());
                    if (!sexDialog.isShowing()) sexDialog.showCenter();
                }
            }
        });

        bindClick(R.id.avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoSelect();
            }
        });

        bindClick(R.id.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only mode 0 acts; in mode 1 every change has already been sent as it was made,
                // so this button does nothing.
                switch (mode) {
                    case 0:
                        saveProfile();
                        break;
                }
            }
        });
    }

    /**
     * Called with the stored URL at start-up and with a local file path after picking, so the new
     * image shows before its upload finishes.
     */
    private void loadAvatar(String url) {
        ImageOptions optionsView = ImageOptions.getDefaultOption();
        optionsView.ofResetView(false);
        optionsView.ofFadeDur(0);
        optionsView.ofImageSize(ImageSize.SIZE_L);
        optionsView.ofPath(url);
        optionsView.ofDefaultImage(R.drawable.ic_default_icon);
        ImageLoadManager.getInstance().display(avatarView, optionsView);
    }

    private void openPhotoSelect() {
        Intent intent = new Intent(this, PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("crop_type", 2);
        // The code 19 has to match the case in onActivityResult that starts the upload.
        startActivityForResult(intent, 19);
    }

    private void initSexDialog() {
        sexDialog = new SexPopup(this);
        sexDialog.showMaleAndFemale();
        sexDialog.selectSex(AngelStore.getSexValue());
        sexDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexDialog.dismiss();
                // The int that playShowAnimation returns is taken as the chosen sex value and
                // written to AngelStore before the row text is refreshed.
                int sex = sexDialog.playShowAnimation();
                AngelStore.setSex(sex);
                sexItem.setMessage(AngelStore.getSexText());
                if (mode == 1) {
                    VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "sex", sex);
                }
            }
        });
    }

    private void uploadAvatar(final String path) {
        loadAvatar(path);
        QiNiuManager.getInstance().uploadImage(this, path, new QiNiuManager.UploadCallback() {

            @Override
            public void onComplete(String key, ResponseInfo info) {
                // On success AngelStore gets the full URL (static base plus key), while photoPath
                // keeps only the bare key that the server calls send.
                if (info.isOK()) {
                    AngelStore.setPhoto(UrlConfig.getStaticUrl() + key);
                    photoPath = key;
                    if (mode == 1) {
                        VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "photo", photoPath);
                    }
                } else {
                    photoPath = "";
                }
            }
        }, true);
    }

    private void saveProfile() {
        // A blank alias falls back to the account nickname from UserStore; for example an empty
        // AngelStore alias sends the UserStore name instead.
        String nickName = StringUtil.isBlank(AngelStore.getNickName()) ? UserStore.getNickName() : AngelStore.getNickName();
        TelChatApi.registerVoiceAccount(this, AngelStore.getSexValue(), photoPath, nickName, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and so are results whose data intent is null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 17:
                    if (data != null) {
                        AngelStore.setNickName(data.getStringExtra("nickname"));
                        nickItem.setMessage(AngelStore.getNickName());
                        if (mode == 1) {
                            VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "nick_name", AngelStore.getNickName());
                        }
                    }
                    break;
                case 19:
                    if (data != null) {
                        // Resolves the picked content URI to a file path, because the upload works
                        // on paths.
                        String path = UriUtils.getPath(this, data.getData());
                        uploadAvatar(path);
                    }
                    break;
            }
        }
    }
}
