/*
 * Turns imported images into local nodes, each with one linked photo. handleImport reads the image
 * list, an optional time, a group id and a house id from the params, then calls createNode once
 * per image. createNode saves the node in NodeCache, then saves the photo and sets already_import
 * on the ImageInfo. It links the two last, so the node row exists before the link is made.
 */
package com.norvilia.withme.handler;

import android.content.Context;
import android.os.Build;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.db.NodePhotoDbHelper;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.request.RequestParams;
import com.norvilia.withme.request.ResultCallback;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageImportHandler extends BaseHandler {

    public ImageImportHandler(Context ctx) {
        super(ctx);
    }

    public void handleImport(RequestParams params, ResultCallback callback) {
        // Unchecked casts: each key must hold the type shown, or a ClassCastException is thrown.
        List<ImageInfo> images = (List<ImageInfo>) params.get("list");
        String date = (String) params.get("time");
        String groupId = (String) params.get("group_id");
        String houseId = (String) params.get("house_id");
        List<Node> nodes = new ArrayList<>();
        // A null image list skips the loop and delivers an empty list.
        for (int i = 0; images != null && i < images.size(); i++) {
            ImageInfo info = images.get(i);
            Node node = createNode(info, date, groupId, houseId);
            if (node != null)
                nodes.add(node);
        }
        // createNode always returns a new Node, so the null check never drops anything and each
        // image yields one node.
        callback.deliver(1, nodes);

    }

    public Node createNode(ImageInfo info, String date, String groupId, String houseId) {
        Node node = new Node();
        // With no node id, NodeListConverter later resolves this node through its native id.
        node.setNode_id(null);
        node.setPublish_uid(UserStore.getUserId());
        node.setDevice_token(Build.SERIAL);
        // A blank take time is replaced by a fixed default and written back into info. The photo's
        // take_time below therefore also gets the default.
        if(StringUtil.isBlank(info.takeTime)){
            info.takeTime = "1970-01-01 08:00:00";
        }
        // Publish time falls back to the take time, and the timestamp is parsed from whichever
        // string wins.
        if (StringUtil.isBlank(date)) {
            date = info.takeTime;
        }
        node.setPublish_time(date);
        long timestamp = DateUtils.parseDateTimeToMillis(date);
        node.setTimestamp(timestamp);
        node.setContent("");// 由于是从照片导入的，都是暂时没有文字内容
        node.setAddress(info.addr);
        //动态的类型
        node.setPost_type(1);
        // A group id or a house id each sets TYPE_BUILD and from_source 2, and both links are
        // filled when both are given. TYPE_IMPORT is used only when neither is given.
        if (!StringUtil.isBlank(groupId)) {
            node.setFrom_group(groupId);
            node.setNode_type(WMNode.TYPE_BUILD);
            node.setFrom_source(2);
        }
        if (!StringUtil.isBlank(houseId)) {
            node.setFrom_house(houseId);
            node.setNode_type(WMNode.TYPE_BUILD);
            node.setFrom_source(2);
        }
        if(StringUtil.isBlank(groupId) && StringUtil.isBlank(houseId)){
            node.setNode_type(WMNode.TYPE_IMPORT);
        }
        NodeCache.getInstance(getContext()).save(node);

        //增加照片信息
        Photo photo = new Photo();
        photo.setSource_addr(info.path);
        photo.setDevice_token(Build.SERIAL);
        photo.setFormat(info.type);
        photo.setHeight(info.height);
        photo.setWidth(info.width);
        photo.setTake_time(info.takeTime);
        photo.setLon(info.lon);
        photo.setLat(info.lat);
        // A stored photo with the same source path passes on its key, token, addresses and photo
        // id. For a new path those fields start null.
        Photo photoDb = PhotoDbHelper.getInstance(getContext()).findBySourceAddr(info.path);
        if(photoDb == null){
            photo.setKey(null);
            photo.setToken(null);
            photo.setPhoto_addr(null);
            photo.setSmall_addr(null);
        }else{
            photo.setKey(photoDb.getKey());
            photo.setToken(photoDb.getToken());
            photo.setPhoto_addr(photoDb.getPhoto_addr());
            photo.setSmall_addr(photoDb.getSmall_addr());
            photo.setPhoto_id(photoDb.getPhoto_id());
        }
        PhotoDbHelper.getInstance(getContext()).savePhoto(photo);
        //设置标识
        info.already_import = true;
        //修改关联
        NodePhotoDbHelper.getInstance(getContext()).linkPhoto(node, photo);
        return node;
    }
}
