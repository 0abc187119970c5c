/*
 * Converts WMNode models into database Node entities. A null list returns null, and an empty list
 * returns an empty list.
 */
package com.norvilia.withme.convert;

import android.content.Context;

import com.norvilia.dblib.android.Node;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;

public class NodeListConverter {


    public static ArrayList<Node> convertToNodes(Context ctx, ArrayList<WMNode> nodes) {
        ArrayList<Node> list = null;
        if (nodes == null) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < nodes.size(); i++) {
                // A model with no server node id uses its cached row, looked up by native id. That
                // row is dropped unless it already has a node id, so an unsynced local node is
                // skipped.
                if (StringUtil.isBlank(nodes.get(i).nodeId)) {
                    Node node = NodeCache.getInstance(ctx).findByNativeId(nodes.get(i).native_id);
                    if (node != null && !StringUtil.isBlank(node.getNode_id())) {
                        list.add(node);
                    }
                } else {
                    list.add(nodes.get(i).toNode());
                }
            }
        }
        return list;
    }
}
