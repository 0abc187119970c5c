/*
 * Shows a bare screen with a back button and the scan title, opened through start.
 */
package com.norvilia.withme.module.qrcode;

import android.content.Intent;
import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.base.BaseBarActivity;

/**
 * QR scan screen, opened from the add-friend page. This build has no camera or decoder, so the
 * screen only shows its title and a note.
 */
public class ScanActivity extends BaseBarActivity {

    /**
     * Takes a BaseActivity as the launcher and starts the screen with no extras.
     */
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_view);
        setIconsVisible(R.id.action_back);
        setTitle(getString(R.string.scan_title));
    }
}
