/*
 * Hosts the share screen. It builds one NodeSharePresenter, registers it to track uploads under
 * this activity's hashCode(), and keeps a NormalShareFragment and a SnapshotShareFragment in one
 * container, showing one and hiding the other. Both fragments get the launch intent's extras as
 * arguments, and NormalShareFragment fetches the presenter through getShareManager. The selected
 * tab survives recreation through the "index" saved-state key, and onDestroy removes the fragments
 * and clears the presenter's queue.
 */
package com.norvilia.withme.module.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.module.share.adapter.Receiver;

import java.util.ArrayList;

public class ShareHomeActivity extends BaseBarActivity implements View.OnClickListener {
    private static String TAG = "ShareHomeActivity";

    /**
     * Starts at 0, which matches neither tab, so the first selectTab call with a tab id goes
     * through.
     */
    private int currentTab;
    private static int TAB_NORMAL = 1;
    private static int TAB_LONG_PIC = 2;

    private NodeSharePresenter shareManager;
    NormalShareFragment normalFragment;
    SnapshotShareFragment snapshotFragment;

    /**
     * These extras become the fragments' arguments, so the keys "nodes" and "receiver" must match
     * what the fragments read.
     */
    public static void start(Activity context, ArrayList<WMNode> nodes, Receiver receiver) {
        Intent intent = new Intent(context, ShareHomeActivity.class);
        intent.putExtra("nodes", nodes);
        intent.putExtra("receiver", receiver);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share_home_view);
        setLeftTitle(getString(R.string.share));
        onScreenLockChanged(true);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_send});
        setLockScreenEnabled(false);
        shareManager = new NodeSharePresenter(getBaseActivity());
        // This key is the one the fragment passes to ProgressNotifier and
        // LoadingDialog.bindUpload, so all three refer to the same upload.
        shareManager.trackUpload(hashCode());

        bindClick(R.id.long_pic_share, this);
        bindClick(R.id.normal_share, this);

        normalFragment = new NormalShareFragment();
        normalFragment.setArguments(getIntent().getExtras());

        snapshotFragment = new SnapshotShareFragment();
        snapshotFragment.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NormalShareFragment restoredNormal = (NormalShareFragment) getSupportFragmentManager().findFragmentByTag("normal");
        SnapshotShareFragment restoredSnapshot = (SnapshotShareFragment) getSupportFragmentManager().findFragmentByTag("snapshot");
        // After recreation the fragment manager already holds both tagged fragments, so the fresh
        // instances are dropped rather than added twice. Otherwise both are added hidden and
        // selectTab shows one.
        if (restoredNormal != null && restoredSnapshot != null) {
            normalFragment = restoredNormal;
            snapshotFragment = restoredSnapshot;
        } else if (transaction != null) {
            transaction.add(R.id.fragment_container, normalFragment, "normal")
                    .add(R.id.fragment_container, snapshotFragment, "snapshot")
                    .hide(normalFragment)
                    .hide(snapshotFragment)
                    .commitAllowingStateLoss();
        }

        // A saved index wins over the intent. A saved -1 falls back to the intent's index, which
        // defaults to TAB_NORMAL.
        if (bundle != null && bundle.getInt("index", TAB_NORMAL) != -1) {
            selectTab(bundle.getInt("index", TAB_NORMAL));
        } else {
            selectTab(getIntent().getIntExtra("index", TAB_NORMAL));
        }


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", currentTab);
        super.onSaveInstanceState(outState);
    }

    public void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Reselecting the current tab does nothing. Any index other than TAB_NORMAL shows the
        // snapshot fragment, and the button for the shown tab is disabled.
        if (transaction != null && currentTab != index) {
            currentTab = index;
            if (index == TAB_NORMAL) {
                findViewTyped(R.id.long_pic_share).setEnabled(true);
                findViewTyped(R.id.normal_share).setEnabled(false);
                transaction.hide(snapshotFragment)
                        .show(normalFragment)
                        .commitAllowingStateLoss();
            } else {
                findViewTyped(R.id.normal_share).setEnabled(true);
                findViewTyped(R.id.long_pic_share).setEnabled(false);
                transaction.hide(normalFragment)
                        .show(snapshotFragment)
                        .commitAllowingStateLoss();
            }
        }
    }


    public NodeSharePresenter getShareManager() {
        return shareManager;
    }


    @Override
    public boolean isLockExempt(int type) {
        return type == 2;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_share:
                selectTab(TAB_NORMAL);
                break;

            case R.id.long_pic_share:
                selectTab(TAB_LONG_PIC);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The fragments are removed before super.onDestroy. Then the presenter's queue is cleared
        // and the reference dropped.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (transaction != null) {
            transaction.remove(normalFragment).remove(snapshotFragment).commitAllowingStateLoss();
        }

        super.onDestroy();
        if (shareManager != null) {
            shareManager.clearQueue();
            shareManager = null;
        }
    }
}
