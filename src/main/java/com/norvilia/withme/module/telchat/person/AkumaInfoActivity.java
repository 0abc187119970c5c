/*
 * Profile screen for the current user. It shows the nickname and sex text, the remaining balance
 * and the avatar from AngelStore, and each row opens another screen when tapped, three of them
 * also logging an analytics event. bindData fills the rows. It runs once in onCreate and again
 * whenever the AngelCallbacks registration fires while the activity is still alive. onResume calls
 * TelChatApi.refreshVoiceAngel each time the screen comes back to the front.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.pay.ConsumeActivity;
import com.norvilia.withme.module.telchat.pay.RechargeListActivity;
import com.norvilia.withme.module.telchat.register.TCPersonSetActivity;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.TelChatApi;
import com.norvilia.withme.ui.imageview.RoundImageView;

public class AkumaInfoActivity extends BaseBarActivity {

      /**
       * Avatar view, looked up in onCreate and reused by bindData on every rebind.
       */
      private RoundImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_akuma_info_view);
        setIconsVisible(R.id.action_back);
        setTitle("");
        avatarView = (RoundImageView)findViewTyped(R.id.akuma_avatar);
        avatarView.setImageType(2);
        bindClick(R.id.akuma_name, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), TCPersonSetActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
        bindClick(R.id.akuma_consume, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), ConsumeActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.akuma_pay, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseActivity(), RechargeListActivity.class);
                startActivity(intent);
            }
        });
        bindClick(R.id.call_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_AKUMA_CALL_HISTORY");
                startActivity(new Intent(getBaseActivity(),OutGoingCallRecordActivity.class));
            }
        });
        bindClick(R.id.call_coupon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_REWARD_LIST_ENTER");
                startActivity(new Intent(getBaseActivity(),CouponActivity.class));
            }
        });
        bindClick(R.id.promote_angel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgent.logEvent("TEL_CHAT_PERSON_PROMOTE_ANGEL_CLICK");
                EventAgent.logEvent("TEL_CHAT_AKUMA_PROMOTE");
                Intent intent = new Intent(getBaseActivity(), AngelRecorderActivity.class);
                startActivity(intent);
            }
        });
        // The promote row is made visible unconditionally here, whatever its visibility in the
        // layout.
        setViewVisible(R.id.promote_angel, true);

        // The callback registered here calls bindData, which reads avatarView, so registration
        // must come after avatarView is assigned above.
        registerEvents();
        bindData();
    }


    private void bindData(){
      setItemText(R.id.akuma_name, AngelStore.getNickName(),AngelStore.getSexText());
      // The balance goes through String.valueOf, so it appears exactly as AngelStore returns it,
      // with no formatting.
      setItemRes(R.id.akuma_consume, R.string.remain_consume,String.valueOf(AngelStore.getRemainMoney()));
      setItemRes(R.id.akuma_pay, R.string.recharge_entry,"");
      setItemRes(R.id.call_history, R.string.call_history,"");
      setItemRes(R.id.call_coupon, R.string.coupon,"");
      ImageLoadManager.getInstance().display(avatarView,ImageSize.SIZE_L, AngelStore.getPhoto(),R.drawable.ic_default_icon);
    }

    private void registerEvents(){
        // Keyed by this activity's hashCode. The runnable checks isDestroyedOrFinishing so that a
        // callback arriving while the screen is closing does not rebind its views.
        AngelCallbacks.create().register(hashCode(), new Runnable() {
            @Override
            public void run() {
                if(!isDestroyedOrFinishing()){
                    bindData();
                }
            }
        });
        registerFinishReceiver("ACTION_BE_ANGEL");
    }

    /**
     * Resolves the string resource for the row name, then fills the row the same way setItemText
     * does.
     */
    private void setItemRes(int rId,int nRes,String message){
        setItemText(rId,ResourceUtils.getString(nRes),message);
    }

    /**
     * Each row is a container whose item_name and item_message children are found with
     * findChildView under the row id. A row passed here must contain both children, as both are
     * cast to TextView and set.
     */
    private void setItemText(int rId,String name,String message){
        ((TextView)findChildView(findViewById(rId),R.id.item_name)).setText(name);
        ((TextView)findChildView(findViewById(rId),R.id.item_message)).setText(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        TelChatApi.refreshVoiceAngel();
    }

}
