/*
 * Lets a pager fetch the view shown at a given page position.
 */
package com.norvilia.withme.ui.viewpager;

import android.view.View;

public interface PageViewProvider
{
    View getPageView(int position);
}
