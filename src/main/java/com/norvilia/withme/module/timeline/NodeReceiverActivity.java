/*
 * Lists either the receivers of a record or a set of contacts in a ListView backed by
 * NodeReceiverAdapter. The caller's list travels as a parcelable extra, and its element type
 * decides the title and the adapter mode.
 */
package com.norvilia.withme.module.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNodeReceiver;
import com.norvilia.withme.module.timeline.adapter.NodeReceiverAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 一个记录的可见范围
 */
public class NodeReceiverActivity extends BaseBarActivity {
    //记录的可见范围
    private int type;//1:部分好友可见 2:免打扰
    private ListView listView;

    /**
     * Does nothing for a null or empty list. The type comes from the first element only:
     * WMNodeReceiver gives 1, WMContacts gives 2, and anything else sets no type, which onCreate
     * reads as 1.
     */
    public static void start(Activity activity, List list) {
        if(list != null && list.size() > 0) {
            Intent intent = new Intent(activity, NodeReceiverActivity.class);
            if(list.get(0) instanceof WMNodeReceiver) {
                intent.putExtra("type", 1);
            } else if(list.get(0) instanceof WMContacts) {
                intent.putExtra("type", 2);
            }
            // The raw cast requires the caller to pass an ArrayList of Parcelable items.
            intent.putParcelableArrayListExtra("dataList", (ArrayList) list);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_up_show,R.anim.empty_anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the slide-up entry animation set in start.
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_receiver_view);
        setIconsVisible(new Integer[] {R.id.action_close});

        type = getIntent().getIntExtra("type", 1);
        if(type == 1) {
            setTitle("部分好友可见");
        } else {
            setTitle("免打扰的空间");
        }

        listView = (ListView) findViewTyped(R.id.list_receiver);
        ArrayList list = getIntent().getParcelableArrayListExtra("dataList");
        adapter = new NodeReceiverAdapter(this, list, type);
        listView.setAdapter(adapter);

        registerFinishReceiver(new String[] {"ACTION_UPDATE_HOUSE"});
    }

    private NodeReceiverAdapter adapter;
}
