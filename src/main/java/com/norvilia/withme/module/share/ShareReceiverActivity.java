/*
 * Lets the user pick share targets from friends and active groups and returns them as a Receiver.
 * start launches it for a result from an Activity or a support Fragment, passing the current
 * Receiver and a single-type flag. A static launching flag ignores further start calls until
 * onDestroy clears it. The lists load on a background thread and are handed to ReceiverAdapter on
 * the UI thread. In single-type mode, any item tap or the menu (which returns an empty Receiver)
 * ends the screen at once. Otherwise, taps update a count on the menu, which returns the adapter's
 * Receiver.
 */
package com.norvilia.withme.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norvilia.dblib.android.Group;
import com.norvilia.withme.R;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.GroupDbHelper;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.model.WMContacts;
import com.norvilia.withme.module.share.adapter.Receiver;
import com.norvilia.withme.module.share.adapter.ReceiverAdapter;
import com.norvilia.withme.ui.listview.PinnedSectionListView;
import com.norvilia.withme.utils.ViewUtil;
import com.norvilia.withme.utils.ViewStateUtils;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.SmoothPullBuilder;

import java.util.List;

public class ShareReceiverActivity extends BaseBarActivity {
    private ReceiverAdapter receiverAdapter;

    private PinnedSectionListView listView;
    private TextView menuText;
    /**
     * Set from the "type" extra. It makes the adapter single-select and changes what item taps and
     * the menu return.
     */
    private boolean selfOnlyMode;

    /**
     * Launching from a Fragment uses the fragment's startActivityForResult, so the result returns
     * to that fragment's onActivityResult with the same request code.
     */
    public static  void start(Object context, int request , Receiver receiver, boolean singleType){
        if (!launching) {
            launching = true;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity,ShareReceiverActivity.class);
                intent.putExtra("receiver",receiver);
                intent.putExtra("type",singleType);
                activity.startActivityForResult(intent,request);
                ViewUtil.slideDownOut(activity);
            }
            if (context instanceof  Fragment) {
                Fragment fragment = (Fragment) context;
                Intent intent = new Intent(fragment.getActivity(),ShareReceiverActivity.class);
                intent.putExtra("receiver",receiver);
                intent.putExtra("type",singleType);
                fragment.startActivityForResult(intent, request);
                ViewUtil.slideDownOut(fragment.getActivity());
            }
        }
    }

    private static boolean launching = false;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_receivers_view);
        setTitle(getString(R.string.title_receiver));
        setIconsVisible(new Integer[]{R.id.action_close});
        onScreenLockChanged(true);

        menuText = findTextView(R.id.action_text_menu);
        Receiver receiver = (Receiver) getIntent().getSerializableExtra("receiver");
        selfOnlyMode = getIntent().getBooleanExtra("type",false);

        listView = (PinnedSectionListView) findViewTyped(android.R.id.list);;
        listView.addFeature(new SmoothPullBuilder(this));
        listView.setShadowVisible(false);
        listView.setEmptyView(findViewById(R.id.loading_layout));

        receiverAdapter = new ReceiverAdapter(this);
        receiverAdapter.setReceiver(receiver);
        receiverAdapter.setSingleSelect(selfOnlyMode);
        listView.setAdapter(receiverAdapter);

        // In this mode the menu is visible from the start and returns a new, empty Receiver
        // whatever is selected.
        if (selfOnlyMode){
            menuText.setVisibility(View.VISIBLE);
            setMenuText("仅自己",new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("receiver",new Receiver());
                    setResult(Activity.RESULT_OK,intent);
                    onBackPressed();
                }
            });
        } else {
            menuText.setVisibility(View.GONE);
            // Hidden until refreshCount finds a selection. The result is set before onBackPressed
            // finishes the activity, so the caller receives it.
            menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("receiver",receiverAdapter.getReceiver());
                    setResult(Activity.RESULT_OK,intent);
                    onBackPressed();
                }
            });
        }



        receiverAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the adapter's Receiver straight away. In multi mode, a tap that leaves
                // the third-party type at zero only updates the count instead.
                if (selfOnlyMode || receiverAdapter.getReceiver().getThirdType() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("receiver", receiverAdapter.getReceiver());
                    setResult(Activity.RESULT_OK, intent);
                    onBackPressed();
                }else{
                    refreshCount();
                }
            }
        });

        loadReceivers();
    }


    /**
     * In multi mode the menu shows the selection size in parentheses, for example 3 for three
     * picks. It hides at zero, so an empty selection cannot be confirmed. In single mode the menu
     * stays as onCreate set it.
     */
    private void refreshCount() {
        if (!selfOnlyMode){
            Receiver receiver = receiverAdapter.getReceiver();
            if (receiver.getSize() > 0) {
                menuText.setText("完成(" + receiver.getSize() + ")");
                menuText.setVisibility(View.VISIBLE);
            } else {
                menuText.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean isLockExempt(int type) {
        return type == 2;
    }


    /**
     * Both database reads run on AsyncTask's shared executor, and the adapter, empty view and
     * count are touched only inside the runOnUiThread block. The empty view switches from its
     * loading state to its empty state once data arrives. refreshCount runs then so a preselected
     * receiver shows its count.
     */
    private void loadReceivers() {
        ViewStateUtils.showLoadingState(listView.getEmptyView());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<WMContacts> contacts = ContactsDbHelper.getInstance(getBaseActivity()).getFriendList();
                final List<Group> groups = GroupDbHelper.getInstance(getBaseActivity()).listActiveGroups();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        receiverAdapter.setData(contacts, groups);
                        ViewStateUtils.showEmptyState(listView.getEmptyView());
                        refreshCount();
                    }
                });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The slide animation runs after super.onBackPressed, pairing with the slideDownOut played
        // at launch.
        super.onBackPressed();
        ViewUtil.slideUpIn(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the flag here lets start launch the picker again.
        launching = false;
        super.onDestroy();
    }
}
