/*
 * Previews a recorded audio file in a dialog and, on confirm, saves it as a new local node and
 * uploads it. loadAudio reads the file's length, fills the player button and duration label, and
 * shows the dialog. submit reads houseId and groupId, so they are sent with the node only if
 * setHouseId and setGroupId ran before the user taps confirm. submit first runs a native
 * node-build request, then uploads the built node's files, and when the upload ends it broadcasts
 * an index refresh and closes the dialog.
 */
package com.norvilia.withme.module.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common2.UuidGenerator;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.module.upload.progress.ProgressManager;
import com.norvilia.withme.module.upload.file.NodeFile;
import com.norvilia.withme.module.upload.nodeupload.UploadController;
import com.norvilia.withme.request.NATIVE_REQUEST;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.view.AudioButton;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioSendDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Whole seconds, filled by loadAudio and stored as the attach size of the node's single media
     * entry.
     */
    private int duration = 0;
    private AudioButton audioButton;
    private TextView durationView;
    /**
     * videoPath holds the audio file path passed to loadAudio and is written into the media
     * entry's video address.
     */
    private String videoPath, houseId, groupId;

    public AudioSendDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_audio_send_dialog);
        audioButton = (AudioButton) findViewById(R.id.audio_button);
        durationView = (TextView) findViewById(R.id.audio_duration);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);
    }

    /**
     * Returns this so setters can be chained, but the dialog is already shown by the time it
     * returns.
     */
    public AudioSendDialog loadAudio(String videoPath) {
        // Integer division truncates the millisecond length, e.g. 2750 ms gives 2 seconds.
        duration = VoicePlayer.getFileDuration(videoPath) / 1000;
        this.videoPath = videoPath;
        audioButton.setUrl(videoPath);
        durationView.setText(duration + "");
        show();
        return this;
    }

    public AudioSendDialog setGroupId(String groupId){
        this.groupId = groupId;
        return this;
    }

    public AudioSendDialog setHouseId(String houseId){
        this.houseId = houseId;
        return this;
    }

    /**
     * Builds a fresh node of type TYPE_BUILD with a new native id and the current time, then
     * attaches exactly one Photo entry of audio type carrying the duration, file path and current
     * user id.
     */
    private WMNode createNode() {
        Node node = new Node();
        node.setContent("");
        node.setNative_id(UuidGenerator.randomUuid());
        node.setPublish_time(DateUtils.formatDateTime(System.currentTimeMillis()));
        node.setDevice_token(android.os.Build.SERIAL);
        node.setTimestamp(System.currentTimeMillis());
        node.setAddress(UserStore.getAddress());
        node.setNode_type(WMNode.TYPE_BUILD);
        node.setEffectTime(0);
        node.setActiveNode(2);
        WMNode wmNode = new WMNode(node);
        Photo photo = new Photo();
        photo.setAttach_size(duration);
        photo.setVideoAddr(videoPath);
        photo.setUid(UserStore.getUserId());
        photo.setType(Media.TYPE_AUDIO);
        List<Photo> photos = new ArrayList<>();
        photos.add(photo);
        wmNode.setPhoto(photos);
        return wmNode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sure:submit();break;
            case R.id.cancel:dismiss();break;
        }
    }

    public void submit(){
        LoadingDialog.showLoading(getActivity(), "", false);
        RequestParams params = new RequestParams();
        params.put("node", createNode());
        params.put("house_id", houseId);
        params.put("group_id", groupId);
        // Status 1 means the node was built and objects[0] holds it; any other status shows a
        // save-failure toast and stops.
        NATIVE_REQUEST.NODE_BUILD.execute(params, new ResultCallback() {
            @Override
            public void onResult(int status, Object... objects) {
                // A failed local build (status 0) carries no node.
                if (status != 1) {
                    LoadingDialog.dismissLoading();
                    ToastUtil.showRes(R.string.save_fail);
                    return;
                }
                Node node = (Node) objects[0];
                List<NodeFile> nodeFiles = new ArrayList<NodeFile>();
                // The upload task is keyed by the native id of the node returned from the build,
                // not the one generated in createNode.
                nodeFiles.add(new NodeFile(getContext(), node.getNative_id(), 1));
                UploadController.uploadTasks(nodeFiles, new ProgressManager.NodeBatchListener() {
                    @Override
                    public void onProgress(double percent) {

                    }

                    @Override
                    public void onComplete(boolean isSuccess, List<NodeFile> nodeFiles) {
                        // Runs for both a successful and a failed upload; isSuccess is not
                        // checked, so either way the loading dialog closes and the refresh
                        // broadcast is sent.
                        LoadingDialog.dismissLoading();
                        // new Handler() binds to the looper of the thread delivering onComplete;
                        // the 400 ms delay runs before the broadcast and dismiss.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().sendBroadcast(new Intent("ACTION_UPDATE_INDEX"));
                                dismiss();
                            }
                        }, 400);
                    }
                });
            }
        });
    }
}
