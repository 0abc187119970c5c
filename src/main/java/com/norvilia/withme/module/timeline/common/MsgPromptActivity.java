/*
 * Shows a prompt for a time-limited message from a contact, either a node message (type 1) or a
 * group message (type 3), and opens its nodes one at a time. A static start method packs the
 * message into the intent along with its type. initViews reads it back, shows the sender, copies
 * the message id, effect time, node list and per-node unread flags, and picks the ten- or
 * three-second prompt. Each tap of the read button, and each ACTION_LIMIT_NODE_FINISH broadcast,
 * opens the next unread node in the detail screen. Once the last position is opened, the message
 * status is set to 99 in the local store and the screen closes.
 */
package com.norvilia.withme.module.timeline.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMButton;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgPromptActivity extends BaseBarActivity {

    /**
     * Opens the prompt for a node message: it is passed as a Parcelable under "nodeMsg" with type
     * 1, and the screen slides up over the caller.
     */
    public static void start(Activity activity, WMNodeMsg wmNodeMsg){
        Intent intent = new Intent(activity,MsgPromptActivity.class);
        intent.putExtra("nodeMsg", (Parcelable) wmNodeMsg);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }

    /**
     * Group variant: the message goes under "group_msg" with type 3, matching the case that
     * initViews reads.
     */
    public static void start(Activity activity, WMGroupMsg wmGroupMsg){
        Intent intent = new Intent(activity,MsgPromptActivity.class);
        intent.putExtra("group_msg", (Parcelable) wmGroupMsg);
        intent.putExtra("type", 3);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);

    }


    private User sender;

    private CircleTextImageView avatarView;
    private WMTextView nameView;
    private WMTextView mobileView;
    private WMTextView contentView;
    private WMTextView tipView;
    private WMButton readButton;



    /**
     * nodes and unreadFlags are parallel lists. Flag i tells whether nodes.get(i) is still unread,
     * and openNextUnread reads and clears them by the same index.
     */
    private List<WMNode> nodes;
    private List<Boolean> unreadFlags;
    private String msgId;
    /**
     * Display limit copied from the message. The values 10 and 3 select the matching prompt, and
     * the value is passed on to the detail screen.
     */
    private int effectTime;

    private int msgType = 1;


    /**
     * Both lists start empty, so openNextUnread finds nothing to open before a message has been
     * loaded.
     */
    public MsgPromptActivity(){
        this.nodes = new ArrayList<WMNode>();
        this.unreadFlags = new ArrayList<Boolean>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_prompt);

        setIconsVisible(R.id.action_back);
        setTitle(getResources().getString(R.string.yuehoujifen));

        initViews();
    }

    public void initViews(){

        avatarView = (CircleTextImageView) findViewTyped(R.id.image_avatar);
        nameView = (WMTextView) findViewTyped(R.id.text_tip_name);
        mobileView = (WMTextView) findViewTyped(R.id.text_tip_mobile);
        contentView = (WMTextView) findViewTyped(R.id.text_tip_content);
        tipView = (WMTextView) findViewTyped(R.id.text_tip_tip);
        readButton = (WMButton) findViewTyped(R.id.btn_tip_read);

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextUnread();
            }
        });

        // A missing type yields -1, which matches neither case, so the sender, nodes and prompt
        // are left unset.
        msgType = getIntent().getIntExtra("type", -1);

        switch(msgType){
            case 1:
            {
                WMNodeMsg nodeMsg = getIntent().getParcelableExtra("nodeMsg");
                if(nodeMsg != null){

                    // Without a sender an empty User is used, so bindSenderInfo always has an
                    // object to read.
                    if(nodeMsg.sender != null)
                        sender = ContactsDbHelper.getInstance(this).toUser(nodeMsg.sender.getUid());
                    else
                        sender = new User();
                    bindSenderInfo();

                    msgId = nodeMsg.nodeMsgId;
                    effectTime = nodeMsg.effectTime;
                    nodes = nodeMsg.nodes;

                    this.unreadFlags.clear();
                    for(int i = 0;nodeMsg.node_nodeMsgs != null && i < nodeMsg.node_nodeMsgs.size();i ++){
                        this.unreadFlags.add(nodeMsg.node_nodeMsgs.get(i).isUnRead());
                    }

                    // Any other effect time leaves the prompt texts and the read button untouched.
                    if(nodeMsg.effectTime.intValue() == 10){

                        showTenSecTip();
                    }else if(nodeMsg.effectTime.intValue() == 3){
                        showThreeSecTip();
                    }


                }
            }
            break;

            case 3:
            {
                WMGroupMsg groupMsg = getIntent().getParcelableExtra("group_msg");
                if(groupMsg != null){

                    if(groupMsg.sender != null)
                        sender = ContactsDbHelper.getInstance(this).toUser(groupMsg.sender.getUid());
                    else
                        sender = new User();
                    bindSenderInfo();


                    msgId = groupMsg.groupMsgId;
                    effectTime = groupMsg.effectTime;
                    nodes = groupMsg.nodes;

                    this.unreadFlags.clear();
                    for(int i = 0;groupMsg.node_groupMsgs != null && i < groupMsg.node_groupMsgs.size();i ++){
                        this.unreadFlags.add(groupMsg.node_groupMsgs.get(i).isUnRead());
                    }

                    if(effectTime == 10){

                        showTenSecTip();
                    }else if(effectTime == 3){
                        showThreeSecTip();
                    }
                }
            }
            break;
        }

        // A broadcast with this action advances to the next unread node exactly as the read button
        // does.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openNextUnread();
            }
        }, new String[]{"ACTION_LIMIT_NODE_FINISH"});



    }

    /**
     * The avatar is chosen in order: the photo URL when present, else the display name drawn as
     * text, else the default icon. The mobile number is set, falling back to the unknown string,
     * and the view is then hidden.
     */
    private void bindSenderInfo(){
        if (!StringUtil.isBlank(sender.getPhoto())) {
            ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_SSS, sender.getPhoto(), R.drawable.ic_default_icon);
        } else if (!StringUtil.isBlank(sender.getShowName())) {
            avatarView.setText(sender.getShowName());
        } else {
            avatarView.setImageResource(R.drawable.ic_default_icon);
        }
        nameView.setText(sender.getShowName());
        mobileView.setText(StringUtil.defaultIfEmpty(sender.getMobile(),StringUtil.getStringRes(this,R.string.unknown)));
        mobileView.setVisibility(View.GONE);
    }


    private void showTenSecTip(){
        contentView.setText(StringUtil.getStringRes(this,R.string.tip_content));
        tipView.setText(StringUtil.getStringRes(this, R.string.tip_limit_ten_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(StringUtil.getStringRes(this,R.string.open_ten_sec));
    }

    private void showThreeSecTip(){
        contentView.setText(StringUtil.getStringRes(this,R.string.tip_content));
        tipView.setText(StringUtil.getStringRes(this,R.string.tip_limit_three_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(getResources().getText(R.string.open_three_sec));
    }

    /**
     * Finds the first position whose unread flag is true, clears that flag and opens its node in
     * FixDetailActivity with the message id, effect time and type. For flags [false, true, true]
     * the first call opens index 1. The second call opens index 2, which is the last position, so
     * the message status is set to 99 and the screen finishes. When no flag is true, or the node
     * has a blank native id, a toast is shown and nothing opens.
     */
    public void openNextUnread(){
        boolean isLast = false;
        String nodeId = null;

        for(int i = 0;unreadFlags != null && i < unreadFlags.size();i ++){
            if(!unreadFlags.get(i)){
                continue;
            }
            nodeId = nodes.get(i).native_id;
            unreadFlags.set(i,false);
            // isLast depends on the position of the opened entry, not on how many flags remain
            // true.
            if(i == unreadFlags.size() - 1){
                isLast = true;
            }
            break;
        }

        if(StringUtil.isBlank(nodeId)){
            ToastUtil.showText("节点已被删除");
        }else{
            NodeBao nodeBao = new NodeBao();

            nodeBao.effectTime = effectTime;
            nodeBao.msg_id = msgId;

            nodeBao.type = msgType;
            nodeBao.native_node_id = nodeId;

            PageType pageType = new PageType();
            pageType.type = msgType;
            pageType.data = nodeBao;



            FixDetailActivity.start(this, pageType);

            if(isLast){
                if(msgType == 1){
                    NodeMsgDbHelper.getInstance(getBaseActivity()).updateStatus(msgId, 99);
                }else if(msgType == 3){
                    GroupMsgCache.getInstance(getBaseActivity()).updateStatus(msgId,99);
                }
                finish();
            }
        }
    }


    /**
     * Reverses the slide-up entry with a slide-down exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }
}
