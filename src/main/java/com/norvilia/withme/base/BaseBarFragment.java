/*
 * Fragment counterpart of the action-bar helpers: every lookup goes through findViewOrNull, so the
 * helpers see nothing before the view is created or after it is gone. Back and close MenuIcons
 * call the host activity's onBackPressed once shouldHandleIconClick allows it.
 */
package com.norvilia.withme.base;

import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.ui.menu.MenuIcon;

public class BaseBarFragment extends BaseFragment{
    /**
     * Cached after the first non-null lookup; null results are searched again on the next call.
     */
    View               actionBar ;

    public View getActionBarView() {
        if(actionBar != null) return actionBar;
        actionBar = findViewOrNull(R.id.action_bar) ;
        return actionBar;
    }

    public void setCenterTitle(String title) {
        // When the bar exists, action_bar_center_title must exist too, because its result is cast
        // and used without a null check.
        if (getActionBarView() != null) {
            ((TextView) findViewOrNull(R.id.action_bar_center_title)).setText(title);
        }
    }

    public void setLeftTitle(int res) {
        setLeftTitle(getString(res));
    }

    public void setLeftTitle(CharSequence text){
        if(getActionBarView() != null){
            ((TextView) findViewOrNull(R.id.action_left_title)).setText(text);
        }
    }

    public void setIconsVisible(Integer... ids){
        for (int id :
                ids) {
            setIconVisible(id, true);
        }

    }

    /**
     * A null listener clears the text view's click listener here, whereas BaseBarActivity keeps
     * the previous one.
     */
    public void setMenuText(String menuText, View.OnClickListener onClickListener) {
        TextView textView = (TextView)findViewOrNull(R.id.action_text_menu);
        if(textView != null) {
            textView.setText(menuText);
            textView.setOnClickListener(onClickListener);
        }
    }

    public void setMenuText(String menuText) {
        TextView textView = (TextView)findViewOrNull(R.id.action_text_menu);
        if(textView != null) {
            textView.setText(menuText);
        }
    }
    /**
     * Returns null when the id is missing or the view is not a MenuIcon.
     */
    public MenuIcon getMenuIcon(int id) {
        return (findViewOrNull(id) instanceof MenuIcon) ? (MenuIcon)findViewOrNull(id) : null;
    }

    public TextView findTextView(int id){
        return (findViewOrNull(id) instanceof TextView) ? (TextView)findViewOrNull(id) : null;
    }

    /**
     * Reached only from setIconsVisible, so isVisible is always true here; each call replaces the
     * icon's click listener.
     */
    private void setIconVisible(final int iconId, boolean isVisible) {
        final View iconView = findViewOrNull(iconId) ;
        if (iconView != null) {
            iconView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (isVisible && iconView instanceof MenuIcon) {
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shouldHandleIconClick((MenuIcon)iconView)) {
                            if (iconView.getId() == R.id.action_back || iconView.getId() == R.id.action_close) {
                                getActivity().onBackPressed();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Return false to stop back and close icons from triggering the host's back handling.
     */
    public boolean shouldHandleIconClick(MenuIcon icon) {
        return true ;
    }
}
