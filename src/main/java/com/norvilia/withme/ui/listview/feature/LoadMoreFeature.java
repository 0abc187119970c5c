/*
 * Adds a header row and a footer row to the host of a pull-refresh builder and lets the owner set
 * their texts and the footer spinner. Both rows are built in the constructor and attached only
 * when setHost runs, and each text hides itself when empty. The spinner's visibility follows two
 * inputs, the loading flag and the footer mode, and updateProgress recomputes it whenever either
 * changes.
 */
package com.norvilia.withme.ui.listview.feature;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalriria.uikit.feature.features.pullrefresh.PullRefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.builders.BasePullRefreshBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullHeaderFooterBuilder;

/**
 * Pull feature (refresh past the top, load more past the bottom) that adds a header and a footer
 * to its host: the header shows a text, the footer a text and, in SHOW_LOADING mode while loading,
 * a spinner. Empty texts take no room. The owner sets the controller's callback.
 */
public class LoadMoreFeature<T extends PullHeaderFooterBuilder> extends BasePullRefreshBuilder<T> {

    public enum FooterMode {
        SHOW_NO_MORE,
        SHOW_LOADING
    }

    private LinearLayout headerView;
    private TextView headerText;
    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private FooterMode footerMode = FooterMode.SHOW_NO_MORE;
    private boolean loading;

    public LoadMoreFeature(Context context) {
        super(context);
        // 12 dp in pixels, e.g. 24 px at density 2, used as each text's padding on all sides.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerText = newText(context, padding);
        headerView.addView(headerText);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        // Added before the text in the horizontal layout, so the spinner sits left of the footer
        // text; it stays hidden until updateProgress shows it.
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerView.addView(footerProgress);
        footerText = newText(context, padding);
        footerView.addView(footerText);
    }

    private static TextView newText(Context context, int padding) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Starts hidden, so a row without text takes no height until a non-empty text is set.
        text.setVisibility(View.GONE);
        return text;
    }

    @Override
    protected void configure(PullRefreshController controller) {
    }

    @Override
    public void setHost(T host) {
        super.setHost(host);
        // Added on every setHost call; the rows exist from the constructor, so a host can be set
        // straight after construction.
        host.addHeaderView(headerView);
        host.addFooterView(footerView);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
        headerText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setFooterText(String text) {
        footerText.setText(text);
        footerText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setFooterMode(FooterMode footerMode) {
        this.footerMode = footerMode;
        updateProgress();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateProgress();
    }

    private void updateProgress() {
        // Shown only when loading in SHOW_LOADING mode; loading in SHOW_NO_MORE keeps it hidden.
        footerProgress.setVisibility(loading && footerMode == FooterMode.SHOW_LOADING ? View.VISIBLE : View.GONE);
    }
}
