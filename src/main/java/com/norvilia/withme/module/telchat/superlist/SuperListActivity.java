/*
 * Hosts two angel-list fragments in one container and switches between them with two tabs. On a
 * fresh start it creates both and adds them under the tags "week" and "new". After recreation it
 * looks them up by those tags instead, because the fragment manager has already restored them.
 * switchTab shows one fragment, hides the other and disables the tab of the list being shown.
 * onCreate always ends on tab 0.
 */
package com.norvilia.withme.module.telchat.superlist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

/**
 * 话唠的排序界面
 */

public class SuperListActivity extends BaseBarActivity {

    private TextView leftTab;
    private TextView rightTab;
    //本周
    private WeekListFragment weekFragment;
    //新人
    private NewListFragment newFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_list_view);
        setIconsVisible(R.id.action_back);
        setTitle("超级榜单");
        leftTab = (TextView) findViewTyped(R.id.tab_left);
        rightTab = (TextView) findViewTyped(R.id.tab_right);
        bindClick(R.id.tab_left_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        bindClick(R.id.tab_right_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
        // A null bundle means a first start. Otherwise the fragment manager has restored both
        // fragments, and adding new ones would stack a second pair in the container.
        if (savedInstanceState == null) {
            //本周
            weekFragment = new WeekListFragment();
            //新人
            newFragment = new NewListFragment();
            //添加本周与新人
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, weekFragment, "week")
                    .add(R.id.fragment_container, newFragment, "new")
                    .commit();
        } else {
            // Restored fragments have to be found by the same tags used when they were added, or
            // these fields stay null and switchTab fails.
            weekFragment = (WeekListFragment) getSupportFragmentManager().findFragmentByTag("week");
            newFragment = (NewListFragment) getSupportFragmentManager().findFragmentByTag("new");
        }
        // Runs on every creation, so the week list is shown again even after a recreation.
        switchTab(0);
    }

    /**
     * Index 0 selects the week list; any other value selects the newcomer list.
     */
    private void switchTab(int index) {
        switch (index) {
            case 0: //本周
                leftTab.setEnabled(false);
                rightTab.setEnabled(true);
                // Both fragments stay added and only change visibility. A hidden list therefore
                // keeps the pages it has loaded, and switching back does not reload it.
                getSupportFragmentManager().beginTransaction()
                        .show(weekFragment)
                        .hide(newFragment)
                        .commit();
                break;
            default: //新人
                leftTab.setEnabled(true);
                rightTab.setEnabled(false);
                getSupportFragmentManager().beginTransaction()
                        .hide(weekFragment)
                        .show(newFragment)
                        .commit();
                break;
        }
    }
}
