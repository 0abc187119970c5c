/*
 * Signup step that collects the live address, which the user types or fills in from the current
 * location. The next button is enabled only while the field holds text. Next stores that text on
 * the Angel received in the "angel" extra and opens AngelStepLabel with it.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.module.map.Location;
import com.norvilia.withme.module.map.LocationHelper;
import com.norvilia.withme.module.telchat.model.Angel;

public class AngelStepLoc extends BaseBarActivity {

    private Angel angel;
    private EditText addressInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_loc_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle("");
        setMenuTextRes(R.string.next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLabelStep();
            }
        });
        // Starts disabled; the text watcher below is the only place that turns it on.
        setViewEnabled(R.id.action_text_menu, false);
        angel = getIntent().getParcelableExtra("angel");
        addressInput = (EditText) findViewTyped(R.id.address);
        bindClick(R.id.curr_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed in the callback whether or not a location came back, so
                // a null result just leaves the field unchanged.
                LoadingDialog.showLoading(getBaseActivity(), "", true);
                new LocationHelper().locate(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationFound(Location location) {
                        if (location != null && location.getAddress() != null) {
                            // setText fires the watcher, so a found address also enables next; the
                            // cursor is then moved to the end of the text.
                            addressInput.setText(location.getAddress());
                            addressInput.setSelection(addressInput.length());
                        }
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        });
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, even spaces only, and deleting all the text disables
                // next again.
                setViewEnabled(R.id.action_text_menu, s.length() > 0);
            }
        });
        registerFinishReceiver(new String[]{"ACTION_BE_ANGEL"});
    }

    private void goToLabelStep() {
        EventAgent.logEvent("TEL_CHAT_STEP_LOC_NEXT");
        // The address is stored as typed, without trimming, on the same Angel object that is
        // parceled into the next intent.
        angel.setLiveAddress(addressInput.getText().toString());
        Intent intent = new Intent(getBaseActivity(), AngelStepLabel.class);
        intent.putExtra("angel", (Parcelable) angel);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back event is logged after the base class has handled back.
        EventAgent.logEvent("TEL_CHAT_STEP_LOC_BACK");
    }
}
