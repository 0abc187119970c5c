/*
 * Shows a description capped at four lines with a toggle below that expands or collapses it, and
 * hides the toggle when the text fits. Any layout request clears laidOut. The next onLayout then
 * checks the line count and posts the max-line and toggle changes, which run after the current
 * pass.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.withme.R;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	private TextView descTextView;
	private TextView opTextView;
	private String shrinkText;
	private String spreadText;

	/**
	 * False until onLayout has checked the current text; requestLayout clears it.
	 */
	private boolean laidOut = false;
	private boolean expanded = false;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		shrinkText = context.getString(R.string.desc_shrinkup);
		spreadText = context.getString(R.string.desc_spread);

		View layout = inflate(context, R.layout.item_define_collapsible_textview, this);
		layout.setPadding(0, -1, 0, 0);
		descTextView = (TextView) layout.findViewById(R.id.desc_tv);
		opTextView = (TextView) layout.findViewById(R.id.desc_op_tv);
		opTextView.setOnClickListener(this);
		// Starting at five lines lets the line count go past four, so overflow can be detected.
		descTextView.setMaxLines(5);
	}

	public final void setText(CharSequence text) {
		descTextView.setText(text);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		requestLayout();
	}

	@Override
	public void requestLayout() {
		laidOut = false;
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (!laidOut) {
			laidOut = true;
			// Text of four lines or fewer needs no toggle, while seven lines collapse to four with
			// the spread label shown.
			if (descTextView.getLineCount() <= 4) {
				opTextView.setVisibility(GONE);
				descTextView.setMaxLines(5);
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						if (!expanded) {
							descTextView.setMaxLines(4);
							opTextView.setVisibility(VISIBLE);
							opTextView.setText(spreadText);
						} else {
							descTextView.setMaxLines(Integer.MAX_VALUE);
							opTextView.setVisibility(VISIBLE);
							opTextView.setText(shrinkText);
						}
						// Set after the changes above, whose own layout requests clear the flag,
						// so the pass they trigger does not run this check again.
						laidOut = true;
					}
				});
			}
		}
	}

}
