/*
 * Shows a titled page of explanatory text. start puts the title and text into the "title" and
 * "text" extras, and onCreate reads them back into the bar title and the explain_text view, so
 * both key pairs must stay identical.
 */
package com.norvilia.withme.module.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

public class ExplainActivity extends BaseBarActivity {
	public static void start(Activity activity, String title, String explain) {
		Intent intent = new Intent(activity, ExplainActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("text",explain);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);
		setIconsVisible(R.id.action_back);
		setIconsVisible(R.id.action_back);
		setTitle(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.explain_text)).setText(getIntent().getStringExtra("text"));
	}
}
