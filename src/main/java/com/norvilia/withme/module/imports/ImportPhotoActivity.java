/*
 * Hosts the photo-import screen: it binds the upload service, then places an ImportPhotoFragment
 * in the container and hands it this activity's intent extras as arguments.
 */
package com.norvilia.withme.module.imports;

import android.os.Bundle;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;

/**
 * Description: 导入照片 Activity
 */

public class ImportPhotoActivity extends BaseActivity {

    ImportPhotoFragment importFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        bindUploadService();
        importFragment = new ImportPhotoFragment();
        // The fragment reads "type", "import_day", "group_id" and "house_id" from these extras, so
        // the launching intent decides the import mode.
        importFragment.setArguments(this.getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, importFragment)
                .commitAllowingStateLoss();
        setCurrentFragment(importFragment);
    }


    @Override
    public boolean isLockExempt(int code) {
        // Only code 1 is exempt; every other code returns false.
        return code == 1;
    }

}
