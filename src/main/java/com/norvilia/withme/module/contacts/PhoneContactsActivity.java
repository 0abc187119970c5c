/*
 * Hosts ContactsFragment as a screen started for a result. start puts the type into the intent
 * extras, and onCreate passes all extras to the fragment as its arguments, which is where the
 * fragment reads type. Custom slide and scale transitions run on open and on back.
 */
package com.norvilia.withme.module.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.utils.ViewUtil;

public class PhoneContactsActivity extends BaseBarActivity {

    private ContactsFragment contactsFragment;

    public static void start(Activity activity,int requestCode,int type) {
        Intent intent = new Intent(activity, PhoneContactsActivity.class);
        intent.putExtra("type",type);
        activity.startActivityForResult(intent, requestCode);
        ViewUtil.slideUpWithScaleOut(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, contactsFragment).commitAllowingStateLoss();
        setCurrentFragment(contactsFragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ViewUtil.scaleInSlideDown(this);
    }
}
