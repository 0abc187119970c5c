/*
 * Shows the bind-error layout and keeps references to its left and right buttons, attaching no
 * click handlers to them here.
 */
package com.norvilia.withme.module.setting.bind;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;

public class BindErrorActivity extends BaseBarActivity {

    TextView leftButton;
    TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_error);

        leftButton = (TextView) findViewTyped(R.id.left_button);
        rightButton = (TextView) findViewTyped(R.id.right_button);

        // Listens for the ACTION_REMOVE_BIND broadcast, which the unbind screens send once the
        // server accepts an unbind.
        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});

    }


}
