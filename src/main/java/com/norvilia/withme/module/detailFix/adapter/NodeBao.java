/*
 * Holds a node's type, ids and effect time. Its sign text covers the two ids and effectTime but
 * leaves type out.
 */
package com.norvilia.withme.module.detailFix.adapter;

public class NodeBao extends BaseBao {

    public int type;
    public String native_node_id;
    public String msg_id;
    public int effectTime;

    @Override
    public String sign() {
        return "NodeBao{" +
                "native_node_id='" + native_node_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", effectTime=" + effectTime +
                '}';
    }
}
