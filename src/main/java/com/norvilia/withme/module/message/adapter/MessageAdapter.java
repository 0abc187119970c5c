/*
 * Keeps its own list of WMMessage for the message list view and renders one row per message.
 * setMessages replaces the list, appendMessages extends it, and deleteMessage removes by id; each
 * ends in refresh. refresh redraws the list and, when no message is left, shows the empty state on
 * the optional status view. findMessagesByNodeId finds the messages about one node, which callers
 * can then drop with removeMessage.
 */
package com.norvilia.withme.module.message.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.message.model.CommentMessageContent;
import com.norvilia.withme.module.message.model.ShareMessageContent;
import com.norvilia.withme.module.message.model.WMMessage;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ViewStateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message center: sender avatar, sender name with the message description, the text and
 * the send time.
 */
public class MessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The lists passed in are copied into this one and are not kept.
     */
    private List<WMMessage> messages = new ArrayList<>();
    private View statusView;

    public MessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMessages(List<WMMessage> list) {
        // A null list simply clears the messages.
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        refresh();
    }

    public void appendMessages(List<WMMessage> list) {
        if (list != null) {
            messages.addAll(list);
        }
        refresh();
    }

    public void setStatusView(View statusView) {
        this.statusView = statusView;
    }

    /**
     * The messages whose comment or shared nodes name the node, keyed 0, 1, 2 ... in list order.
     */
    public SparseArray<WMMessage> findMessagesByNodeId(String nodeId) {
        // Example: with A (a comment on n1), B (a share of n2 and n1) and C (a comment on n3),
        // searching n1 gives {0: A, 1: B}. A null id gives an empty result.
        SparseArray<WMMessage> found = new SparseArray<>();
        if (nodeId == null) {
            return found;
        }
        for (WMMessage message : messages) {
            boolean match = false;
            if (message.getContent() instanceof CommentMessageContent) {
                match = nodeId.equals(((CommentMessageContent) message.getContent()).nodeId);
            } else if (message.getContent() instanceof ShareMessageContent) {
                // Every node is checked, and one match is enough.
                for (ShareMessageContent.MessageNode node : ((ShareMessageContent) message.getContent()).nodes) {
                    if (nodeId.equals(node.nodeId)) {
                        match = true;
                    }
                }
            }
            if (match) {
                // Using found.size() as the key numbers the matches without gaps.
                found.put(found.size(), message);
            }
        }
        return found;
    }

    public void removeMessage(WMMessage message) {
        // Does not call refresh; the caller refreshes after its removals.
        messages.remove(message);
    }

    public void deleteMessage(String msgId) {
        // Walks backwards, so removing at i does not skip the next entry, and every message with
        // that id goes. A null id removes nothing, but the list is still refreshed.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (msgId != null && msgId.equals(messages.get(i).getMsgId())) {
                messages.remove(i);
            }
        }
        refresh();
    }

    public void refresh() {
        notifyDataSetChanged();
        // This only turns the empty state on. A non-empty list leaves the status view as it is.
        if (messages.isEmpty() && statusView != null) {
            ViewStateUtils.showEmptyState(statusView);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place, not the message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and every field is set again below so no old value stays.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_view, parent, false);
        }
        WMMessage message = messages.get(position);
        // Sender name and description are joined without a separator, and a null part becomes
        // empty.
        ImageLoadManager.getInstance().display((ImageView) convertView.findViewById(R.id.msg_avatar), ImageSize.SIZE_SSS, message.getSenderPhoto(), R.drawable.ic_default_icon);
        ((TextView) convertView.findViewById(R.id.msg_title)).setText(StringUtil.nullToEmpty(message.getSenderName()) + StringUtil.nullToEmpty(message.getDescription()));
        ((TextView) convertView.findViewById(R.id.msg_content)).setText(StringUtil.nullToEmpty(message.getStrContent()));
        ((TextView) convertView.findViewById(R.id.msg_time)).setText(StringUtil.nullToEmpty(message.getSendTime()));
        return convertView;
    }
}
