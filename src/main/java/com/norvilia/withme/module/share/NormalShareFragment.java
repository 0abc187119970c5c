/*
 * Runs the normal share screen. It reads a node list and a Receiver from its arguments, fills in
 * missing node ids from NodeCache, and asks the host's NodeSharePresenter to queue the nodes. The
 * user picks a lifetime (0, 3 or 10) and opens ShareReceiverActivity with request code 17 to
 * choose targets, and the returned Receiver redraws the receiver panel. The send button opens a
 * LoadingDialog whose pending action is doShare. doShare either hands a third-party type to the
 * presenter or posts the nodes to contacts and groups through ShareSender. Upload progress arrives
 * from ProgressNotifier, keyed on the host activity, and is drawn on the progress bar.
 */
package com.norvilia.withme.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.Node;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.base.BaseFragment;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.share.dialog.LoadingDialog;
import com.norvilia.withme.module.share.adapter.Receiver;
import com.norvilia.withme.module.upload.ProgressNotifier;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NormalShareFragment extends BaseFragment implements View.OnClickListener {
    private static String TAG = "ShareHomeActivity";

    private TextView sendButton;

    private View shareWhoView;
    private View shareSocialView;
    private View shareFriendView;

    private ProgressBar progressBar;
    private TextView progressText;

    private LinearLayout liveTimeLayout;
    private LoadingDialog progressDialog;

    /**
     * Selected lifetime, passed to both share paths. Only 0, 3 and 10 are ever assigned, matching
     * the cases in updateLiveTimeViews, and 0 is the starting selection.
     */
    private int liveTime = 0;

    /**
     * A missing argument is replaced by an empty Receiver so refreshReceivers and doShare can call
     * its methods. onActivityResult replaces it wholesale with the picker's result.
     */
    private Receiver receiver;
    /**
     * Holds the nodes left after resolveNodes, so it can be shorter than the argument list. This
     * same list is enqueued for upload, re-enqueued on retry and sent by ShareSender.
     */
    private ArrayList<WMNode> nodes;
    /**
     * Borrowed from ShareHomeActivity, not created here. The activity clears its queue in its own
     * onDestroy.
     */
    private NodeSharePresenter shareManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutRes(R.layout.fragment_normal_share_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are the host activity's intent extras, so "nodes" and "receiver" are the
        // keys ShareHomeActivity.start writes.
        ArrayList<WMNode> nodeList = getArguments().getParcelableArrayList("nodes");

        // With no node list the host is closed and all view setup below is skipped, leaving the
        // fields unset.
        if (nodeList == null) {
            ToastUtil.showText("节点为空");
            finishHost();
            return;
        }
        nodes = resolveNodes(nodeList);

        receiver = (Receiver) getArguments().getSerializable("receiver");
        if (receiver == null) receiver = new Receiver();

        sendButton = (TextView) bindClick(R.id.send, this);
        // Send stays disabled until refreshReceivers, called last, finds a non-empty receiver.
        sendButton.setEnabled(false);

        shareWhoView = findViewTyped(R.id.share_who);
        shareSocialView = findViewTyped(R.id.share_to_social);
        shareFriendView = findViewTyped(R.id.share_to_friend);
        liveTimeLayout = (LinearLayout) findViewTyped(R.id.livetime_layout);

        liveTimeLayout.setVisibility(View.VISIBLE);
        bindClickListeners();
        // initUpload has to run after nodes is resolved, because it scans and enqueues that list.
        // The presenter it fetches already exists, since the activity creates it in onCreate
        // before this fragment callback runs.
        initUpload();
        updateLiveTimeViews();
        refreshReceivers();
    }


    /**
     * Keeps every node that already has a nodeId. A node with a blank id is looked up in NodeCache
     * by native_id; if found, it takes the cached node's id and is kept, otherwise it is dropped.
     * For example, three nodes where one is blank and uncached yield a list of two. The WMNode
     * objects are updated in place.
     */
    private ArrayList<WMNode> resolveNodes(ArrayList<WMNode> nodeList) {
        ArrayList<WMNode> resolveNodes = new ArrayList<>();
        for (WMNode node : nodeList) {
            if (StringUtil.isBlank(node.nodeId)) {
                Node node1 = NodeCache.getInstance(getActivity()).findByNativeId(node.native_id);
                if (node1 != null) {
                    node.nodeId = node1.getNode_id();
                    resolveNodes.add(node);
                }
            } else {
                resolveNodes.add(node);
            }
        }
        return resolveNodes;
    }


    /**
     * The three receiver views share one handler, and the lifetime buttons are looked up inside
     * liveTimeLayout rather than the whole view.
     */
    private void bindClickListeners() {
        bindClick(R.id.share_who, this);
        bindClick(R.id.share_to_social, this);
        bindClick(R.id.share_to_friend, this);

        findChildAndBindClick(liveTimeLayout, R.id.live_1wn, this);
        findChildAndBindClick(liveTimeLayout, R.id.live_10s, this);
        findChildAndBindClick(liveTimeLayout, R.id.live_3s, this);
    }


    private void initUpload() {
        progressBar = (ProgressBar) findViewTyped(R.id.progressBar);
        progressText = (TextView) findViewTyped(R.id.progressText);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_blue));
        progressBar.setProgress(0);

        // resolveNodes keeps a blank-id node only after copying the cached id into it. So this is
        // true only when a cached node itself carries a blank id, and the upload panel and
        // progress listener are set up just in that case.
        boolean hasUpload = false;
        for (int i = 0; i < nodes.size(); i++) {
            if (StringUtil.isBlank(nodes.get(i).nodeId)) {
                hasUpload = true;
                break;
            }
        }
        setViewVisible(R.id.upload_layout, hasUpload);
        if (hasUpload) {
            // The listener is keyed on the host's hashCode(), the key NodeSharePresenter reports
            // the upload under. progressDialog.bindUpload below uses the same key.
            ProgressNotifier.getInstance().addListener(getActivity().hashCode(), new ProgressNotifier.ProgressListener() {
                @Override
                public void onProgress(final int cur, final int max) {
                    postSafe(new Runnable() {
                        @Override
                        public void run() {
                            // The multiply comes before the integer divide so the percentage is
                            // not truncated to zero. For example, cur 30 of max 120 gives 3000 /
                            // 120 = 25.
                            progressText.setText("内容正在上传（" + (100 * cur / max) + "%)");
                            progressBar.setMax(max);
                            progressBar.setProgress(cur);
                        }
                    });
                }


                @Override
                public void onStatus(int status) {
                    postSafe(new Runnable() {
                        @Override
                        public void run() {

                            // Status 200 fills the bar as done. Any other status turns the bar red
                            // and puts cancel and retry buttons on the dialog.
                            if (status == 200) {
                                progressText.setText("信息上传完成，等待发送对方");
                                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_blue));
                                progressBar.setProgress(progressBar.getMax());

                            } else {
                                progressText.setText(getString(R.string.request_net_error));
                                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_red));
                                // A failure before any progress would leave the red bar empty, so
                                // the bar is filled to make the red state visible.
                                if (progressBar.getProgress() == 0) {
                                    progressBar.setProgress(progressBar.getMax());
                                }
                                progressDialog.setCancelButton(R.string.cancel_share, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressDialog.dismiss();
                                    }
                                }).setConfirmButton(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_blue));
                                        // Retry switches the bar back to blue and re-queues the
                                        // whole resolved node list with the presenter.
                                        shareManager.enqueueNodes(nodes);
                                    }
                                });
                            }

                        }
                    });
                }
            });
        }

        progressDialog = new LoadingDialog(getActivity());
        // doShare has no other caller. When this pending action runs is up to LoadingDialog, after
        // the send button marks the dialog ready and shows it.
        progressDialog.setPendingAction(new Runnable() {
            @Override
            public void run() {
                doShare();
            }
        });
        progressDialog.setKnownButton(getString(R.string.iknown), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
        progressDialog.bindUpload(getActivity().hashCode());
        shareManager = ((ShareHomeActivity) getActivity()).getShareManager();
        // Queuing starts as soon as the fragment is set up, before any receiver is chosen.
        shareManager.enqueueNodes(nodes);
    }


    /**
     * Marks exactly one lifetime button as selected and sets the explanation text with a fixed
     * character range tinted app_blue: [22,24) for 0, [6,12) for 3 and [6,13) for 10. The ranges
     * are offsets into the string resources, so editing those strings may need new offsets, and
     * setSpan throws if a range runs past the string's end. A liveTime outside these cases leaves
     * the views unchanged.
     */
    private void updateLiveTimeViews() {
        TextView textView = (TextView) findViewTyped(R.id.live_explain);
        switch (liveTime) {
            case 0:
                liveTimeLayout.findViewById(R.id.live_1wn).setSelected(true);
                liveTimeLayout.findViewById(R.id.live_10s).setSelected(false);
                liveTimeLayout.findViewById(R.id.live_3s).setSelected(false);
                SpannableString forever = new SpannableString(ResourceUtils.getString(R.string.share_exp_forever));
                forever.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 22, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(forever);
                break;

            case 3:
                liveTimeLayout.findViewById(R.id.live_1wn).setSelected(false);
                liveTimeLayout.findViewById(R.id.live_10s).setSelected(false);
                liveTimeLayout.findViewById(R.id.live_3s).setSelected(true);
                SpannableString t3s = new SpannableString(ResourceUtils.getString(R.string.share_exp_t3s));
                t3s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(t3s);
                break;

            case 10:
                liveTimeLayout.findViewById(R.id.live_1wn).setSelected(false);
                liveTimeLayout.findViewById(R.id.live_10s).setSelected(true);
                liveTimeLayout.findViewById(R.id.live_3s).setSelected(false);
                SpannableString t10s = new SpannableString(ResourceUtils.getString(R.string.share_exp_t10s));
                t10s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue)), 6, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(t10s);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // A tap while the dialog is already showing does nothing.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.setSendReady(true);
                    progressDialog.show();
                }
                break;

            case R.id.share_who:
            case R.id.share_to_social:
            case R.id.share_to_friend:
                // All three views open the picker with request code 17, which onActivityResult
                // matches, and false selects multi-select mode there. Starting from the fragment
                // routes the result back to this fragment.
                ShareReceiverActivity.start(this, 17, receiver, false);
                break;

            case R.id.live_1wn:
                // Each lifetime button redraws only when the choice actually changes.
                if (liveTime != 0) {
                    liveTime = 0;
                    updateLiveTimeViews();
                }
                break;

            case R.id.live_10s:
                if (liveTime != 10) {
                    liveTime = 10;
                    updateLiveTimeViews();
                }
                break;

            case R.id.live_3s:
                if (liveTime != 3) {
                    liveTime = 3;
                    updateLiveTimeViews();
                }
                break;
        }
    }



    private void doShare() {
        // Without any target only a toast is shown, and the dialog is left as it is.
        if (receiver == null || receiver.isEmpty()) {
            ToastUtil.showText("请选择分享对象");
            return;
        }

        // A positive third-party type shares through the presenter's platform share. Any other
        // value takes the contact and group path below.
        if (receiver.getThirdType() > 0) {
            shareManager.shareToPlatform(receiver.getThirdType(),liveTime, new ShareListener() {
                // Inside the nested click listener below, this would mean that click listener, so
                // the retry reaches the share listener through this helper.
                ShareListener getListener(){
                    return this;
                }

                @Override
                public void onResult(SHARE_MEDIA platform,Object obj, int status) {
                   // Status 200 moves the dialog to state 2 and swaps in retry and finish buttons.
                   // Retry repeats the share without media using this same listener, so its result
                   // lands back here.
                   if (status == 200) {
                       progressDialog.setState(2);
                       progressDialog.setCancelButton(R.string.retry_once, new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               shareManager.getShareManager().shareWithoutMedia(platform, getListener());
                           }
                       }).setConfirmButton(R.string.finish, new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               // Sends the ACTION_HOME_PARTY_NOTIFY broadcast before closing the
                               // host, the same two steps the contact and group success path
                               // takes.
                               sendBroadcastSafe(new Intent("ACTION_HOME_PARTY_NOTIFY"));
                               finishHost();
                           }
                       });
                   } else {
                       progressDialog.dismiss();
                       // A String result is shown as the message. Anything else, null included,
                       // falls back to the cancel-share text.
                       if (obj != null && obj instanceof String) {
                           ToastUtil.showText((String) obj);
                       } else {
                           ToastUtil.showRes(R.string.cancel_share);
                       }
                   }
                }
            });
        } else {

            // target type 0: contact, 2: group
            List<ShareSender.ShareTarget> targets =  new ArrayList<>();
            // Contacts become type-0 targets keyed by friend uid, then groups become type-2
            // targets keyed by group id. For example, two friends and one group give three targets
            // in that order.
            if (receiver.getContacts() != null) {
                for (WMContacts contacts : receiver.getContactsList())
                targets.add(new ShareSender.ShareTarget(0,contacts.getFriendUid()));
            }
            if (receiver.getGroup() != null) {
                for (Group group : receiver.getGroupList())
                targets.add(new ShareSender.ShareTarget(2,group.getGroupId()));
            }
            ShareSender.shareNodes(getActivity(), nodes, liveTime, targets, new ToastResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    progressDialog.setState(2);
                    // The host closes 1000 ms after the dialog switches to state 2.
                    postDelayedIfAlive(new Runnable() {
                        @Override
                        public void run() {
                            sendBroadcastSafe(new Intent("ACTION_HOME_PARTY_NOTIFY"));
                            finishHost();
                        }
                    },1000);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(int errorCode, String message) {
                    // Errors only dismiss the dialog. The receiver, lifetime and enabled send
                    // button stay, so the user can send again.
                    if (progressDialog != null) progressDialog.dismiss();
                }
            });
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the picker started with request 17 replaces the receiver.
        // Closing the picker without a result keeps the previous one.
        if (resultCode == Activity.RESULT_OK && requestCode == 17) {
            receiver = (Receiver) data.getSerializableExtra("receiver");
            refreshReceivers();
        }
    }


    /**
     * Shows exactly one of three panels: the prompt when the receiver is empty, the platform card
     * when a third-party type is set, or the avatar strip otherwise. Send is enabled only for a
     * non-empty receiver.
     */
    public void refreshReceivers() {
        boolean send = false;
        if (receiver.isEmpty()) {
            shareFriendView.setVisibility(View.GONE);
            shareSocialView.setVisibility(View.GONE);
            shareWhoView.setVisibility(View.VISIBLE);

        } else if (receiver.getThirdType() > 0) {
            shareWhoView.setVisibility(View.GONE);
            shareFriendView.setVisibility(View.GONE);
            shareSocialView.setVisibility(View.VISIBLE);

            WMImageView wmImageView = (WMImageView) shareSocialView.findViewById(R.id.social_icon);
            TextView nameText = (TextView) shareSocialView.findViewById(R.id.social_name);
            // Types 1 to 4 set the platform icon and label. Any other positive value leaves
            // whatever the card showed before.
            switch (receiver.getThirdType()) {
                case 1:
                    wmImageView.setImageResource(R.drawable.share_weixin);
                    nameText.setText(ResourceUtils.getString(R.string.share_receiver_weixin));
                    break;
                case 2:
                    wmImageView.setImageResource(R.drawable.share_weixin_circle);
                    nameText.setText(ResourceUtils.getString(R.string.share_receiver_weixin_circle));
                    break;
                case 3:
                    wmImageView.setImageResource(R.drawable.share_sina);
                    nameText.setText(ResourceUtils.getString(R.string.share_receiver_weibo));
                    break;
                case 4:
                    wmImageView.setImageResource(R.drawable.share_qq);
                    nameText.setText(ResourceUtils.getString(R.string.share_receiver_qq));
                    break;
            }


            shareSocialView.findViewById(R.id.share_social_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getActivity());
                    dialog.setContent(ResourceUtils.getString(R.string.share_home)).setCancelButton(getString(R.string.cancel), null).setSureButton(getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming empties the receiver in place and redraws, which brings
                            // back the prompt and disables send.
                            receiver.clear();
                            refreshReceivers();
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

        } else {
            shareWhoView.setVisibility(View.GONE);
            shareSocialView.setVisibility(View.GONE);
            shareFriendView.setVisibility(View.VISIBLE);

            // Six slots: the first five show receivers, groups before contacts, and the last is
            // reserved for the more icon.
            int[] ids = {R.id.receiver1, R.id.receiver2, R.id.receiver3, R.id.receiver4, R.id.receiver5, R.id.receiver6};

            List<Group> groupList = receiver.getGroupList();
            List<WMContacts> contactsList = receiver.getContactsList();
            int gsize = groupList == null ? 0 : groupList.size();
            int csize = contactsList == null ? 0 : contactsList.size();

            int index = 0;
            // Both loops stop at ids.length - 1, so at most five avatars are drawn. With 2 groups
            // and 5 contacts, slots 0-1 get the groups, slots 2-4 get the first three contacts,
            // and the total of 7 turns slot 5 into the more icon. The casts mean whichever view
            // type lands in a slot must match that slot's view.
            for (; index < ids.length - 1 && index < gsize; index++) {
                WMImageView imageView = (WMImageView) shareFriendView.findViewById(ids[index]);
                ImageLoadManager.getInstance().display(imageView, ImageSize.SIZE_SSS, groupList.get(index).getGroupBackground());
                imageView.setVisibility(View.VISIBLE);
            }
            for (; index < ids.length - 1 && index < gsize + csize; index++) {
                CircleTextImageView imageView = (CircleTextImageView) shareFriendView.findViewById(ids[index]);
                // index - gsize maps the shared slot index back into the contact list; with 2
                // groups, slot 2 shows contact 0.
                WMContacts contacts = contactsList.get(index - gsize);

                // A contact without a photo shows its display name as text in the circle instead.
                if (!StringUtil.isBlank(contacts.getPhoto())) {
                    ImageLoadManager.getInstance().display(imageView, ImageSize.SIZE_SSS, contacts.getPhoto());
                } else {
                    imageView.setText(contacts.getShowName());
                }
                imageView.setVisibility(View.VISIBLE);
            }

            // Six or more receivers put the more icon in slot 5, and index jumps to the end so the
            // hide loop below hides nothing. With exactly six receivers, five avatars appear
            // alongside the icon.
            if (gsize + csize >= ids.length) {
                ImageView more = (ImageView) shareFriendView.findViewById(ids[ids.length - 1]);
                more.setImageResource(R.drawable.ic_avatar_more);
                more.setVisibility(View.VISIBLE);
                index = ids.length;
            }

            // Hides the slots past the drawn ones, which also clears avatars left from a larger
            // earlier selection. For example, 1 group and 2 contacts leave index at 3, so slots 3
            // to 5 are hidden.
            for (int i = index; i < ids.length; i++) {
                shareFriendView.findViewById(ids[i]).setVisibility(View.GONE);
            }

            TextView sumText = (TextView) shareFriendView.findViewById(R.id.receiver_sum);
            // The sum counts every receiver, including those without a drawn slot.
            sumText.setText(String.format(ResourceUtils.getString(R.string.share_sum_receiver), csize + gsize));
        }

        if (!receiver.isEmpty()) send = true;
        sendButton.setEnabled(send);
    }
}
