/*
 * Subclass of SelectableTimeLineAdapter whose only job is how nodes are split into days: it passes
 * the node list and this adapter's context to TimelineUtils.groupSupportedNodesByDay.
 */
package com.norvilia.withme.module.timeline.group.adapter;

import android.content.Context;

import com.norvilia.dblib.android.Node;
import com.norvilia.withme.model.TimeLineDay;
import com.norvilia.withme.module.timeline.adapter.SelectableTimeLineAdapter;
import com.norvilia.withme.utils.TimelineUtils;

import java.util.List;

/**
 * 日分组的adapter
 *
 */
public class DayGroupAdapter extends SelectableTimeLineAdapter
{

    public DayGroupAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected List<TimeLineDay> groupByDay(List<Node> data)
    {
        return TimelineUtils.groupSupportedNodesByDay(getContext(), data);
    }
}
