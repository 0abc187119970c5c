/*
 * Serialises nodes, photos, tags and contacts into JSON array strings. buildNodeJson and
 * buildWmNodeJson each produce a one-element array describing a node and its node_photo entries,
 * from the Node/Photo and WMNode/WMPhoto models respectively. convertPhotos, through isValidPhoto,
 * filters WMPhoto items and converts them into Photo objects of the kind buildNodeJson takes. The
 * other builders emit arrays of small id objects. Every builder catches exceptions and returns
 * whatever array was built by then, so a failure part-way gives a shorter or empty array instead
 * of an exception.
 */
package com.norvilia.withme.utils;

import android.os.Build;

import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostJsonBuilder {

    public static String buildNodeJson(Node node, List<Photo> photos) {
        JSONArray result = new JSONArray();
        try {
            JSONObject o = new JSONObject();
            // The address is taken from the stored user, not from the node.
            o.put("addr", UserStore.getAddress());
            o.put("content", node.getContent());
            o.put("lat", node.getLat());
            o.put("lng", node.getLon());
            o.put("post_date", node.getPublish_time());
            o.put("image_text_flag", 1);
            o.put("active_node", node.getActiveNode());

            // A null or empty list leaves node_photo out entirely.
            if (photos != null && photos.size() > 0) {
                JSONArray ps = new JSONArray();
                for (Photo photo : photos) {
                    String key = photo.getKey();
                    JSONObject po = new JSONObject();
                    // Type 3 entries get neither photo_id nor addr.
                    if (photo.getType().intValue() != 3) {
                        // A blank key with an all-digit id sends photo_id; otherwise addr is sent,
                        // with the key preferred. Examples: key "" and id "123" give photo_id
                        // "123"; key "" and id "a/b.jpg" give addr "a/b.jpg"; key "k1" gives addr
                        // "k1".
                        if (StringUtil.isBlank(key) && StringUtil.isAllDigits(photo.getPhoto_id())) {
                            po.put("photo_id", photo.getPhoto_id());
                        } else {
                            po.put("addr", StringUtil.isBlank(key) ? photo.getPhoto_id() : key);
                        }
                    }
                    po.put("position", photo.getPosition());
                    po.put("camera_date", photo.getTake_time());
                    po.put("format", photo.getFormat());
                    po.put("height", photo.getHeight());
                    po.put("weight", photo.getWidth());
                    po.put("source_addr", Params.parseStringValue(photo.getSource_addr()));
                    // Types 2 and 3 also carry attach_size, type and video_addr, where video_addr
                    // is the URL when one is set and the video key otherwise.
                    if (photo.getType().intValue() == 2 || photo.getType().intValue() == 3) {
                        po.put("attach_size", photo.getAttach_size());
                        po.put("type", photo.getType());
                        if (!StringUtil.isBlank(photo.getVideoUrl())) {
                            po.put("video_addr", photo.getVideoUrl());
                        } else {
                            po.put("video_addr", photo.getVideoKey());
                        }
                    }
                    ps.put(po);
                }
                o.put("node_photo", ps);
            }
            result.put(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Returns null for a null list, not an empty one; items that fail isValidPhoto are dropped.
     */
    public static List<Photo> convertPhotos(List<WMPhoto> photos) {
        List<Photo> photoList = null;
        if (photos != null) {
            photoList = new ArrayList<>();
            for (WMPhoto p : photos) {
                if (isValidPhoto(p)) {
                    photoList.add(p.toPhoto());
                }
            }
        }
        return photoList;
    }

    /**
     * Type 3 needs a video key. Type 2 needs both a video key and a photo id. Any other type needs
     * a photo id or a key.
     */
    private static boolean isValidPhoto(WMPhoto photo) {
        if (photo == null) return false;
        if (photo.getType().intValue() == 3) {
            return !StringUtil.isBlank(photo.videoKey);
        } else if (photo.getType().intValue() == 2) {
            return !(StringUtil.isBlank(photo.videoKey) || StringUtil.isBlank(photo.photoId));
        } else {
            return !(StringUtil.isBlank(photo.photoId) && StringUtil.isBlank(photo.key));
        }
    }

    /**
     * A null list throws inside the try block and gives "[]".
     */
    public static String buildTagsJson(List<String> nodeTags) {
        JSONArray result = new JSONArray();
        try {
            for (String tagId : nodeTags) {
                JSONObject o = new JSONObject();
                o.put("tag_id", tagId);
                result.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Delegates to buildNodesJson with a one-element list, so the output has the same shape as the
     * list form.
     */
    public static String buildSingleNodeJson(Node node) {
        List<Node> nodes = new ArrayList<>();
        nodes.add(node);
        return buildNodesJson(nodes);
    }

    public static String buildNodesJson(List<Node> nodes) {
        JSONArray result = new JSONArray();
        try {
            // The null check in the loop condition makes a null list give "[]".
            for (int i = 0; nodes != null && i < nodes.size(); i ++) {
                Node node = nodes.get(i);
                JSONObject o = new JSONObject();
                o.put("node_id", node.getNode_id());
                // sharer_uid is the publisher only when another user published the node; a blank
                // publisher or the current user gives "-1".
                if (!StringUtil.isBlank(node.getPublish_uid()) &&
                        !UserStore.getUserId().equals(node.getPublish_uid())) {
                    o.put("sharer_uid", node.getPublish_uid());
                } else {
                    o.put("sharer_uid", "-1");
                }
                result.put(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * A null node returns null here, not "[]" as the list builders do.
     */
    public static String buildWmNodeJson(WMNode node) {
        if (node == null) return null;
        JSONArray result = new JSONArray();
        try {
            JSONObject o = new JSONObject();
            o.put("node_id", node.nodeId);
            o.put("addr", node.address);
            o.put("post_date", node.getDate());
            o.put("last_modified", node.timestamp);
            o.put("device_token", Build.SERIAL);
            o.put("lat", node.lat);
            o.put("lng", node.lon);
            o.put("device_token", Build.SERIAL);
            o.put("content", node.getContent());
            o.put("image_text_flag", 1);
            o.put("active_node", node.activeNode);
            if (node.getPhotoNum() > 0) {
                JSONArray ps = new JSONArray();
                for (WMPhoto p : node.photos) {
                    JSONObject po = new JSONObject();
                    po.put("camera_date", p.cameraDate);
                    po.put("format", p.format);
                    po.put("height", p.height);
                    po.put("weight", p.weight);
                    po.put("source_addr", Params.parseStringValue(p.sourceAddr));
                    po.put("position", p.position);
                    String key = p.key;
                    // Entries with neither a key nor an id are skipped, even though their other
                    // fields were already filled in. Unlike buildNodeJson, type 3 entries here
                    // also get photo_id or addr.
                    if (StringUtil.isBlank(key) && StringUtil.isBlank(p.photoId)) continue;
                    if (StringUtil.isBlank(key) && StringUtil.isAllDigits(p.photoId)) {
                        po.put("photo_id", p.photoId);
                    } else {
                        po.put("addr", StringUtil.isBlank(key) ? p.photoId : key);
                    }
                    if (p.type == 2 || p.getType().intValue() == 3) {
                        po.put("type", p.type);
                        po.put("attach_size", p.attach_size);
                        if (!StringUtil.isBlank(p.videoUrl)) {
                            po.put("video_addr", p.videoUrl);
                        } else {
                            po.put("video_addr", p.videoKey);
                        }
                    }
                    ps.put(po);
                }
                o.put("node_photo", ps);
            }
            result.put(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String buildContactsJson(List<WMContacts> contacts) {
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; contacts != null && i < contacts.size(); i ++) {
                WMContacts contact = contacts.get(i);
                // A contact is kept when it has a uid or a mobile number; org.json drops a key
                // whose value is null, so a null field is left out of that entry.
                if (!StringUtil.isBlank(contact.getFriendUid()) || !StringUtil.isBlank(contact.getMobile())) {
                    JSONObject o = new JSONObject();
                    o.put("friend_uid", contact.getFriendUid());
                    o.put("friend_mobile", contact.getMobile());
                    result.put(o);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
