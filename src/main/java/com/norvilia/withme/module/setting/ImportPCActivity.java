/*
 * Puts the API root address from UrlConfig into the text field of the layout, under a title and a
 * back button, so the user can type it into a computer's browser; the screen reads nothing else
 * and handles no input.
 */
package com.norvilia.withme.module.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.base.BaseBarActivity;

/**
 * Import from a computer, from the side menu: tells the address to open in a computer's browser.
 */
public class ImportPCActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_pc_view);
        setIconsVisible(R.id.action_back);
        setTitle(getString(R.string.import_pc_title));
        ((TextView) findViewTyped(R.id.import_pc_address)).setText(UrlConfig.getApiRoot());
    }
}
