/*
 * Screen with a single search field and a confirm menu item; confirming reveals the result area in
 * its no-result state. The field gets focus and the keyboard on each resume and loses the keyboard
 * on pause. Leaving while the field holds text different from the stored user name first asks
 * whether to save.
 */
package com.norvilia.withme.module.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.prefs.UserPrefs;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.ui.dialog.ConfirmDialog;
import com.norvilia.withme.ui.view.RightClearEditText;

/**
 * 搜索好友
 */
public class SearchFriendActivity extends BaseBarActivity implements View.OnClickListener {

    RightClearEditText searchInput;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(searchInput);
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only when the field is non-empty and its trimmed text differs from
        // UserPrefs.getUserName(); otherwise back behaves normally.
        if(!StringUtil.isEmptyCs(searchInput.getText()) &&
                !UserPrefs.getUserName().equals(StringUtil.trimOrEmpty(searchInput.getText().toString()))) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("是否保存更改？").setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Calling the superclass directly skips this override, so the prompt is not
                    // shown again.
                    SearchFriendActivity.super.onBackPressed();
                }
            }).setPositiveButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    public void onResume() {
        super.onResume();
        // The caret is moved to the end of any existing text before focusing.
        searchInput.setSelection(searchInput.length());
        searchInput.requestFocus();
        // The keyboard request is posted 100 ms later on the main looper, so it runs after focus
        // has been requested.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(searchInput);
            }
        }, 100);
    }

    private void initViews() {
        setIconsVisible(new Integer[] {R.id.action_back, R.id.action_text_menu});
        setTitle("搜索好友");
        setMenuText(getString(R.string.sure), this);
        searchInput = (RightClearEditText) findViewTyped(R.id.input_search);

    }

    private void showNoResult() {
        findViewTyped(R.id.search_result_view).setVisibility(View.VISIBLE);
        findViewTyped(R.id.search_result).setVisibility(View.GONE);
        findViewTyped(R.id.search_no_result).setVisibility(View.VISIBLE);
    }

    /**
     * Does not read searchInput; the click only switches the result area to its no-result state.
     */
    private void onSearchClick() {
        showNoResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_text_menu:
                onSearchClick();
                break;
        }
    }

}
