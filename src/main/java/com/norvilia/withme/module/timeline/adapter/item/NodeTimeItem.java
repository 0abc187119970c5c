package com.norvilia.withme.module.timeline.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.utils.StringUtil;

/**
 * 节点消息
 */
public class NodeTimeItem extends TimeItem {

    private TextView contentText;

    public NodeTimeItem(Context context) {
        this(context, null);
    }

    public NodeTimeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View contentView = LayoutInflater.from(context).inflate(R.layout.item2_time_line_node_content, this, false);
        addContentView(contentView);
        contentText = (TextView) contentView.findViewById(R.id.node_content);
    }


    public void setContentText(String text) {
        if (!StringUtil.isBlank(text)) {
            contentText.setText(text);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

}
