package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.QiNiuManager;
import com.norvilia.withme.module.publish.PhotosSelectActivity;
import com.norvilia.withme.module.telchat.model.VoiceAngelPhoto;
import com.norvilia.withme.module.telchat.model.VoiceRecord;
import com.norvilia.withme.module.telchat.pay.ConsumeActivity;
import com.norvilia.withme.module.telchat.pay.MCoinEarnActivity;
import com.norvilia.withme.module.telchat.pay.RechargeListActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.support.VoiceAccountApi;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.popup.BottomMenuPopup;
import com.norvilia.withme.ui.popup.PhotoViewPopup;
import com.norvilia.withme.ui.view.AudioHorButton;
import com.norvilia.withme.ui.view.MsgItem;
import com.norvilia.withme.utils.ClipboardHelper;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UriUtils;
import com.qiniu.android.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Personal center for a voice angel. It shows profile items, the audition clip, the unread message
 * badge and a four-slot photo wall whose first slot is the main photo. Photo changes are uploaded
 * first, then sent to the server, then saved to AngelStore.
 */
public class AngelInfoActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_angel_info_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_msg_center});
        setTitle("个人中心");
        // The badge starts hidden until loadUnreadCount returns a positive count.
        unreadBadge = (WMTextView) setViewVisible(R.id.msg_unread, false);
        // The slot height is a quarter of the screen width minus 66dp, plus 20dp. For example, if
        // dpToPx(66) is 198 and dpToPx(20) is 60 on a 1080px-wide screen, the height is 882 / 4 =
        // 220 (integer division) + 60 = 280px.
        findViewById(R.id.photo_container).getLayoutParams().height = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(66)) / 4 + ScreenUtils.dpToPx(20);
        setViewText(R.id.qq, "QQ群:123456789");

        //试听
        audioButton = (AudioHorButton) findViewTyped(R.id.audio_button);
        audioButton.setUrl(AngelStore.getAudition());
        audioButton.setIcons(R.drawable.ic_audio_play_small_stop, R.drawable.ic_audio_play_small_start);
        refreshData();

        bindClickListeners();
        addRefreshListener();
    }

    private void addRefreshListener() {
        // The refresh is keyed by this activity's hashCode. The callback can fire after the screen
        // is gone, hence the destroyed/finishing check.
        AngelCallbacks.create().register(this.hashCode(), new Runnable() {
            @Override
            public void run() {
                if (isDestroyedOrFinishing()) return;
                refreshData();
            }
        });
    }

    private void refreshData() {
        refreshPhotos();
        fillInfoItems();
        loadUnreadCount();
    }

    private void refreshPhotos() {
        photos = AngelStore.getAllPhotos();
        int[] photoImageViewIds = new int[]{R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4};
        for (int i = 0; i < photoImageViewIds.length; i++) {
            final ImageView imv = (ImageView) findViewById(photoImageViewIds[i]);
            // There are always four slots. A slot past the end of the list gets null and shows the
            // add icon with no long-click preview. Photos beyond the fourth are not shown.
            final VoiceAngelPhoto photo = i >= photos.size() ? null : photos.get(i);
            if(photo != null){
                ImageLoadManager.getInstance().display(imv, ImageSize.SIZE_SSS, photo.getPhoto(), R.drawable.ic_angel_error_image);
                imv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PhotoViewPopup.showPreview(getBaseActivity(), v, "", photo.getPhoto());
                        return true;
                    }
                });
            }else{
                imv.setImageResource(R.drawable.ic_angel_photo_add_icon);
                imv.setOnLongClickListener(null);
            }
            // Slot 0 always opens the main-photo menu, whatever the list holds at index 0. The
            // other slots get the per-photo menu.
            if(i == 0){
                bindAddPhotoClick(imv);
            }else{
                bindPhotoClick(i, imv, photo);
            }
        }
    }

    private void bindPhotoClick(final int index, final ImageView imageView, final VoiceAngelPhoto photo) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be recorded before the picker opens, because uploadImage reads it when
                // the picked image comes back.
                selectedPhotoIndex = index;
                final BottomMenuPopup popup = new BottomMenuPopup(getBaseActivity());
                popup.setTitle("形象墙");
                if(photo != null) {
                    final String url = photo.getPhoto();
                    popup.addItem("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoViewPopup.showPreview(getBaseActivity(), imageView, "", url);
                            popup.dismiss();
                        }
                    });
                }
                popup.addItem("相册", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 0 opens the album and type 1 the camera. Both return on
                                // request code 17.
                                openPhotoPicker(0);
                                popup.dismiss();
                            }
                        })
                        .addItem("拍照", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPhotoPicker(1);
                                popup.dismiss();
                            }
                        });
                // Delete is only offered for a slot that holds a photo. The slot index is passed
                // straight on as the list index.
                if(photo != null){
                    popup.addItem("删除", ResourceUtils.getColor(R.color.red), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePhoto(index);
                            popup.dismiss();
                        }
                    });
                }
                popup.showCenter();
            }
        });
    }

    private void bindAddPhotoClick(final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhotoIndex = 0;
                final BottomMenuPopup popup = new BottomMenuPopup(getBaseActivity());
                popup.setTitle("形象墙");
                // Unlike the other slots, "查看" is always offered here and previews
                // AngelStore.getPhoto(), not the list entry.
                popup.addItem("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoViewPopup.showPreview(getBaseActivity(), imageView, "", AngelStore.getPhoto());
                            popup.dismiss();
                        }
                    })
                    .addItem("相册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPhotoPicker(0);
                            popup.dismiss();
                        }
                    })
                    .addItem("拍照", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPhotoPicker(1);
                            popup.dismiss();
                        }
                    }).showCenter();
            }
        });
    }

    private void loadUnreadCount() {
        HTTP_REQUEST.CHECK_RECORD_RETRIEVE.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<VoiceRecord> list = ResponseParser.parseVoiceCheckRecords(response.toString());
                int unreadCount = countUnreadRecords(list);
                // A zero count hides the badge rather than showing "0".
                if(unreadCount > 0){
                    unreadBadge.setVisibility(View.VISIBLE);
                    unreadBadge.setText(String.valueOf(unreadCount));
                }else
                    unreadBadge.setVisibility(View.GONE);
            }

            private int countUnreadRecords(List<VoiceRecord> list) {
                int unreadCount = 0;
                // A null list counts as zero unread. A record is unread when readStatus is 0.
                for (int i = 0; list != null && i < list.size(); i++) {
                    if(list.get(i).getReadStatus() == 0)
                        unreadCount++;
                }
                return unreadCount;
            }
        });
    }

    private void fillInfoItems() {
        ((MsgItem)findViewTyped(R.id.nick_sex_item)).setMessage(AngelStore.getNickName() + "/" + AngelStore.getSexText());
        ((MsgItem)findViewTyped(R.id.level_item)).setMessage(AngelStore.getAngelLevel() + "级");
        ((MsgItem)findViewTyped(R.id.earn_item)).setMessage(AngelStore.getEarnMoney());
        ((MsgItem)findViewTyped(R.id.consume_item)).setMessage(AngelStore.getRemainMoney());
        ((MsgItem)findViewTyped(R.id.un_accept_item)).setMessage(String.valueOf(AngelStore.getMissCallCount()));
    }

    private WMTextView unreadBadge;
    private AudioHorButton audioButton;

    private List<VoiceAngelPhoto> photos = new ArrayList<>();

    private int selectedPhotoIndex = 0;

    private void bindClickListeners() {
        bindClick(R.id.recorder_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(getBaseActivity());
                dialog.setContent("是否重新录制语音?");
                dialog.setSureButtonResColor(R.string.sure, ResourceUtils.getColor(R.color.app_angel_green), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseActivity(), AngelRecorderActivity.class);
                        intent.putExtra("type", 1);
                        // Request code 4 must match the recording check in onActivityResult.
                        startActivityForResult(intent, 4);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelButtonResColor(R.string.cancel, ResourceUtils.getColor(R.color.app_gray), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        bindClick(R.id.nick_sex_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_ANGEL_CENTER");
                Intent intent = new Intent(getBaseActivity(), AngelPersonInfoActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.level_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AngelLevelActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.earn_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 0 cannot open the earnings page and gets a reminder dialog instead.
                if(AngelStore.getAngelLevel() == 0){
                    final MessageDialog dialog = new MessageDialog(AngelInfoActivity.this);
                    dialog.setTitle(ResourceUtils.getString(R.string.kindly_reminder));
                    dialog.setContentRes(R.string.see_must_more_than_level_one);
                    dialog.setIknownButtonRes(R.string.iknown, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    EventAgent.logEvent("TEL_CHAT_ANGEL_M_CASH");
                    Intent intent = new Intent(getBaseActivity(), MCoinEarnActivity.class);
                    startActivity(intent);
                }
            }
        });
        bindClick(R.id.consume_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), ConsumeActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.pay_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), RechargeListActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.action_msg_center, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden at once on entering the message center. It is only
                // recomputed on the next refreshData.
                unreadBadge.setVisibility(View.GONE);
                //消息中心
                Intent intent = new Intent(getBaseActivity(), MsgCenterActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.un_accept_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_ANGEL_REFUSE_HISTORY");
                //未接通记录
                Intent intent = new Intent(getBaseActivity(), MissCallRecordActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.call_history_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_ANGEL_CALL_HISTORY");
                //呼出记录
                Intent intent = new Intent(getBaseActivity(), OutGoingCallRecordActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.qq, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This number must stay the same as the one shown in the QQ text set in onCreate.
                ClipboardHelper.copyToClipboard(getBaseActivity(), "123456789");
                ToastUtil.showText("qq群号已复制到剪贴板");
            }
        });
        bindClick(R.id.coupon_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_REWARD_LIST_ENTER");
                //奖券
                Intent intent = new Intent(getBaseActivity(), CouponActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a recording, the returned path is uploaded, and the new audition URL from
        // data.audition replaces both the stored URL and the player's URL.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {//录音成功后处理
            String filePath = data.getStringExtra("path");//录音文件
            TelChatApi.requestAudition(getBaseActivity(), filePath, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject object = response.optJSONObject("data");
                    String audition = object.optString("audition");
                    AngelStore.setAudition(audition);
                    audioButton.setUrl(audition);
                    ToastUtil.showRes(R.string.update_success);
                }

                @Override
                public void onFinish() {
                }
            });
        }
        if (resultCode == RESULT_OK && requestCode == 17 && data != null) {
            // A blank path from the returned Uri shows an error toast and uploads nothing.
            String imagePath = UriUtils.getPath(this, data.getData());
            if (!StringUtil.isBlank(imagePath)) {
                uploadImage(imagePath);
            } else
                ToastUtil.showText("图片获取失败");
        }
    }

    private void openPhotoPicker(int type) {
        if (type == 0) {//相册
            Intent intent2 = new Intent(getBaseActivity(), PhotosSelectActivity.class);
            intent2.putExtra("crop", true);
            intent2.putExtra("goCamera", false);
            intent2.putExtra("crop_type", 2);
            // Request code 17 must match the check in onActivityResult, or the picked image is
            // never uploaded.
            startActivityForResult(intent2, 17);
        }
        if (type == 1) {
            Intent intent2 = new Intent(getBaseActivity(), PhotosSelectActivity.class);
            intent2.putExtra("crop", true);
            intent2.putExtra("goCamera", true);
            intent2.putExtra("crop_type", 2);
            startActivityForResult(intent2, 17);
        }
    }

    private void deletePhoto(int index) {
        if(index < photos.size()){
            // The photo leaves the local list before the server answers, so later indexes shift
            // down by one right away.
            VoiceAngelPhoto photo = photos.remove(index);
            sendPhotoRequest(-1, photo);
        }
    }

    private void uploadImage(String imagePath) {
        // The upload result is routed by selectedPhotoIndex, which was set by the slot tapped
        // before the picker opened. Slot 0 saves the main photo, an index past the list end
        // appends a new photo, and any other index updates that photo in place.
        QiNiuManager.getInstance().uploadImage(this, imagePath, new QiNiuManager.UploadCallback() {
            @Override
            public void onComplete(String imageKey, ResponseInfo imageInfo) {
                //修改头像
                if(selectedPhotoIndex == 0) {
                    savePhoto(imageKey);
                }else if(selectedPhotoIndex >= photos.size()){
                    // A new photo is appended to the end of the list, not placed at the tapped
                    // slot. With 2 photos, tapping slot 3 gives index 3 >= 2, so the new photo
                    // lands at index 2.
                    VoiceAngelPhoto newPhoto = new VoiceAngelPhoto();
                    newPhoto.setUid(AngelStore.getUid());
                    newPhoto.setPhoto(UrlConfig.getStaticUrl() + imageKey);
                    photos.add(newPhoto);
                    sendPhotoRequest(0, newPhoto);
                }else{
                    VoiceAngelPhoto photo = photos.get(selectedPhotoIndex);
                    // Updates and inserts both keep the full static URL. sendPhotoRequest strips
                    // the prefix, so the server gets the bare key either way.
                    photo.setPhoto(UrlConfig.getStaticUrl() + imageKey);
                    sendPhotoRequest(1, photos.get(selectedPhotoIndex));
                }
            }
        }, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioButton != null) {
            // The audition player is reset whenever the screen pauses.
            audioButton.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Angel data is refreshed on every resume, not only on first creation.
        TelChatApi.refreshVoiceAngel();
    }

    private void savePhoto(final String photo) {
        Params params = new Params();
        params.put("photo", photo);
        VoiceAccountApi.dispatchVoiceRequest(getBaseActivity(), params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The main photo is stored as static URL plus key, although only the key was sent.
                AngelStore.setPhoto(UrlConfig.getStaticUrl() + photo);
                refreshPhotos();
            }
            @Override
            public void onFinish() {
            }
        }, true);
    }

    /**
     * The action decides the request: 0 inserts, 1 updates and -1 deletes. Any other value keeps
     * the initial ANGEL_PHOTO_INSERT. The loading dialog is dismissed in onFinish.
     */
    private void sendPhotoRequest(final int action, final VoiceAngelPhoto photo) {
        LoadingDialog.showLoadingById(getBaseActivity(),R.string.requesting,false);
        Params params = new Params();
        params.put("pid", photo.getPid());
        // The static URL prefix is removed so only the storage key is sent. String.replace removes
        // every occurrence, so a key that itself contains the prefix would be altered too.
        params.put("photo", photo.getPhoto().replace(UrlConfig.getStaticUrl(), ""));

        HTTP_REQUEST httpRequest = HTTP_REQUEST.ANGEL_PHOTO_INSERT;
        switch (action) {
            case 0: //新增
                httpRequest = HTTP_REQUEST.ANGEL_PHOTO_INSERT;
                break;
            case 1: //更新
                httpRequest = HTTP_REQUEST.VOICE_ANGEL_PHOTO_UPDATE;
                break;
            case -1: //删除
                httpRequest = HTTP_REQUEST.VOICE_ANGEL_PHOTO_DELETE;
                break;
            default:
                break;
        }
        httpRequest.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // For a delete, the photo was already removed from the list, so setting its status
                // and pid has no effect on what is saved below.
                photo.setPhotoStatus(1);
                JSONObject object = response.optJSONObject("data");
                int pid = object.optInt("pid");
                photo.setPid(pid);
                // Only entries from index 1 on are saved here; index 0 is left out of savePhotos.
                // With 3 photos, indexes 1 and 2 are saved. With 0 or 1 photos, an empty list is
                // saved.
                if (photos.size() > 1) {
                    AngelStore.setVoiceAngelPhotos(photos.subList(1, photos.size()));
                } else {
                    AngelStore.setVoiceAngelPhotos(new ArrayList<VoiceAngelPhoto>());
                }
                refreshPhotos();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                refreshPhotos();
            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }
        });
    }
}
