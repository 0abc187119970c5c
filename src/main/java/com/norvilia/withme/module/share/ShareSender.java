/*
 * Sends a share request for a list of nodes to the server and, on success, applies the returned
 * changes to local data. shareNodes first checks connectivity and, when offline, reports the
 * failure through the caller's callback without sending anything. Otherwise it serializes the
 * nodes, folds the ShareTarget list into request params by type, and fires NODE_SHARE with a
 * wrapping callback. That wrapper syncs houses, node messages and group messages from the response
 * data before forwarding success, shows every error message as a toast, and forwards finish and
 * error to the optional caller callback.
 */
package com.norvilia.withme.module.share;

import android.content.Context;

import com.norvilia.withme.R;
import com.norvilia.withme.convert.NodeListConverter;
import com.norvilia.withme.handler.IncrementHandler;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.utils.JsonObjectWrapper;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.PostJsonBuilder;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareSender {

    /**
     * ctx is used even on the offline path, for the error text. target is iterated, so it must be
     * non-null. callback may be null; results are then only applied locally and errors only
     * toasted.
     */
    public static void shareNodes(final Context ctx, ArrayList<WMNode> shareNodes, int liveTime, List<ShareTarget> target, final ToastResponseCallback callback) {
        if (!NetWorkUtil.isNetworkConnected(ctx)) {
            if (callback != null) {
                // Error code 0 marks the local no-network case. onFinish is not called on this
                // path.
                callback.onError(0, ctx.getString(R.string.network_is_not_available));
            }
            return;
        }
        // The application context is what the success callback uses after the request completes,
        // for both the converter and IncrementHandler.
        Context appContext = ctx.getApplicationContext();
        Params params = new Params();
        params.put("node_json", PostJsonBuilder.buildNodesJson(NodeListConverter.convertToNodes(appContext, shareNodes)));

        // Type 0 targets become objects {share_uid: value} in this array. The array is always
        // sent, as "[]" when there are none.
        JSONArray jsonArray = new JSONArray();
        StringBuilder groupList = new StringBuilder();
        for (ShareTarget shareTarget : target) {
            switch (shareTarget.type) {
                // single contact
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("share_uid", shareTarget.value);
                        jsonArray.put(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // groups, joined with ';'
                case 2:
                    // Example: groups "a" then "b" yield "a;b", with no leading separator.
                    if (groupList.length() == 0)
                        groupList.append(shareTarget.value);
                    else
                        groupList.append(";").append(shareTarget.value);
                    break;
                // house
                case 1:
                    // Every type 1 target writes the same house_id key, so the request carries a
                    // single house_id field.
                    params.put("house_id", shareTarget.value);
                    break;
            }
        }


        params.put("user_json", jsonArray.toString());
        // group_list is omitted entirely when no type 2 target was given.
        if (groupList.length() > 0) {
            params.put("group_list", groupList.toString());
        }
        params.put("live_time", liveTime);
        HTTP_REQUEST.NODE_SHARE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject ret) {
                // The sync runs before the caller's onSuccess, so the caller sees local data
                // already updated.
                JsonObjectWrapper data = new JsonObjectWrapper(ret).getData();
                IncrementHandler incrementHandler = new IncrementHandler(appContext);
                incrementHandler.syncHouses(data);
                incrementHandler.syncNodeMsgs(data);
                incrementHandler.syncGroupMsgs(data);
                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(int error, String desc) {
                // Request errors are toasted here before being forwarded, so the caller receives
                // them already shown.
                ToastUtil.showText(desc);
                if (callback != null) {
                    callback.onError(error, desc);
                }
            }
        });
    }


    /**
     * One share destination. type selects how value is used in shareNodes: 0 user id, 1 house id,
     * 2 group id. Any other type is ignored there.
     */
    public static class ShareTarget {
        public int type;
        public String value;

        public ShareTarget(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

}
