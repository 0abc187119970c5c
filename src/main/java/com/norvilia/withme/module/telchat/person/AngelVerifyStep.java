/*
 * Lets an angel pick online or offline before going on. It shows the avatar stored in AngelStore,
 * and each button reports a call status to the server; the screen closes only when that report
 * succeeds. Each time the screen is created it also broadcasts an ACTION_BE_ANGEL intent.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.module.telchat.store.AngelStore;

import org.json.JSONObject;

public class AngelVerifyStep extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_verify_status_view);
        setTitle("选择是否在线");

        // The photo comes from AngelStore rather than from the intent, so it is whatever is cached
        // locally, with ic_default_icon passed as the fallback drawable.
        ImageLoadManager.getInstance().display((ImageView) findViewById(R.id.avatar), ImageSize.SIZE_SSS,
                AngelStore.getPhoto(), R.drawable.ic_default_icon);
        bindClick(R.id.status_online, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online button sends 1 and the offline button sends 0. If the request does
                // not succeed, the screen stays open and the user can pick again.
                TelChatApi.updateCallStatus(1, new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        AngelVerifyStep.this.finish();
                    }

                    // Nothing is needed here, because closing happens only in onSuccess.
                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
        bindClick(R.id.status_offline, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TelChatApi.updateCallStatus(0, new ToastResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        AngelVerifyStep.this.finish();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
        // This is sent last in onCreate, so it goes out on every creation of this activity,
        // including a recreation, not just the first.
        sendBroadcast(new Intent("ACTION_BE_ANGEL"));
    }

    // The back key sends the task to the background instead of closing this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
