/*
 * Holds one static, shared list of Node objects for other code.
 */
package com.norvilia.withme.module.home;

import com.norvilia.dblib.android.Node;

import java.util.List;

public class NodeHolder {

    /**
     * Public and static with no initializer, so it reads null until something assigns it.
     */
    public static List<Node> nodes;

}
