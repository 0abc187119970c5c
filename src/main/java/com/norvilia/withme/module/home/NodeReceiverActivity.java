/*
 * Shows a list of receivers in a full-screen activity. launch decides the type from the first
 * element (1 for WMNodeReceiver, 2 for WMContacts) and passes the list as a parcelable extra.
 * onCreate picks the title from that type and fills a ReceiverAdapter with the list. The screen
 * slides up on open and slides down on back.
 */
package com.norvilia.withme.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.model.WMNodeReceiver;
import com.norvilia.withme.module.timeline.adapter.ReceiverAdapter;

import java.util.ArrayList;
import java.util.List;

public class NodeReceiverActivity extends BaseBarActivity {

    private int receiverType;
    private ReceiverAdapter receiverAdapter;
    private ListView receiverList;

    public static void launch(Activity activity, List data) {
        // A null or empty list launches nothing.
        if (data == null || data.size() <= 0) {
            return;
        }
        Intent intent = new Intent(activity, NodeReceiverActivity.class);
        // Only the first element is checked; if it is neither type, no type extra is set, and
        // onCreate falls back to 1.
        if (data.get(0) instanceof WMNodeReceiver) {
            intent.putExtra("type", 1);
        } else if (data.get(0) instanceof WMContacts) {
            intent.putExtra("type", 2);
        }
        // The list is cast to ArrayList and sent as parcelables, so it must be an ArrayList of
        // Parcelable items.
        intent.putParcelableArrayListExtra("dataList", (ArrayList) data);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_node_receiver_view);
        setIconsVisible(new Integer[]{R.id.action_close});
        receiverType = getIntent().getIntExtra("type", 1);
        // Type 1 gets the friends-can-look title; any other type gets the other title.
        if (receiverType == 1) {
            setLeftTitleRes(R.string.friends_can_look);
        } else {
            setLeftTitleRes(R.string.unfaze_friends);
        }

        receiverList = findViewTyped(R.id.list_receiver);
        receiverAdapter = new ReceiverAdapter(this);
        ArrayList data = getIntent().getParcelableArrayListExtra("dataList");
        receiverAdapter.setItems(data);
        receiverList.setAdapter(receiverAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the closing screen slides down, matching the slide-up in launch.
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }
}
