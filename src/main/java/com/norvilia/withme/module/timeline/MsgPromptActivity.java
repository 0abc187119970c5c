/*
 * Shows a prompt for a message from a sender that carries a list of nodes with an effect time,
 * then opens those nodes one at a time. start passes the message as a parcelable extra and slides
 * the screen up. initViews reads the message back and shows the sender's avatar, name and mobile.
 * For an effect time of 10 or 3, it also shows the matching tip and read button. Each button tap
 * and each "ACTION_LIMIT_NODE_FINISH" broadcast calls openNode, which opens the next unread node
 * in the detail screen.
 */
package com.norvilia.withme.module.timeline;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.android.CachedFriend;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMButton;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.dao.ContactDao;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class MsgPromptActivity extends BaseBarActivity {

    /**
     * The sender, looked up in the contact store by the sender's uid. When the message has no
     * sender, an empty contact is used instead, so the name and mobile fall back to the unknown
     * text.
     */
    private CachedFriend senderContact;
    private WMNodeMsg nodeMsg;

    private CircleTextImageView avatarImage;
    private WMTextView nameText;
    private WMTextView mobileText;
    private WMTextView contentText;
    private WMTextView tipText;
    private WMButton readButton;

    public static void start(Activity activity, WMNodeMsg nodeMsg) {
        Intent intent = new Intent(activity, MsgPromptActivity.class);
        intent.putExtra("nodeMsg", (Parcelable) nodeMsg);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }

    /**
     * Uses the avatar URL when one is set, with a default icon as placeholder. Otherwise it draws
     * the sender's name as text inside the circle.
     */
    private void showSenderInfo() {
        if (!StringUtil.isBlank(senderContact.getAvatar())) {
            avatarImage.setImageUrl(senderContact.getAvatar(), R.drawable.ic_default_icon);
        } else {
            avatarImage.setText(senderContact.getName());
        }
        nameText.setText(StringUtil.defaultIfEmpty(senderContact.getName(), StringUtil.getStringRes(MsgPromptActivity.this, R.string.unknown)));
        mobileText.setText(StringUtil.defaultIfEmpty(senderContact.getMobile(), StringUtil.getStringRes(MsgPromptActivity.this, R.string.unknown)));
    }

    private void showTenSecTip() {
        contentText.setText(StringUtil.getStringRes(MsgPromptActivity.this, R.string.tip_content));
        tipText.setText(StringUtil.getStringRes(MsgPromptActivity.this, R.string.tip_limit_ten_sec));

        readButton.setVisibility(View.VISIBLE);
        readButton.setText(StringUtil.getStringRes(MsgPromptActivity.this, R.string.open_ten_sec));
    }

    private void showThreeSecTip() {
        contentText.setText(StringUtil.getStringRes(MsgPromptActivity.this, R.string.tip_content));
        tipText.setText(StringUtil.getStringRes(MsgPromptActivity.this, R.string.tip_limit_three_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(getResources().getText(R.string.open_three_sec));
    }

    public void initViews() {
        avatarImage = (CircleTextImageView) findViewTyped(R.id.image_avatar);
        nameText = (WMTextView) findViewTyped(R.id.text_tip_name);
        mobileText = (WMTextView) findViewTyped(R.id.text_tip_mobile);
        contentText = (WMTextView) findViewTyped(R.id.text_tip_content);
        tipText = (WMTextView) findViewTyped(R.id.text_tip_tip);
        readButton = (WMButton) findViewTyped(R.id.btn_tip_read);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNode();
            }
        });

        nodeMsg = (WMNodeMsg) getIntent().getParcelableExtra("nodeMsg");
        if (nodeMsg != null) {
            if (nodeMsg.sender != null)
                senderContact = ContactDao.getInstance(this).findByUid(nodeMsg.sender.getUid());
            else
                senderContact = new CachedFriend();

            showSenderInfo();

            // Any other effect time sets no tip text and leaves the read button as the layout
            // defines it.
            if (nodeMsg.effectTime == 10) {
                showTenSecTip();
            } else if (nodeMsg.effectTime == 3) {
                showThreeSecTip();
            }
        }

        // Lets another screen move on to the next node by broadcast, just as a button tap does.
        registerActionReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openNode();
            }
        }, new String[]{"ACTION_LIMIT_NODE_FINISH"});
    }

    // opens the first unread node; the prompt closes once the last node has been opened
    public void openNode() {
        boolean isFinished = false;
        String nodeId = null;
        // Takes the first false entry in readStatus, marks it read and uses the node at the same
        // index in nodes, so the two lists must line up. For example, with [true, false, false]
        // the first call opens nodes[1], and the next call opens nodes[2] and finishes the prompt.
        // If every entry is already read, or the chosen node has a blank id, nodeId stays blank
        // and only a toast is shown.
        for (int i = 0; i < nodeMsg.readStatus.size(); i++) {
            if (!nodeMsg.readStatus.get(i)) {
                nodeId = nodeMsg.nodes.get(i).native_id;
                nodeMsg.readStatus.set(i, true);
                if (i == nodeMsg.readStatus.size() - 1) {
                    isFinished = true;
                }
                break;
            }
        }
        if (StringUtil.isBlank(nodeId)) {
            ToastUtil.showText("节点已被删除");
        } else {
            TimeDetailActivity.startFromNode(MsgPromptActivity.this, nodeId, nodeMsg.nodeMsgId, nodeMsg.effectTime);
            if (isFinished) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the prompt down, the reverse of the upward slide used in start.
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_prompt);
        setIconsVisible(new Integer[]{R.id.action_back});
        setTitle(getResources().getString(R.string.yuehoujifen));
        initViews();
    }
}
