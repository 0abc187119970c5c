package com.norvilia.social.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.norvilia.social.util.ImageLoader;
import com.norvilia.social.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;

public class SSImage implements Serializable {

    private Bitmap bitmap = null;
    private String imageUrl = null;

    public SSImage(Context context, int ResourceId) {
        this.bitmap = drawableToBitmap(context.getResources().getDrawable(ResourceId));
        this.imageUrl = null;
    }

    public SSImage(Bitmap bit) {
        this.bitmap = bit;
    }

    public SSImage(Drawable drawable) {
        this.bitmap = drawableToBitmap(drawable);
    }

    public SSImage(String imageUri) {
        if (TextUtils.isEmpty(imageUri) || !imageUri.startsWith("http")) {
            if (!TextUtils.isEmpty(imageUri) && imageUri.startsWith("file://")) {
                String path = imageUri.replace("file://", "");
                while (path.startsWith("//")) {
                    path = path.substring(1);
                }

                int index = path.indexOf("?imageView2/");
                if (index >= 0) {
                    path = path.substring(0, index);
                }

                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    this.bitmap = ImageUtils.decodeCompressed(path, 32);
                }

                this.imageUrl = null;
            } else {
                this.imageUrl = null;
            }

        } else {
            // Appends a fixed query suffix only when none is present, so the stored and fetched
            // URL match.
            if (!imageUri.contains("?imageView2")) {
                imageUri += "?imageView2/0/w/200/h/200";
            }
            this.imageUrl = imageUri;
            // The callback assigns the bitmap field on the background thread, and a failed load
            // assigns null.
            ImageLoader.loadBitmap(imageUri, loaded -> this.bitmap = loaded);
        }
    }

    public void setPath(String imagePath) {
        // Side 32 gives a pixel budget of 1024, so most images decode with sample size 8.
        Bitmap bitmap = ImageUtils.decodeSampled(imagePath, new BitmapFactory.Options(), 32);
        this.bitmap = bitmap;
    }

    public void setResourceId(Context ctx, int resourceId) {
        this.bitmap = drawableToBitmap(ctx.getResources().getDrawable(resourceId));
        this.imageUrl = null;
    }


    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // A non-positive intrinsic width or height returns null.
            if ((0 < w) && (0 < h)) {
                // Opacity -1 selects RGB_565 without alpha; any other value keeps ARGB_8888.
                Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap toBitmap() {
        return this.bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public byte[] toBytes() {
        if (this.toBitmap() != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }
}
