/*
 * First step of becoming an angel: the user picks a cropped avatar from the camera or gallery and
 * binds a phone number if none is stored. Finish stays disabled until AngelStore holds a mobile
 * number. On finish, AngelUploader uploads the avatar and the voice file from the "path" extra.
 * The returned Angel is filled with profile fields from AngelStore and sent to AngelStepMsg2. The
 * bind and picker screens report back through onActivityResult with request codes 5 and 17.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.module.login.BindMobileActivity;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.telchat.model.Angel;
import com.norvilia.withme.module.telchat.person.preview.AvatarPreviewPopup;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.AngelUploader;
import com.norvilia.withme.ui.imageview.RoundImageView;
import com.norvilia.withme.ui.popup.BottomMenuPopup;
import com.norvilia.withme.ui.view.MsgItem;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UriUtils;

public class AngelStepMsg1 extends BaseBarActivity {

    private RoundImageView avatarView;
    private TextView finishButton;
    private MsgItem phoneItem;
    /**
     * Local path of the cropped avatar picked on this screen; null until a picker result comes
     * back.
     */
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_msg_edit_step1);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle(R.string.update_angel);
        // Sets the avatar area's height to the screen width minus 80 dp; on a 1080 px screen where
        // 80 dp is 240 px, that is 840 px.
        findViewTyped(R.id.avatar_layout).getLayoutParams().height = ScreenUtils.screenWidth - ScreenUtils.dpToPx(80.0f);
        avatarView = (RoundImageView) findViewTyped(R.id.avatar);
        avatarView.setImageType(2);
        finishButton = (TextView) bindClick(R.id.action_text_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfile();
            }
        });
        finishButton.setText(R.string.finish);
        // Stays disabled until refreshViews finds a bound mobile number.
        finishButton.setEnabled(false);
        phoneItem = (MsgItem) findViewTyped(R.id.angel_phone_item);
        bindListeners();
        refreshViews();
    }

    private void bindListeners() {
        bindClick(R.id.angel_phone_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is offered only while no mobile number is stored; a bound number cannot
                // be changed from here.
                if (StringUtil.isBlank(AngelStore.getMobile())) {
                    Intent intent = new Intent(getBaseActivity(), BindMobileActivity.class);
                    // Request code 5 identifies the bind result in onActivityResult.
                    startActivityForResult(intent, 5);
                } else {
                    ToastUtil.showText("手机已绑定，无法更改");
                }
            }
        });
        bindClick(R.id.avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomMenuPopup menu = new BottomMenuPopup(getBaseActivity());
                menu.addItem("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        // The picker opens 250 ms after the menu is dismissed; this first item
                        // passes true to open the camera, and the gallery item passes false.
                        postDelayedIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                pickAvatar(true);
                            }
                        }, 250);
                    }
                }).addItem("从手机相册选择", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        postDelayedIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                pickAvatar(false);
                            }
                        }, 250);
                    }
                }).addItem("", ResourceUtils.getColor(R.color.app_gray), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                    }
                }).showCenter();
            }
        });
        bindClick(R.id.avatar_preview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AvatarPreviewPopup(getBaseActivity()).showCenter();
            }
        });
        registerFinishReceiver(new String[]{"ACTION_BE_ANGEL"});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful bind the store is read again, so the masked number appears and finish
        // becomes enabled.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            refreshViews();
        } else if (resultCode == RESULT_OK && requestCode == 17 && data != null) {
            // The picked image's URI is turned into a file path and shown in the avatar view, with
            // a default background while it loads; the preview entry is then hidden.
            avatarPath = UriUtils.getPath(this, data.getData());
            ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_L, avatarPath, R.drawable.angel_photo_default_bg);
            setViewVisible(R.id.avatar_preview, false);
            refreshViews();
        }
    }

    private void pickAvatar(boolean goCamera) {
        Intent intent = new Intent(getBaseActivity(), PhotosSelectActivity.class);
        intent.putExtra("crop", true);
        intent.putExtra("goCamera", goCamera);
        // Cropping is requested with crop type 2, and 17 is the request code checked in
        // onActivityResult.
        intent.putExtra("crop_type", 2);
        startActivityForResult(intent, 17);
    }

    private void refreshViews() {
        phoneItem.setMessage(StringUtil.maskPhone(AngelStore.getMobile()));
        // The finish button depends only on the mobile number, not on whether an avatar was
        // chosen.
        finishButton.setEnabled(!StringUtil.isBlank(AngelStore.getMobile()));
    }

    private void submitProfile() {
        Angel updateAngel = new Angel();
        // The voice file path comes from the "path" extra of this screen's intent.
        updateAngel.audioSource = getIntent().getStringExtra("path");
        // A new avatar is uploaded only if its path is set and the file still exists; otherwise
        // the stored photo is reused.
        if (!StringUtil.isBlank(avatarPath) && FileCache.fileExists(avatarPath)) {
            updateAngel.photoSource = avatarPath;
        } else {
            updateAngel.photo = AngelStore.getPhoto();
        }

        LoadingDialog.showLoading(this, "", false);
        final AngelUploader uploader = new AngelUploader(updateAngel);
        uploader.uploadMedia(new AngelUploader.AngelUploadCallback() {
            @Override
            public void onComplete(Angel angel) {
                // A null result means the upload failed; the dialog closes and the user stays on
                // this screen.
                if (angel == null) {
                    ToastUtil.showText("");
                    LoadingDialog.dismissLoading();
                } else {
                    LoadingDialog.dismissLoading();
                    goToStep2(angel);
                }
            }
        });
    }

    private void goToStep2(Angel angel) {
        EventAgent.logEvent("TEL_CHAT_STEP_AVATAR_NEXT");
        // The returned Angel holds only the uploaded media, so the profile fields are copied from
        // AngelStore, letting step 2 open with the stored values.
        angel.nickName = AngelStore.getNickName();
        angel.sex = AngelStore.getSexValue();
        angel.uid = AngelStore.getUid();
        angel.marryType = AngelStore.getMarryType();
        angel.constellation = AngelStore.getConstellation();
        angel.answerType = AngelStore.getAnswerType();
        angel.age = AngelStore.getAge();
        angel.signature = AngelStore.getSignature();
        Intent intent = new Intent(getBaseActivity(), AngelStepMsg2.class);
        intent.putExtra("angel", (Parcelable) angel);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventAgent.logEvent("TEL_CHAT_STEP_AVATAR_BACK");
    }
}
