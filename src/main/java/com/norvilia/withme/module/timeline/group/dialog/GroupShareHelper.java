/*
 * Shares a group invitation to WeChat or QQ through the social share helper that
 * ShareManagerHolder supplies. onShareManagerReady must store that helper before setGroup is
 * called, since setGroup hands the group's background image to it. setGroup must also come before
 * getShareUrl and share, which both read the group. The share link joins the invite-code URL, the
 * group id and the current user id.
 */
package com.norvilia.withme.module.timeline.group.dialog;

import com.norvilia.dblib.android.Group;
import com.norvilia.social.listener.ShareListener;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.common.kit.ShareManagerHolder;
import com.norvilia.withme.utils.ToastUtil;

public class GroupShareHelper extends ShareManagerHolder {

    private com.norvilia.social.ShareHelper shareApi;

    private Group group;

    public GroupShareHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onShareManagerReady(com.norvilia.social.ShareHelper ShareHelper) {
        this.shareApi = ShareHelper;
    }

    public void setGroup(Group group) {
        this.group = group;
        shareApi.setImageUrl(group.getGroupBackground());
    }

    public String getShareUrl() {
        // For example, group 42 and user 7 give the invite URL followed by "?group_id=42&uid=7";
        // the values are not URL-encoded here.
        return UrlConfig.getInviteCodeUrl() + "?group_id=" + group.getGroupId() + "&uid=" + UserStore.getUserId();
    }

    public void share(int type, ShareListener listener) {
        // Type 1 sends to WeChat and type 2 to QQ, with the same title and texts; any other type
        // only shows a toast.
        switch (type) {
            case 1:
                shareApi.setTargetUrl("【" + group.getGroupName() + "】邀请你加入");
                shareApi.setTitle("属于我们的独家记忆,快点点进来");
                shareApi.setText(getShareUrl());
                shareApi.shareWithoutMedia(SHARE_MEDIA.WEIXIN, listener);
                break;
            case 2:
                shareApi.setTargetUrl("【" + group.getGroupName() + "】邀请你加入");
                shareApi.setTitle("属于我们的独家记忆,快点点进来");
                shareApi.setText(getShareUrl());
                shareApi.shareWithoutMedia(SHARE_MEDIA.QQ, listener);
                break;
            default:
                ToastUtil.showText("暂不支持");
                break;
        }
    }
}
