/*
 * Shows a tall image file as a vertical stack of horizontal strips. Each strip is decoded from the
 * file with a BitmapRegionDecoder, so the full-size image is never decoded as one bitmap. init
 * runs from the constructor and takes the screen width as the display width and the screen height
 * as the strip height. setFilePath then reads the image bounds, derives the scale and calls
 * addTiles, which needs the decoder, the scale and the image size to be set already. The touch,
 * draw and measure overrides only pass through to LinearLayout.
 */
package com.norvilia.withme.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvilia.withme.utils.ScreenUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class LargeImageView extends LinearLayout {
    private int imageWidth;             // 图片原始宽度
    private int imageHeight;            // 图片原始高度

    private int viewWidth;              // 显示控件宽
    private int tileHeight;             // 显示控件高
    private float scale;                // 缩放倍数

    /**
     * Static options shared by every instance and used for each strip decode; the static block
     * below sets RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private volatile Rect scratchRect = new Rect();
    private BitmapRegionDecoder decoder;

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }



    public void setFilePath(String path)
    {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);

            // The decoder is built from the stream, and the bounds are read separately by
            // decodeFile with inJustDecodeBounds, which fills outWidth and outHeight without
            // allocating pixels.
            decoder = BitmapRegionDecoder.newInstance(fis, false);
            BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
            tmpOptions.inJustDecodeBounds = true;
            tmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(path, tmpOptions);
            imageWidth = tmpOptions.outWidth;
            imageHeight = tmpOptions.outHeight;

            // 根据屏幕宽度确定缩放比例
            scale = viewWidth / (float)imageWidth;

            // 添加分块图层
            addTiles();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and no strips are added.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    private void addTiles() {
        // Counts the strips as the ceiling of scaled height over strip height. For example, an
        // image 6000 px tall at scale 0.5 is 3000 px on screen; 3000 / 1920 gives 1 with a
        // remainder, so 2 strips.
        int heightCount = Math.round(this.imageHeight * this.scale) / this.tileHeight;

        if ((Math.round(this.imageHeight * this.scale))%this.tileHeight != 0) {
            heightCount++;
        }

        for (int i = 0; i < heightCount; i++) {

            // 分块区域
            int top = Math.round(this.tileHeight / this.scale) * i;
            // Strip bounds are in source pixels, so the strip height is divided by the scale. With
            // 1920 and 0.5 each strip covers 3840 source rows: strip 0 spans 0 to 3839, and strip
            // 1 starts at 3840 with its bottom capped by imageHeight at 6000.
            int bottom = Math.min(this.imageHeight,
                    (i + 1) * Math.round(this.tileHeight / this.scale) - 1);

            Rect tmp = new Rect(0,top,this.imageWidth,bottom);
            Bitmap slice = this.decoder.decodeRegion(tmp, decodeOptions);
            // A region that fails to decode adds no child, so later strips move up.
            if (slice != null) {
                ImageView imageSlice = new ImageView(this.getContext());

                // 设置分块图片显示的坐标以及大小
                imageSlice.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


                imageSlice.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageSlice.setImageBitmap(slice);
                imageSlice.setVisibility(View.VISIBLE);
                this.addView(imageSlice, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // The layout size is replaced with the region size times the scale. For example,
                // 2160 × 3839 at 0.5 becomes 1080 × 1920.
                imageSlice.getLayoutParams().width = Math.round(tmp.width()*this.scale);
                imageSlice.getLayoutParams().height = Math.round(tmp.height()*this.scale);

                imageSlice.requestLayout();
            }
        }
    }


    public void init() {

        setOrientation(LinearLayout.VERTICAL);

        // The screen size is read once at construction, so later changes to ScreenUtils do not
        // reach this view.
        viewWidth = ScreenUtils.screenWidth;
        tileHeight = ScreenUtils.screenHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
