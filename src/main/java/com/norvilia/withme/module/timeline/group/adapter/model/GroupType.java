/*
 * Holds the summary of one group chat and can move it through a Parcel. The summary covers the
 * name, background, message counts, preview fields, status and the chat's GroupMsg list. update
 * refreshes these fields from the stored Group found by groupId, using
 * ModelConverter.fillGroupType. getActionCount works out from groupMsgs how many distinct days
 * carry qualifying messages sent by the current user, or by others.
 */
package com.norvilia.withme.module.timeline.group.adapter.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 组聊记录的数据
 *
 */
public class GroupType extends GsonBean implements Parcelable {

    public String groupId;

    /**
     * 组聊的背景
     */
    public String groupBackground;

    /**
     * 组聊的名称
     */
    public String groupName;

    /**
     * 我发消息(提议)的次数
     */
    public int meCaseCount;

    /**
     * 对方发消息(提议)的次数
     */
    public int youCaseCount;

    /**
     * 未读的提议数量
     */
    public int unReadCount;

    /**
     * 包含了node的消息次数
     */
    public int nodeMsgCount;

    public String avatarPrev;

    public String contentPrev;

    public String avatarNickPrev;

    public Integer status;

    public List<GroupMsg> groupMsgs;

    /**
     * 更新消息
     *
     * @param context 上下文
     */
    public void update(Context context) {
        // If no stored group matches groupId, the object is left unchanged.
        Group group = GroupDbHelper.getInstance(context).findByGroupId(groupId);
        if (group != null)
            ModelConverter.fillGroupType(context, group, this);
    }

    @Override
    public String toString() {
        return "GroupType{" +
                "contentPrev=" + contentPrev +
                ", groupId='" + groupId + '\'' +
                ", groupBackground='" + groupBackground + '\'' +
                ", groupName='" + groupName + '\'' +
                ", meCaseCount=" + meCaseCount +
                ", youCaseCount=" + youCaseCount +
                ", unReadCount=" + unReadCount +
                ", nodeMsgCount=" + nodeMsgCount +
                ", status=" + status +
                ", groupMsgs=" + groupMsgs +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three preview fields are written last, after groupMsgs, rather than in declaration
        // order. The Parcel constructor must read in this same sequence, or every later field
        // shifts.
        dest.writeString(this.groupId);
        dest.writeString(this.groupBackground);
        dest.writeString(this.groupName);
        dest.writeInt(this.meCaseCount);
        dest.writeInt(this.youCaseCount);
        dest.writeInt(this.unReadCount);
        dest.writeInt(this.nodeMsgCount);
        // writeValue keeps a null status, and readValue restores it as null.
        dest.writeValue(this.status);
        dest.writeList(this.groupMsgs);
        dest.writeString(this.contentPrev);
        dest.writeString(this.avatarPrev);
        dest.writeString(this.avatarNickPrev);
    }

    public GroupType() {
    }

    protected GroupType(Parcel in) {
        this.groupId = in.readString();
        this.groupBackground = in.readString();
        this.groupName = in.readString();
        this.meCaseCount = in.readInt();
        this.youCaseCount = in.readInt();
        this.unReadCount = in.readInt();
        this.nodeMsgCount = in.readInt();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        // A new list is created as the target for readList, so groupMsgs is not null after
        // unparcelling.
        this.groupMsgs = new ArrayList<>();
        in.readList(this.groupMsgs, GroupMsg.class.getClassLoader());
        this.contentPrev = in.readString();
        this.avatarPrev = in.readString();
        this.avatarNickPrev = in.readString();
    }

    public static final Creator<GroupType> CREATOR = new Creator<GroupType>() {
        @Override
        public GroupType createFromParcel(Parcel source) {
            return new GroupType(source);
        }

        @Override
        public GroupType[] newArray(int size) {
            return new GroupType[size];
        }
    };

    /**
     * Counts distinct calendar days, not messages. When me is true, only messages whose sender
     * equals UserStore's user id count; when it is false, only messages from others count. Of
     * those, a message counts only if its node timestamp is positive and its effect time is zero,
     * and each is reduced to a yyyyMMdd day key. Example: three such own messages, two on one day
     * and one on another, give 2. Returns 0 when groupMsgs is null or when nothing matches.
     */
    public int getActionCount(boolean me) {
        if (this.groupMsgs == null)
            return 0;
        List<GroupMsg> msgs = new ArrayList<>();
        for (int i = 0; i < this.groupMsgs.size(); i++) {
            if (me && UserStore.getUserId().equals(this.groupMsgs.get(i).getSenderUid())) {
                msgs.add(this.groupMsgs.get(i));
            } else if (!me && !UserStore.getUserId().equals(this.groupMsgs.get(i).getSenderUid())) {
                msgs.add(this.groupMsgs.get(i));
            }
        }
        if (msgs.size() > 0) {
            final Set<String> calendars = new HashSet<>();
            for (GroupMsg msg : msgs) {
                if (msg.getNodeTimestamp() > 0
                        && msg.getEffectTime() == 0) {
                    final String d = DateUtils.formatDate(msg.getNodeTimestamp(), "yyyyMMdd");
                    if (!calendars.contains(d)) {
                        calendars.add(d);
                    }
                }
            }
            return calendars.size();
        }
        return 0;
    }
}
