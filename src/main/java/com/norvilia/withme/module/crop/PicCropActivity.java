/*
 * Crops an image and returns the result. The screen shows the image named by the "path" extra in a
 * crop view set up from the "type" extra. Confirming saves the cropped bitmap into the photo cache
 * and returns its file Uri with RESULT_OK. Cancelling just finishes, so the caller gets
 * RESULT_CANCELED.
 */
package com.norvilia.withme.module.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.ui.imageview.CropImageView;

import java.io.File;

public class PicCropActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 截图方式
     */
    private int cropType ;
    private String imagePath;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piccrop_view);
        setLockScreenEnabled(false);
        cropView = (CropImageView) findViewTyped(R.id.cropimageview);
        bindClick( R.id.sure,this);
        bindClick(R.id.cancel,this);
        imagePath = getIntent().getStringExtra("path");
        // If no type is passed, the crop type is 0.
        cropType = getIntent().getIntExtra("type",0);
        loadImage();
    }

    private void loadImage () {
        // The crop type is applied before the image loads into the view.
        cropView.setCropType(cropType);
        ImageOptions ops = new ImageOptions();
        // Options for the load: reset the view, no fade-in, and a fully transparent placeholder
        // colour.
        ops.ofResetView(true);
        ops.ofFadeDur(0);
        ops.ofPath( imagePath );
        ops.ofEmptyColor(0x00000000);
        ImageLoadManager.getInstance().display(cropView,ImageSize.SIZE_L,ops);
    }



    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.sure:
                FileCache fileCache = FileCache.getInstance(this);
                String path = fileCache.getCachePhotoPath();
                Bitmap bitmap = cropView.getCroppedBitmap();
                // The file name is "IMG_" plus the current time in milliseconds, so each confirm
                // writes a new file in the cache photo folder.
                String filePath = fileCache.saveBitmapWithSize(path, "IMG_" + System.currentTimeMillis(), bitmap, 20);
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(new File(filePath)));
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }
}
