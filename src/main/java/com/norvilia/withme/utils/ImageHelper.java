/*
 * Builds an ImageInfo for an image Uri. The Uri is resolved to a file path through UriUtils, and
 * BitmapFactory reads only the bounds and MIME type. Name and formatted modified time come from
 * the File, and the EXIF orientation decides whether width and height are swapped. Every failure
 * before the EXIF step yields null, and an EXIF failure only leaves the orientation unset.
 */
package com.norvilia.withme.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.norvilia.withme.model.ImageInfo;

import java.io.File;

public class ImageHelper {

    /**
     * Reads a captured or picked image the way the gallery scan does: path, name, take time (the
     * file's modified time), size (sides swapped for orientation 90 and 270), type ("jpeg" from
     * "image/jpeg") and orientation. null when the file is missing or is not an image, e.g. when
     * the camera was left without a shot.
     */
    public static ImageInfo readImageInfo(Context context, Uri uri) {
        String path = UriUtils.getPath(context, uri);
        // A blank path covers both a Uri that could not be resolved and an empty one. A path to a
        // deleted file is caught by the exists check.
        if (StringUtil.isBlank(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
        // pixels. A file that is not a decodable image leaves the sizes non-positive, which the
        // next check turns into null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        File file = new File(path);
        ImageInfo info = new ImageInfo();
        info.path = path;
        info.name = file.getName();
        info.takeTime = DateUtils.formatDateTime(file.lastModified());
        // Only the "image/" prefix is removed, so "image/png" becomes "png".
        info.type = ("" + options.outMimeType).replace("image/", "");
        info.width = options.outWidth;
        info.height = options.outHeight;
        try {
            // Orientation codes other than the three rotations, mirrored ones included, leave
            // info.orientation as the new ImageInfo had it. An unreadable EXIF is only logged.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    info.orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    info.orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    info.orientation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 90 % 180 and 270 % 180 both give 90, so only quarter turns swap sides. For example, a
        // 4000x3000 shot tagged 90 is reported as 3000x4000.
        if (info.orientation % 180 == 90) {
            info.width = options.outHeight;
            info.height = options.outWidth;
        }
        return info;
    }
}
