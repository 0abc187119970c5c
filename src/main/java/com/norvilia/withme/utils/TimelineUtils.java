/*
 * Prepares photo and node data for display. appendPhotoPositions gives each photo a key in a map
 * and makes sure the content text carries that photo's tag. The two public grouping methods share
 * groupByDay: it converts each Node through ModelConverter and cuts the list into runs with the
 * same calendar date. Within a run it separates album nodes from the rest, and addDay turns a
 * finished run into at most two TimeLineDay entries.
 */
package com.norvilia.withme.utils;

import android.content.Context;

import com.norvilia.dblib.android.Node;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.TimeLineDay;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.module.publish.view.PhotoKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineUtils {

    /**
     * Puts every photo into photoMap under its position key, giving a new key to a photo that
     * has none, and appends to content the photo tag of each photo whose tag it does not hold
     * yet, so that ContentFormatter finds every photo. Returns the new content.
     */
    public static String appendPhotoPositions(HashMap<String, WMPhoto> photoMap, List<WMPhoto> photos, String content) {
        // A null content starts an empty builder, so the result is never null.
        StringBuilder builder = new StringBuilder(StringUtil.nullToEmpty(content));
        for (int i = 0; photos != null && i < photos.size(); i++) {
            WMPhoto photo = photos.get(i);
            // photoMap goes to the key generator holding every photo put so far, including earlier
            // ones from this loop.
            if (StringUtil.isBlank(photo.position)) {
                photo.position = PhotoKeyGenerator.generateKey(photoMap);
            }
            // A photo whose position is already in the map replaces the earlier entry under that
            // key.
            photoMap.put(photo.position, photo);
            String tag = ContentFormatter.ContentNode.photoTag(photo.position);
            // The whole builder is searched, so a tag already in the content, or one appended for
            // an earlier photo with the same position, is not added again.
            if (builder.indexOf(tag) < 0) {
                builder.append(tag);
            }
        }
        return builder.toString();
    }

    /**
     * Groups nodes, already ordered by time, into days ("yyyy-MM-dd" of the timestamp). Per day
     * the imported single-photo nodes (type 1, inactive, supported, one photo: the ones
     * NodeCache.listModelsOfDay gives the album of that day) make one TYPE_ALBUM entry; the other
     * nodes make one TYPE_NODE entry, placed before it. Both entries carry the same date.
     */
    public static List<TimeLineDay> groupNodesByDay(Context context, List<Node> nodes) {
        return groupByDay(context, nodes, false);
    }

    /**
     * Like groupNodesByDay, leaving out nodes that are not isSupport().
     */
    public static List<TimeLineDay> groupSupportedNodesByDay(Context context, List<Node> nodes) {
        return groupByDay(context, nodes, true);
    }

    private static List<TimeLineDay> groupByDay(Context context, List<Node> nodes, boolean supportedOnly) {
        List<TimeLineDay> days = new ArrayList<>();
        // day stays null until the first kept node, and addDay reads a null day as nothing to
        // flush.
        String day = null;
        List<WMNode> dayNodes = null;
        List<WMNode> albumNodes = null;
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            WMNode node = ModelConverter.toWMNode(context, nodes.get(i));
            // Nodes that fail conversion are skipped in both modes. Unsupported ones are skipped
            // only when supportedOnly is set.
            if (node == null || (supportedOnly && !node.isSupport())) {
                continue;
            }
            // The date comes from the raw Node's timestamp, not from the converted WMNode.
            String date = DateUtils.formatDate(nodes.get(i).getTimestamp(), "yyyy-MM-dd");
            // Only neighbouring dates are compared, so input that is not ordered gives a date a
            // second pair of entries. For example, dates A, A, B, A yield entries for A, B, A.
            if (!date.equals(day)) {
                addDay(days, day, dayNodes, albumNodes);
                day = date;
                dayNodes = new ArrayList<>();
                albumNodes = new ArrayList<>();
            }
            // All four conditions must hold for the album list. An imported node with two photos,
            // or an active one, goes with the regular nodes.
            if (node.type == WMNode.TYPE_IMPORT && node.activeNode == 0 && node.isSupport() && node.getPhotoNum() == 1) {
                albumNodes.add(node);
            } else {
                dayNodes.add(node);
            }
        }
        // The loop never closes its last run, so it is flushed here. With no kept nodes, day is
        // still null and nothing is added.
        addDay(days, day, dayNodes, albumNodes);
        return days;
    }

    private static void addDay(List<TimeLineDay> days, String day, List<WMNode> dayNodes, List<WMNode> albumNodes) {
        if (day == null) {
            return;
        }
        // An empty list adds no entry, so a day of album nodes only has just its TYPE_ALBUM entry.
        if (!dayNodes.isEmpty()) {
            days.add(new TimeLineDay(TimeLineDay.TYPE_NODE, day, dayNodes));
        }
        if (!albumNodes.isEmpty()) {
            days.add(new TimeLineDay(TimeLineDay.TYPE_ALBUM, day, albumNodes));
        }
    }
}
