/*
 * Opens FixDetailActivity for the NodeBao it was built with, wrapping it in a PageType that
 * carries its type and the object itself; clicks do nothing when no NodeBao was given.
 */
package com.norvilia.withme.module.timeline.adapter.listener;

import android.content.Context;
import android.view.View;

import com.norvilia.withme.module.app.base.PageType;
import com.norvilia.withme.module.detailFix.FixDetailActivity;
import com.norvilia.withme.module.detailFix.adapter.NodeBao;

public class NodeClickListener implements View.OnClickListener {
    private NodeBao nodeBao;
    private Context context;

    public NodeClickListener(Context context, NodeBao nodeBao) {
        this.nodeBao = nodeBao;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (nodeBao != null) {
            // Zeroes effectTime on the shared object itself before it is handed to the detail
            // page.
            nodeBao.effectTime = 0;
            PageType type = new PageType();
            type.type = nodeBao.type;
            type.data = nodeBao;
            FixDetailActivity.start(context, type);
        }
    }
}
