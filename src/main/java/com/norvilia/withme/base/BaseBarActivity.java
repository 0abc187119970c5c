/*
 * Activity base for layouts that contain a custom bar with id action_bar. The bar is looked up
 * lazily and cached, and helpers set the centre title, the left title, a text menu and icon
 * visibility. Icons that are MenuIcon views get a click handler that, after the
 * shouldHandleIconClick gate, routes the back and close ids to onBackPressed. Most setters do
 * nothing when the layout has no bar.
 */
package com.norvilia.withme.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.menu.MenuIcon;

public class BaseBarActivity extends BaseActivity {
    /**
     * Cached after the first non-null lookup; a null result is not cached, so later calls search
     * again.
     */
    View actionBar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View getActionBarView() {
        if (actionBar != null) {
            return actionBar ;
        }
        actionBar = findViewById(R.id.action_bar) ;
        return actionBar ;
    }

    /**
     * Shows or hides the whole action bar, if the layout has one.
     */
    public void setBarEnabled(boolean enabled) {
        if (getActionBarView() != null) {
            getActionBarView().setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides the platform title without calling super. A layout that has action_bar must
        // also contain action_bar_center_title, because that view is cast and used without a null
        // check.
        if (getActionBarView() != null) {
            ((TextView) findViewById(R.id.action_bar_center_title)).setText(title);
        }
    }

    public void setLeftTitle(CharSequence text){
        if(getActionBarView() != null){
            if(findViewById(R.id.action_left_title) != null) {
                ((TextView) findViewById(R.id.action_left_title)).setText(text);
            }
        }
    }

    /**
     * Takes a string resource id, and requires action_left_title to exist whenever the bar exists.
     */
    public void setLeftTitleAction(int text,View.OnClickListener listener){
        if(getActionBarView() != null){
            ((TextView) findViewById(R.id.action_left_title)).setText(text);
            findViewById(R.id.action_left_title).setOnClickListener(listener);
        }
    }

    public void setLeftTitleRes(int text){
        if(getActionBarView() != null){
            ((TextView) findViewById(R.id.action_left_title)).setText(text);
        }
    }

    /**
     * Only shows icons, one call per id; hiding needs setIconVisible with false.
     */
    public void setIconsVisible(Integer... ids){
        for (int id :
                ids) {
            setIconVisible(id, true);
        }

    }
    /**
     * Each time a MenuIcon is shown, its click listener is replaced, which overrides any listener
     * the caller set. Clicks on icons other than back or close do nothing through this listener,
     * and hiding an icon keeps whatever listener it had.
     */
    public void setIconVisible(final int iconId , boolean isVisible) {
        final View iconView = findViewById(iconId) ;
        if (iconView != null) {
            iconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible && iconView instanceof MenuIcon) {
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shouldHandleIconClick((MenuIcon) iconView)) {
                            if (iconView.getId() == R.id.action_back || iconView.getId() == R.id.action_close) {
                                onBackPressed();
                            }
                        }
                    }
                });
            }
        }
    }

    public void setViewEnabled(Integer id,boolean enabled){
        View view = findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }
    /**
     * Unlike the other setters, this does not check for the bar, so action_text_menu must exist. A
     * null listener keeps any listener already set.
     */
    public void setMenuText(String menuText , View.OnClickListener onClickListener) {
        ((TextView) findViewById(R.id.action_text_menu)).setText(menuText);
        if(onClickListener != null) {
            findViewById(R.id.action_text_menu).setOnClickListener(onClickListener);
        }
    }

    public void setMenuTextRes(int res, View.OnClickListener onClickListener) {
        setMenuText(getString(res), onClickListener);
    }
    public void setMenuText(String menuText) {
        setMenuText(menuText,null);
    }

    public TextView findTextView(int id){
        return (findViewById(id) instanceof TextView) ? (TextView)findViewById(id) : null;
    }

    /**
     * Hook for icon clicks; return false to suppress the default back handling for back and close
     * icons.
     */
    public boolean shouldHandleIconClick(MenuIcon icon) {
        return true ;
    }
}
