/*
 * Non-cancelable dialog that shows the state of an outgoing call and offers the matching actions.
 * The constructor binds views and re-initializes VoiceCallManager. show() opens the dialog only
 * when a status is given, then draws it through showStatus(), which can be called again later to
 * redraw for a new code. showStatus() switches on the code on the owner activity's UI thread to
 * set labels and click actions. Apart from the speaker toggle, every button ends by dismissing the
 * dialog and finishing the owner activity.
 */
package com.norvilia.withme.module.telchat.call;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalriria.netease.nim.neteaselib.model.ChatEventType;
import com.dalriria.netease.nim.neteaselib.model.VoiceExtra;
import com.norvilia.withme.R;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.telchat.model.TelChatStatusCode;
import com.norvilia.withme.module.telchat.pay.RechargeListActivity;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.utils.ToastUtil;

public class OutgoingCallDialog extends BaseDialog{

    WMTextView leftButton;
    WMTextView rightButton;
    WMTextView statusView;

    Activity ownerActivity;
    CircleImageView avatarView;

    /**
     * Last code passed to showStatus while showing; it is written before the UI-thread runnable
     * runs, so it can briefly lead what is on screen.
     */
    int currentCode;

    VoiceExtra voiceExtra;
    TelChatStatusCode statusCode;
    public OutgoingCallDialog(Activity activity, VoiceExtra voiceExtra, TelChatStatusCode code) {
        super(activity);
        setContentView(R.layout.layout_telchat_outgoing);
        // Back presses can't close the dialog, so the user leaves it through its buttons.
        setCancelable(false);
        ownerActivity = activity;
        this.voiceExtra = voiceExtra;
        this.statusCode = code;
        bindViews();
    }

    private void bindViews(){
        // Re-attaches VoiceCallManager as the AV chat listener and re-arms its kick-out handling
        // each time a dialog is built.
        VoiceCallManager.getInstance().initialize2();
        avatarView = (CircleImageView) findView(R.id.outgoing_avatar);
        statusView = (WMTextView) findView(R.id.outgoing_status);
        leftButton = (WMTextView) findView(R.id.outgoing_btn_left);
        rightButton = (WMTextView) findView(R.id.outgoing_btn_right);
    }

    @Override
    public void show() {
        // A null status leaves nothing to draw, so the dialog is dismissed without being shown.
        if(statusCode != null){
            super.show();
            // Must follow super.show(), because showStatus returns early while the dialog is not
            // showing.
            OutgoingCallDialog.this.showStatus(statusCode.getCode(), statusCode.getDesc());
        }else{
            dismiss();
        }
    }

    public void showStatus(final int code, final String desc){
        // Redraws are ignored before the dialog is shown and after it is dismissed.
        if(!this.isShowing()){
            return;
        }
        currentCode = code;
        // View changes are posted to the owner activity's UI thread, so callers on other threads
        // may use this method.
        ownerActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code){
                    // 1000: left toggles the speaker and keeps the dialog open; right hangs up and
                    // closes.
                    case 1000:
                        leftButton.setText(R.string.handfree);
                        rightButton.setText(R.string.hangup);
                        rightButton.setVisibility(View.VISIBLE);
                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.TOGGLE_SPEAKER);
                            }
                        });
                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.AUDIO_HANGUP);
                                OutgoingCallDialog.this.dismiss();
                                ownerActivity.finish();

                            }
                        });
                        break;
                    // 1001 and 1003 get the same buttons: cancel hangs up, and recharge opens
                    // RechargeListActivity without sending a hangup.
                    case 1001:
                    case 1003:
                        leftButton.setText(R.string.cancel);
                        rightButton.setText(R.string.recharge);
                        rightButton.setVisibility(View.VISIBLE);
                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.AUDIO_HANGUP);
                                OutgoingCallDialog.this.dismiss();
                                ownerActivity.finish();
                            }
                        });
                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The recharge screen is started from the dialog's activity before
                                // the owner activity is finished.
                                OutgoingCallDialog.this.getActivity().startActivity(new Intent(getActivity(), RechargeListActivity.class));
                                OutgoingCallDialog.this.dismiss();
                                ownerActivity.finish();
                            }
                        });
                        break;
                    // 1002 and 1006 differ only in the label: the right button is hidden and the
                    // single left button hangs up and closes.
                    case 1002:
                        leftButton.setText(R.string.chat_next_time);
                        leftButton.setBackgroundResource(R.drawable.selector_round_bottom_cray_button);
                        rightButton.setVisibility(View.GONE);
                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.AUDIO_HANGUP);
                                OutgoingCallDialog.this.dismiss();
                                ownerActivity.finish();
                            }
                        });
                        break;
                    case 1006:
                        leftButton.setText(R.string.see_later);
                        leftButton.setBackgroundResource(R.drawable.selector_round_bottom_cray_button);
                        rightButton.setVisibility(View.GONE);
                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoiceCallManager.getInstance().sendChatEvent(ChatEventType.AUDIO_HANGUP);
                                OutgoingCallDialog.this.dismiss();
                                ownerActivity.finish();
                            }
                        });
                        break;
                    // Codes without a layout here, e.g. 1004, which the mapper's range check lets
                    // through, toast desc and close at once; return skips the text and avatar
                    // update.
                    default:
                        ToastUtil.showText(desc);
                        OutgoingCallDialog.this.dismiss();
                        ownerActivity.finish();
                        return;
                }
                // Reached by the handled codes: desc replaces the status text and the photo from
                // voiceExtra loads, with the default icon as fallback.
                statusView.setText(desc);
                ImageLoadManager.getInstance().display(avatarView, new ImageOptions()
                        .ofUrl(voiceExtra.getPhoto())
                        .ofDefaultImage(R.drawable.ic_default_icon));
            }
        });
    }
}
