/*
 * Routes a tap on a push notification to the screen it points at. It proceeds only for intents
 * flagged from_push and a logged-in user, and sends logged-out users to login. It then binds the
 * upload service, asks it to check for updates, and waits for the next state change. Only then
 * does it read the type extra and look up the referenced node, group or message in local storage.
 * Each route opens a screen only if the record is found, and the activity finishes after
 * dispatching.
 */
package com.norvilia.withme.module.common;

import android.content.Intent;
import android.os.Bundle;

import com.dalriria.uikit.log.Logger;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeMsg;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodeMsgDbHelper;
import com.norvilia.withme.model.WMGroupMsg;
import com.norvilia.withme.model.WMNodeMsg;
import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;
import com.norvilia.withme.module.publish.PublishTimeLineActivity;
import com.norvilia.withme.module.timeline.common.AddTwoPersonHouseActivity;
import com.norvilia.withme.module.timeline.common.MsgPromptActivity;
import com.norvilia.withme.module.timeline.group.GroupTimelineActivity;
import com.norvilia.withme.module.upload.StateNotifier;
import com.norvilia.withme.module.upload.UploadCheckService;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.StringUtil;

public class PushDispatchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null ) {
            finish();
            return;
        }
        // Any intent not marked as coming from a push closes the screen without doing anything.
        if (!getIntent().getBooleanExtra("from_push", false)) {
            finish();
            return;
        }
        // A login type below 1 or a blank user id counts as logged out.
        if (UserStore.getLoginType() < 1 || StringUtil.isBlank(UserStore.getUserId())) {
            LoginRedirect.startLogin(this);
            finish();
        } else {
            bindUploadService();
            // With false, the task moves back only if this activity is its root, keeping the
            // trampoline out of view while the sync runs.
            moveTaskToBack(false);
        }
    }

    @Override
    public void onUploadServiceConnected(UploadCheckService uploadCheckService) {
        // Dispatch runs on any state change, whether or not the sync stored new data. Local lookups
        // therefore run after checkForUpdate has reported.
        addStateListener(new StateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean dataChanged) {
                dispatchIntent(getIntent());
            }
        });
        uploadCheckService.checkForUpdate();
    }

    private void dispatchIntent(Intent intent) {
        // Skips dispatch once the activity is going away, so a state change arriving after finish
        // does not open a second screen.
        if (isDestroyedOrFinishing()) {
            return;
        }
        Logger.debug("PushDispatchActivity", "TYPE="+intent.getIntExtra("type", -1));
        EventBuilder.create("PUSH_MESSAGE").addParam("msgType", intent.getIntExtra("type", -1)).send();
        // An absent type reads as -1 and, like any unlisted value, matches no case, so the
        // activity just finishes. Types 1, 2, 5 and 6 each read their own id extra, while 3 and 4
        // open fixed screens.
        switch (intent.getIntExtra("type", -1)) {
            case 1: openNodeById(intent.getStringExtra("node_id")); break;
            case 5: openGroupById(intent.getStringExtra("group_id")); break;
            case 3: startActivity(new Intent(PushDispatchActivity.this, AddTwoPersonHouseActivity.class)); break;
            case 4: startActivity(new Intent(PushDispatchActivity.this, PublishTimeLineActivity.class)); break;

            case 2: openNodeMsgById(intent.getStringExtra("nodeMsgId")); break;
            case 6: openGroupMsgById(intent.getStringExtra("groupMsgId")); break;
        }
        finish();
    }

    /**
     * If no record matches, the id is only logged and nothing opens.
     */
    private void openNodeMsgById(String nodeMsgId) {
        Logger.debug("PushDispatchActivity", "jumpByNodeMsgId:"+nodeMsgId);
        NodeMsg nodeMsg = NodeMsgDbHelper.getInstance(this).findByNodeMsgId(nodeMsgId);
        Logger.debug("PushDispatchActivity", "NodeMsg:"+nodeMsg);
        if(nodeMsg != null){
            openNodeMsg(nodeMsg);
        }
    }

    private void openGroupMsgById(String groupMsgId) {
        GroupMsg nodeMsg = GroupMsgCache.getInstance(this).findByGroupMsgId(groupMsgId);
        if(nodeMsg != null){
            openGroupMsg(nodeMsg);
        }
    }

    private void openGroupById(String group_id) {
        // The group must exist locally before its timeline is opened.
        if (GroupDbHelper.getInstance(this).findByGroupId(group_id) != null) {
            openGroupTimeline(group_id);
        }
    }

    private void openNodeById(String node_id) {
        Node node = NodeCache.getInstance(this).findByNodeId(node_id);
        if (node != null) {
            openNode(node);
        }
    }

    private void openGroupTimeline(String groupId){
        GroupTimelineActivity.start(this, groupId);
    }

    private void openGroupMsg(GroupMsg msg){
        WMGroupMsg groupMsg = ModelConverter.toWMGroupMsg(this, msg);
        // A converted message with no nodes opens nothing. An effectTime of 0 opens the detail
        // page for the first node, tagged with page type 3 and this message id. Any other value
        // goes to the prompt screen.
        if (groupMsg != null && groupMsg.nodes != null && groupMsg.nodes.size() > 0) {
            if (groupMsg.effectTime == 0) {
                // detail
                NodeBao bao = new NodeBao();
                bao.type = 3;
                bao.msg_id = msg.getGroupMsgId();
                bao.native_node_id = groupMsg.nodes.get(0).native_id;
                bao.effectTime = 0;
                PageType pt = new PageType();
                pt.type = 3;
                pt.data = bao;
                FixDetailActivity.start(PushDispatchActivity.this, pt);
            } else {
                MsgPromptActivity.start(this, groupMsg);
            }
        }
    }

    private void openNodeMsg(NodeMsg msg){
        WMNodeMsg nodeMsg = ModelConverter.toWMNodeMsg(this, msg);
        // Follows the same rule as group messages, except the detail page is tagged with type 1.
        if (nodeMsg != null && nodeMsg.nodes != null && nodeMsg.nodes.size() > 0) {
            if (nodeMsg.effectTime == 0) {
                // detail
                NodeBao bao = new NodeBao();
                bao.type = 1;
                bao.native_node_id = nodeMsg.nodes.get(0).native_id;
                bao.effectTime = 0;
                bao.msg_id = nodeMsg.nodeMsgId;
                PageType pt = new PageType();
                pt.type = 1;
                pt.data = bao;
                FixDetailActivity.start(PushDispatchActivity.this, pt);
            } else {
                MsgPromptActivity.start(this, nodeMsg);
            }
        }
    }

    private void openNode(Node node) {
        // A plain node opens the detail page with type 0 and only its native id, with no message
        // id or effect time.
        if (node != null) {
            NodeBao bao = new NodeBao();
            bao.type = 0;
            bao.native_node_id = node.getNative_id();
            PageType pt = new PageType();
            pt.type = 0;
            pt.data = bao;
            FixDetailActivity.start(PushDispatchActivity.this, pt);
        }
    }

}
