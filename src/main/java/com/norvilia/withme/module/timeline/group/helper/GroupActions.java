/*
 * Runs the group server actions (kick, leave, delete, create, join by invite code, update) through
 * one shared request path, and checks from local data whether a group may be dropped. Each public
 * action fills Params with the current user id plus its own fields. It then hands string resource
 * ids to requestWithResIds, which resolves them and calls sendRequest. sendRequest stops early
 * when offline; otherwise it shows a loading dialog and runs the request. On success it parses the
 * body as a UGroup and stores it through IncrementHandler before calling the caller's callback.
 * isDeletable reads only the local database and message cache, never the server.
 */
package com.norvilia.withme.module.timeline.group.helper;

import android.app.Activity;
import android.content.Context;

import com.dalriria.util.ResourceUtils;
import com.norvilia.dblib.android.Group;
import com.norvilia.dblib.android.GroupMember;
import com.norvilia.dblib.android.GroupMsg;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.db.GroupMemberDbHelper;
import com.norvilia.withme.db.GroupMsgCache;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.handler.model.UGroup;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class GroupActions {
    public static final String TAG = GroupActions.class.getSimpleName();

    public static void kickMember(Activity context, String groupId, String kickUid, EmptyHttpCallback callback) {
        final Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("group_id", groupId);
        params.put("kick_uid", kickUid);
        requestWithResIds(context, HTTP_REQUEST.GROUP_KICK, params, R.string.kicking, R.string.kick_fail, callback);
    }

    public static void exitGroup(Activity context, String groupId, EmptyHttpCallback callback) {
        final Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("group_id", groupId);
        // exitGroup and deleteGroup send the same GROUP_REMOVE request with the same fields; only
        // the loading and failure texts differ.
        requestWithResIds(context, HTTP_REQUEST.GROUP_REMOVE, params, R.string.exiting, R.string.exit_fail, callback);
    }

    /**
     * Removes an empty group the user left untouched (GroupHomeFragment, on ACTION_CHECK_EMPTY_GROUP).
     */
    public static void deleteGroup(Activity context, String groupId, EmptyHttpCallback callback) {
        final Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("group_id", groupId);
        requestWithResIds(context, HTTP_REQUEST.GROUP_REMOVE, params, R.string.deleting, R.string.delete_fail, callback);
    }

    public static void createGroup(Activity context, String groupName, String groupBackground, EmptyHttpCallback callback) {
        final Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("group_name", groupName);
        params.put("group_background", groupBackground);
        requestWithResIds(context, HTTP_REQUEST.GROUP_BUILD, params, R.string.creating, R.string.create_group_fail, callback);
    }

    public static void joinByCode(Activity context, String inviteCode, EmptyHttpCallback callback) {
        final Params params = new Params();
        params.put("uid", UserStore.getUserId());
        params.put("invite_code", inviteCode);
        requestWithResIds(context, HTTP_REQUEST.GROUP_JOIN_BY_CODE, params, R.string.joining, R.string.join_group_fail, callback);
    }

    public static void updateGroup(Activity context, Group group, GroupMember groupMember, EmptyHttpCallback callback) {
        // Both group and member must be non-null. Otherwise no request is made and the callback,
        // which must be non-null on this path, gets onError with code 0.
        if (groupMember != null && group != null) {
            final Params params = new Params();
            params.put("uid", UserStore.getUserId());
            params.put("group_id", group.getGroupId());
            params.put("group_name", group.getGroupName());
            params.put("group_background", group.getGroupBackground());
            // comment_show_status is always sent as 1, while the lock, mobile-hide and disturb
            // flags are read from the member record and unboxed to int.
            params.put("comment_show_status", 1);
            params.put("screen_lock_status", groupMember.getScreenLockStatus().intValue());
            params.put("mobile_hide", groupMember.getMobileHideStatus().intValue());
            params.put("disturb_status", groupMember.getDisturbStatus().intValue());
            requestWithResIds(context, HTTP_REQUEST.GROUP_UPDATE, params, R.string.updating, R.string.update_fail, callback);
        } else {
            callback.onError(0, "group is null");
        }
    }


    private static void requestWithResIds(final Activity context, HTTP_REQUEST http_request, Params params, int loadingText, int errorMessage, final EmptyHttpCallback callback) {
        // Resolves both resource ids through the activity before anything else runs, so the texts
        // are fetched even when the request later stops for lack of network.
        sendRequest(context, http_request, params, context.getString(loadingText), context.getString(errorMessage), callback);
    }

    private static void sendRequest(final Activity context, HTTP_REQUEST http_request, Params params, String loadingText, String errorMessage, final EmptyHttpCallback callback) {
        // When offline, the user sees the network-error toast, the callback gets code 1, and no
        // dialog is shown. The callback must be non-null here, since this path does not check it.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ToastUtil.showText(ResourceUtils.getString(R.string.request_net_error));
            callback.onError(1, "request net error");
            return;
        }
        // The loading dialog is dismissed only in onFinish, so it stays open until the request
        // reports that it has finished.
        LoadingDialog.showLoading(context, loadingText, false);
        http_request.execute(params, new EmptyHttpCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onError(int code, String msg) {
                // The failure text resolved from errorMessage is shown as a toast before the error
                // code and message are passed on unchanged.
                ToastUtil.showText(errorMessage);
                if (callback != null) callback.onError(code, msg);
            }

            @Override
            public void onSuccess(JSONObject body) {
                // Every successful response, whatever the action, is parsed as a wrapped UGroup
                // and saved locally before the caller's onSuccess runs. This means local group
                // data already reflects the server when the caller reacts.
                IncrementHandler incrementHandler = new IncrementHandler(context);
                UGroup uGroup = ResponseParser.parseWrappedJson(body.toString(), new TypeToken<UGroup>() {
                });
                incrementHandler.saveGroup(uGroup);

                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

        });
    }

    /**
     * Returns true only when the group exists locally, no other members are listed, no messages
     * are cached for it, and its name still equals the default group name. For example, an empty,
     * silent group that was renamed returns false, and a group missing from the database also
     * returns false.
     */
    public static boolean isDeletable(Context context, String groupId) {
        Group group = GroupDbHelper.getInstance(context).findByGroupId(groupId);
        boolean deletable = false;
        if (group != null) {
            List<GroupMember> members = GroupMemberDbHelper.getInstance(context).listOtherMembers(groupId);
            List<GroupMsg> groupMsgs = GroupMsgCache.getInstance(context).findByGroupId(groupId);
            // Renaming the group counts as the user having touched it. Null or empty member and
            // message lists count as none.
            boolean changedName = !context.getString(R.string.default_group_name).equals(group.getGroupName());
            boolean hasOthers = members != null && members.size() > 0;
            boolean pinged = groupMsgs != null && groupMsgs.size() > 0;
            deletable = !hasOthers && !pinged && !changedName;
        }
        return deletable;
    }


}
