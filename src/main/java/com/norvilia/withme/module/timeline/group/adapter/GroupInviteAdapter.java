/*
 * Builds the flat row list for inviting people into a group: a title row, a row of sharing
 * buttons, then letter headers each followed by their contacts. All rows live in the
 * position-keyed items array that getCount, getItemViewType and getView read. setLetContacts
 * stores the grouped contacts, carries the current selection over to the new objects, and calls
 * notifyDataSetChanged, which rebuilds items before the list redraws. Tapping a contact row asks
 * the ClickRule whether the selection may grow or shrink; if it may, selectedContacts is edited
 * and the list redraws through notifyWithoutImages, which skips both the rebuild and avatar
 * loading. The sharing row either sends invites through GroupShareHelper or fetches a shortened
 * link to copy or share.
 */
package com.norvilia.withme.module.timeline.group.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvilia.dblib.android.Group;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.LetContacts;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.app.base.ListType;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.listener.ClickRule;
import com.norvilia.withme.module.share.callback.ShareResultListener;
import com.norvilia.withme.module.timeline.group.dialog.GroupShareHelper;
import com.norvilia.withme.module.timeline.group.dialog.InviteMessageDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.ui.listview.feature.ShadowFeature.ListFeature;
import com.norvilia.withme.utils.ClipboardHelper;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupInviteAdapter extends BaseAdapter implements ListFeature {

    /**
     * Row model keyed by list position from 0 upward with no gaps. Each ListType holds a type (0
     * header, 1 contact, 2 reload row, 3 sharing row) and its data: a String for headers and a
     * WMContacts for contacts.
     */
    public SparseArray<ListType> items = new SparseArray<>();
    /**
     * Contact groups as given to setLetContacts. Each group has a letter and a contactsList, and
     * the whole list may be null.
     */
    private List<LetContacts> letContacts;
    private LayoutInflater inflater;
    private BaseActivity activity;
    private Group group;
    private Runnable reloadCallback;
    private ClickRule selectionListener;
    /**
     * While true, bindItem leaves avatar images alone. Only notifyWithoutImages sets it, and only
     * for a short window.
     */
    private boolean skipImageLoad = false;
    /**
     * Contacts currently ticked. Rows test them with contains and remove, so they must be the same
     * objects as those in letContacts; updateSelectedContacts keeps them so after each reload.
     */
    private List<WMContacts> selectedContacts = new ArrayList<>();

    public GroupInviteAdapter(BaseActivity activity, Group group) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.group = group;
        // The helper is bound to this group once. Its share URL feeds the link and more buttons,
        // and its share() serves the weixin and QQ buttons.
        inviteHelper = new GroupShareHelper(activity);
        inviteHelper.setGroup(this.group);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void setLetContacts(List<LetContacts> letContacts) {
        this.letContacts = letContacts;
        // The selection is remapped before the rebuild so that rows bound afterwards test contains
        // against the new objects.
        updateSelectedContacts();
        notifyDataSetChanged();
    }

    /**
     * Replaces selectedContacts with the contacts in the new letContacts whose friend uid or
     * mobile matches a previous selection, so ticks survive a reload that creates new objects. For
     * example, a selected contact with uid u1 stays ticked when the new list holds a friend with
     * uid u1. Entries no longer present are dropped, and a null or empty letContacts clears the
     * selection.
     */
    private void updateSelectedContacts() {
        List<WMContacts> newSelectedContacts = new ArrayList<>();
        Set<String> uidOrPhoneSet = new HashSet<>();
        // Uids and mobiles share one set. Blank values are left out so they can never produce a
        // match.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            for (WMContacts contacts : selectedContacts) {
                if (!StringUtil.isBlank(contacts.getFriendUid())) {
                    uidOrPhoneSet.add(contacts.getFriendUid());
                }
                if (!StringUtil.isBlank(contacts.getMobile())) {
                    uidOrPhoneSet.add(contacts.getMobile());
                }
            }
        }
        if (letContacts != null && letContacts.size() > 0) {
            for (LetContacts contacts : letContacts) {
                for (WMContacts friend : contacts.contactsList) {
                    // The uid is checked first; the mobile is only a fallback when the friend has
                    // no uid or the uid does not match.
                    if (!StringUtil.isBlank(friend.getFriendUid()) && uidOrPhoneSet.contains(friend.getFriendUid())) {
                        newSelectedContacts.add(friend);
                    } else if (!StringUtil.isBlank(friend.getMobile()) && uidOrPhoneSet.contains(friend.getMobile())) {
                        newSelectedContacts.add(friend);
                    }
                }
            }
        }
        selectedContacts = newSelectedContacts;
    }

    /**
     * Each full refresh rebuilds items first so that the count and row types match the current
     * contacts.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    /**
     * Redraws rows without rebuilding items and with avatar loading suppressed; used when only the
     * selection changed. The flag is cleared 10 ms later on this thread's Looper, which lets the
     * redraw pass bind with the flag set. new Handler() needs the calling thread to have a Looper.
     */
    public void notifyWithoutImages() {
        skipImageLoad = true;
        super.notifyDataSetChanged();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                skipImageLoad = false;
            }
        }, 10);
    }

    /**
     * Lays out rows in display order. With two groups, A holding two contacts and B holding one,
     * the positions are: 0 title, 1 sharing buttons, 2 header A, 3 and 4 contacts, 5 header B, 6
     * contact, for a count of 7. The first two rows are present even when there are no contacts.
     */
    private void rebuildItems() {
        items.clear();
        int index = 0;
        items.put(index++, new ListType(0, "通过第三方邀请"));
        items.put(index++, new ListType(3, ""));

        if (letContacts != null && letContacts.size() > 0) {
            String letter = "";
            for (LetContacts contacts : letContacts) {
                if (contacts.letter.length() == 1) {
                    items.put(index++, new ListType(0, letter + contacts.letter));
                    letter = "";
                } else {
                    items.put(index++, new ListType(0, contacts.letter));
                }
                for (WMContacts friend : contacts.contactsList) {
                    items.put(index++, new ListType(1, friend));
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * There are four types, 0 to 3, matching the cases in getView. The recycler needs this count
     * to keep views of different layouts apart.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Returns -1 for positions past the end. bindItem relies on this when it looks at the row
     * after the last contact.
     */
    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? items.get(position).type : -1;
    }

    /**
     * Header rows (type 0) are the ones the list feature treats as pinned, and that includes the
     * top title row.
     */
    @Override
    public boolean isPinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_contacts_title, parent, false);
                }
                // Header data is a String put there by rebuildItems.
                String title = (String) items.get(position).data;
                ((TextView) convertView.findViewById(R.id.title_letter)).setText(title);
                break;
            case 1:
                InviteViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_group_invite_view, parent, false);
                    holder = new InviteViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (InviteViewHolder) convertView.getTag();
                }
                bindItem(position, holder);
                break;
            case 2:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_group_invite_empty, parent, false);
                }
                // The reload row only forwards to the callback from setReloadCallback. Nothing
                // happens if no callback is set or after release.
                convertView.findViewById(R.id.reload_contacts).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reloadCallback != null) {
                            reloadCallback.run();
                        }
                    }
                });
                break;
            case 3:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_group_invite_social_view, parent, false);
                }
                convertView.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgent.logEvent("GROUP_INVITE_BY_WEIXIN");
                        // Once the stored flag reports the weixin message as shown, the invite is
                        // sent at once. Otherwise the message dialog appears first and sending
                        // waits for its confirm button. Code 1 is used for this button throughout.
                        if (UserStore.isInviteWeixinShown()) {
                            sendInvite(1);
                        } else {
                            final InviteMessageDialog inviteDialog = new InviteMessageDialog(getActivity());
                            inviteDialog.showInviteMessage(1, group.getGroupName());
                            inviteDialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendInvite(1);
                                }
                            });
                            inviteDialog.show();
                        }
                    }
                });
                convertView.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgent.logEvent("GROUP_INVITE_BY_QQ");
                        // Same flow as the weixin button, using code 2 and the QQ flag.
                        if (UserStore.isInviteQqShown()) {
                            sendInvite(2);
                        } else {
                            final InviteMessageDialog inviteDialog = new InviteMessageDialog(getActivity());
                            inviteDialog.showInviteMessage(2, group.getGroupName());
                            inviteDialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendInvite(2);
                                }
                            });
                            inviteDialog.show();
                        }
                    }
                });
                convertView.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the server to shorten the group's share URL, then copies the short
                        // link. If the request fails or returns no url_short, it copies the long
                        // link instead.
                        EventAgent.logEvent("GROUP_INVITE_BY_LINK");
                        LoadingDialog.showLoading(getActivity(), "", true);
                        Params params = new Params();
                        params.put("source", "");
                        params.put("url_long", inviteHelper.getShareUrl());
                        HTTP_REQUEST.HTTP_CHANGE.execute(params, new EmptyHttpCallback() {
                            @Override
                            public void onResponse(Response response) throws IOException {
                                // The loading dialog is dismissed before parsing so that it closes
                                // whatever the result.
                                onFinish();
                                String url = null;
                                if (response.isSuccessful()) {
                                    String result = response.body().string();
                                    try {
                                        result = result.trim();
                                        // Only a JSON array is accepted, and only the url_short of
                                        // its first element is read. Any other body, or a parse
                                        // error, leaves url null.
                                        if (result.startsWith("[")) {
                                            JSONArray urlArray = new JSONArray(result);
                                            if (urlArray.length() > 0) {
                                                JSONObject urlObject = urlArray.getJSONObject(0);
                                                if (urlObject != null) {
                                                    url = urlObject.optString("url_short");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Falls back to the unshortened share URL, so a link is copied on
                                // every response as well as on failure.
                                if (!StringUtil.isBlank(url)) {
                                    copyLink(url);
                                } else {
                                    copyLink(inviteHelper.getShareUrl());
                                }
                            }

                            @Override
                            public void onFailure(Request request, IOException e) {
                                onFinish();
                                copyLink(inviteHelper.getShareUrl());
                            }

                            @Override
                            public void onFinish() {
                                // Posting to the main looper keeps the dialog work on the UI
                                // thread, whatever thread the HTTP callback runs on.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissLoading();
                                    }
                                });
                            }

                            // Copies the link and confirms it with a toast, posted to the main
                            // thread in the same way as onFinish.
                            private void copyLink(final String url) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClipboardHelper.copyToClipboard(getActivity(), url);
                                        ToastUtil.showText("邀请链接已复制");
                                    }
                                });
                            }
                        });
                    }
                });
                convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same shortening and fallback flow as the link button, but the resulting
                        // link goes to the system share sheet.
                        EventAgent.logEvent("GROUP_INVITE_BY_MORE");
                        LoadingDialog.showLoading(getActivity(), "", true);
                        Params params = new Params();
                        params.put("source", "");
                        params.put("url_long", inviteHelper.getShareUrl());
                        HTTP_REQUEST.HTTP_CHANGE.execute(params, new EmptyHttpCallback() {
                            @Override
                            public void onResponse(Response response) throws IOException {
                                onFinish();
                                String url = null;
                                if (response.isSuccessful()) {
                                    String result = response.body().string();
                                    try {
                                        result = result.trim();
                                        if (result.startsWith("[")) {
                                            JSONArray urlArray = new JSONArray(result);
                                            if (urlArray.length() > 0) {
                                                JSONObject urlObject = urlArray.getJSONObject(0);
                                                if (urlObject != null) {
                                                    url = urlObject.optString("url_short");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!StringUtil.isBlank(url)) {
                                    shareLink(url);
                                } else {
                                    shareLink(inviteHelper.getShareUrl());
                                }
                            }

                            @Override
                            public void onFailure(Request request, IOException e) {
                                onFinish();
                                shareLink(inviteHelper.getShareUrl());
                            }

                            @Override
                            public void onFinish() {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.dismissLoading();
                                    }
                                });
                            }

                            // Copies the link as well, then opens a chooser for ACTION_SEND
                            // carrying the link as plain text. The chooser's title is the
                            // copied-link message.
                            private void shareLink(final String url) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClipboardHelper.copyToClipboard(getActivity(), url);
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, url);
                                        intent.setType("text/plain");
                                        getActivity().startActivity(Intent.createChooser(intent, "邀请链接已复制"));
                                    }
                                });
                            }
                        });
                    }
                });
                break;
        }
        return convertView;
    }

    //分享到
    GroupShareHelper inviteHelper;

    /**
     * Hands the platform code to the helper with a new ShareResultListener. Callers pass 1 from
     * the weixin button and 2 from the QQ button.
     */
    private void sendInvite(int platform) {
        inviteHelper.share(platform, new ShareResultListener());
    }

    /**
     * Caches the child views of a contact row so they are looked up once per inflated view.
     */
    static class InviteViewHolder {
        View rootView;
        CircleTextImageView icon;
        TextView nameText;
        WMImageView selectIcon;
        View underline;

        public InviteViewHolder(View itemView) {
            this.rootView = itemView;
            icon = (CircleTextImageView) itemView.findViewById(R.id.invite_icon);
            nameText = (TextView) itemView.findViewById(R.id.invite_name);
            selectIcon = (WMImageView) itemView.findViewById(R.id.invite_select);
            underline = itemView.findViewById(R.id.invite_underline);
        }
    }

    /**
     * Binds one contact row: the avatar image (or the name drawn as text when there is no photo),
     * the name, the tick state and the divider. The divider is hidden when the next row is a
     * header or there is no next row, so each letter group ends without a line. A click toggles
     * the contact only after the ClickRule approves, passing the count before the change and +1 or
     * -1.
     */
    public void bindItem(final int position, InviteViewHolder holder) {
        final WMContacts contacts = (WMContacts) items.get(position).data;
        if (!StringUtil.isBlank(contacts.getPhoto())) {
            // While skipImageLoad is set, the view keeps the image it already shows, so selection
            // changes do not reload avatars.
            if (!skipImageLoad) {
                ImageLoadManager.getInstance().display(holder.icon, ImageSize.SIZE_SSS, contacts.getPhoto(), R.drawable.ic_default_icon);
            }
        } else {
            holder.icon.setText(contacts.getShowName());
        }
        holder.nameText.setText(contacts.getShowName());
        holder.selectIcon.setSelected(selectedContacts.contains(contacts));

        int listType = getItemViewType(position + 1);
        holder.underline.setVisibility(listType == 0 || listType == -1 ? View.GONE : View.VISIBLE);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedContacts.contains(contacts)) {
                    // With no listener set, the selection cannot change in either direction.
                    if (selectionListener != null && selectionListener.matches(selectedContacts.size(), -1)) {
                        selectedContacts.remove(contacts);
                        notifyWithoutImages();
                    }
                } else {
                    if (selectionListener != null && selectionListener.matches(selectedContacts.size(), +1)) {
                        selectedContacts.add(contacts);
                        notifyWithoutImages();
                    }
                }
            }
        });
    }

    /**
     * Calls matches once with a change of 0 so the new listener sees the current count. The result
     * of that call is ignored.
     */
    public void setSelectionListener(ClickRule selectionListener) {
        this.selectionListener = selectionListener;
        if (this.selectionListener != null) {
            selectionListener.matches(selectedContacts.size(), 0);
        }
    }

    public void setReloadCallback(Runnable reloadCallback) {
        this.reloadCallback = reloadCallback;
    }

    /**
     * Returns the live list, not a copy. It is replaced on each setLetContacts, so callers should
     * not hold it across reloads.
     */
    public List<WMContacts> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * Empties the selection in place and redraws without reloading avatars.
     */
    public void clearSelection() {
        selectedContacts.clear();
        notifyWithoutImages();
    }

    /**
     * Drops the callbacks and the activity. After this, getActivity returns null, so the sharing
     * handlers would receive null.
     */
    public void release() {
        reloadCallback = null;
        selectionListener = null;
        activity = null;
    }
}
