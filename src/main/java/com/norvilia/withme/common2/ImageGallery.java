/*
 * Builds the local photo library from the MediaStore images provider. queryImages reads every
 * image row into an ImageInfo, taking dimensions from the provider or from EXIF, and drops rows
 * whose file is missing, that sit in the app's own file cache, that have no date, or that are too
 * small. loadSortedImages sorts that list, groupByAlbum splits it into an all-images entry plus
 * one entry per album, and loadAlbums stores the result in the static albums field, which
 * resetAlbums later resets. groupByDay buckets a sorted list by day, refreshImageInfo re-reads one
 * image by its path, and getExifRotation and rotateBitmap turn EXIF orientation into an upright
 * bitmap.
 */
package com.norvilia.withme.common2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.dalriria.uikit.log.Logger;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.model.AlbumImages;
import com.norvilia.withme.model.DayImages;
import com.norvilia.withme.model.ImageInfo;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片库
 */
public class ImageGallery {

    /**
     * Shared album cache, null until loadAlbums runs and replaced on each run. Its first entry is
     * the all-images album.
     */
    public static ArrayList<AlbumImages> albums = null;

    /**
     * Clears the selected and already_import flags only on the first album's list. That list holds
     * every kept image, and the other albums share the same ImageInfo objects, so the reset
     * reaches every album. Returns null when nothing has been loaded.
     */
    public static ArrayList<AlbumImages> resetAlbums() {
        if (albums == null || albums.size() <= 0 || albums.get(0).imageList == null) return null;
        List<ImageInfo> imagesList = albums.get(0).imageList;

        for (ImageInfo imageInfo : imagesList) {
            imageInfo.selected = false;
            imageInfo.already_import = false;
        }

        return albums;
    }

    /**
     * Never returns null. A missing resolver, a null cursor or an exception part-way through all
     * yield the images collected up to that point.
     */
    private static ArrayList<ImageInfo> queryImages(Context context, Uri uri) {
        // The HEIGHT and WIDTH columns are read only on API 16 (Jelly Bean) and above. Below that,
        // the size comes from EXIF further down.
        boolean fillSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        ArrayList<ImageInfo> photoInfo = new ArrayList<ImageInfo>();

        if (context.getContentResolver() == null) return photoInfo;

        // A null projection returns every column, so each column index below may be -1 and is
        // checked before it is read.
        Cursor cursor = context.getContentResolver().query(uri, null,
                null,
                null,
                null);
        if (cursor != null) {
            try {

                int dataCulum = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int displayNameCulum = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int latitudeColoum = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                int longitudeColoum = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                int orientationColoum = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int bucketDisplayNameColoum = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataTakenColoum = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int dateModifiedColoum = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int mimeTypeColoum = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                int heightColoum = 0;
                int widthColoum = 0;
                if (fillSize) {
                    heightColoum = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                    widthColoum = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                }
                int i = 0;
                int totalCount = cursor.getCount();

                long useTime = 0;
                long ts = System.currentTimeMillis();
                int scanCount = 0;
                // The loop is bounded by getCount as well as by moveToNext, so it stops at the
                // reported row count.
                while (i < totalCount && cursor.moveToNext()) {
                    i++;
                    ImageInfo imageInfo = new ImageInfo();
                    if (dataCulum >= 0) {
                        imageInfo.path = cursor.getString(dataCulum);
                    }
                    if (displayNameCulum >= 0) {
                        imageInfo.name = cursor.getString(displayNameCulum);
                    }
                    if (latitudeColoum >= 0) {
                        imageInfo.lat = cursor.getString(latitudeColoum);
                    }
                    if (longitudeColoum >= 0) {
                        imageInfo.lon = cursor.getString(longitudeColoum);
                    }
                    if (orientationColoum >= 0) {
                        imageInfo.orientation = cursor.getInt(orientationColoum);
                    }

                    if (bucketDisplayNameColoum >= 0) {
                        imageInfo.albumName = cursor.getString(bucketDisplayNameColoum);
                    }

                    if (mimeTypeColoum >= 0) {
                        // Strips the MIME prefix, so image/jpeg becomes jpeg; a null MIME type
                        // becomes the text "null" through the concatenation.
                        imageInfo.type = ("" + cursor.getString(mimeTypeColoum)).replace("image/", "");
                    }

                    // DATE_TAKEN is in milliseconds and DATE_MODIFIED is in seconds, hence the
                    // multiplication by 1000 in the fallback: a modified value of 1,000 s becomes
                    // 1,000,000 ms. With neither value above 0, takeTime stays unset and the image
                    // is dropped by the final filter.
                    long dataTime = 0l;
                    if (dataTakenColoum >= 0) {
                        dataTime = cursor.getLong(dataTakenColoum);
                    }
                    if (dataTime <= 0 && dateModifiedColoum >= 0) {
                        dataTime = cursor.getLong(dateModifiedColoum) * 1000L;
                    }
                    if (dataTime > 0) {
                        imageInfo.takeTime = DateUtils.formatDate(dataTime, "yyyy-MM-dd HH:mm:ss");


                    }

                    Logger.log("PhotoGainer", " imageInfo" + i + ":" + imageInfo);
                    // Rows whose file does not exist on disk are skipped entirely.
                    boolean file_exist = FileCache.fileExists(imageInfo.path);
                    if(file_exist) {
                    	// Images stored under the app's own FileCache directory are left out, so
                    	// the app's cached copies do not show up as gallery photos.
                    	if(imageInfo.path.contains(FileCache.getInstance(context).getCachePath())) {
                    		continue;
                    	}
                    	
                        if (fillSize) {
                            if (heightColoum >= 0) {
                                imageInfo.height = cursor.getInt(heightColoum);
                            }
                            if (widthColoum >= 0) {
                                imageInfo.width = cursor.getInt(widthColoum);
                            }
                        }

                        // When the provider reports 0x0, the size is read from EXIF, where
                        // TAG_IMAGE_LENGTH is the height. If EXIF has neither tag, both stay 0.
                        if (imageInfo.height == 0 && imageInfo.width == 0) {
                            ExifInterface ex = new ExifInterface(imageInfo.path);
                            imageInfo.height = ex.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                            imageInfo.width = ex.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        }

                        // A file whose size is still unknown is handed to the media scanner for
                        // re-indexing. At most 20 such broadcasts are sent per query, so a large
                        // library with many unindexed files does not trigger a flood of scans.
                        if (file_exist && imageInfo.height == 0 && imageInfo.width == 0 && scanCount < 20) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanCount++;
                            intent.setData(Uri.fromFile(new File(imageInfo.path)));
                            context.sendBroadcast(intent);
                        }

                        // A blank bucket name falls back to the parent folder name, then to "其他",
                        // so every kept image has a non-blank albumName for groupByAlbum.
                        if (StringUtil.isBlank(imageInfo.albumName)) {
                            File file = new File(imageInfo.path);
                            file = file.getParentFile();
                            if (file != null)
                                imageInfo.albumName = "" + file.getName();
                        }
                        if (StringUtil.isBlank(imageInfo.albumName)) {
                            imageInfo.albumName = "其他";
                        }
                        // An orientation of 90 or 270 means the stored pixels are sideways, so
                        // width and height are swapped to the displayed shape: 4000x3000 at 90
                        // degrees becomes 3000 wide and 4000 high.
                        if (imageInfo.orientation % 180 == 90) {
                            int width = imageInfo.width;
                            int height = imageInfo.height;
                            imageInfo.width = height;
                            imageInfo.height = width;
                        }
                        // Keeps only dated images whose sides are both at least 250, or whose size
                        // is still unknown (0x0). A 300x200 image is dropped, while an unindexed
                        // 0x0 image is kept.
                        if (file_exist && !StringUtil.isBlank(imageInfo.takeTime) && ((imageInfo.height >= 250 && imageInfo.width >= 250)||(imageInfo.height==0&&imageInfo.width==0))) {
                            photoInfo.add(imageInfo);
                        }
                    }
                }

                // 耗时按100ms取整后上报
                useTime = (System.currentTimeMillis() - ts) / 100 * 100;
                // Reports the elapsed time, rounded down to 100 ms (1,234 ms becomes 1,200). It
                // also reports the total from getCount, which is the number of rows and not the
                // number kept. Each setEnabled call receives a condition on totalCount: over 10,
                // at most 10, or exactly 0. The second photoCount value is rounded down to tens,
                // so 57 becomes 50.
                EventBuilder.create("GAIN_PHOTOS_COUNT")
                        .addParam("useTime(ms)", useTime).setEnabled(totalCount > 10)
                        .addParam("photoCount", totalCount / 10 * 10).setEnabled(totalCount <= 10)
                        .addParam("photoCount", totalCount).setEnabled(totalCount == 0)
                        .addParam("count0model", Build.MODEL + " " + Build.VERSION.RELEASE)
                        .send();

            } catch (Exception e) {
                // Any exception, including an IOException from ExifInterface, ends the scan. The
                // images added so far are still returned, and the finally block closes the cursor.
                e.printStackTrace();
                EventAgent.reportError(e);
            } finally {
                cursor.close();
            }
        }

        return photoInfo;
    }


    /**
     * Updates the given ImageInfo in place from the first MediaStore row whose DATA equals its
     * path. With no match, or no resolver, the object is left unchanged. Unlike queryImages, it
     * applies no existence, cache, date or size filter.
     */
    public static void refreshImageInfo(Context context, ImageInfo imageInfo) {
        if (context.getContentResolver() == null) return;

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?",
                new String[]{imageInfo.path},
                null);
        boolean fillSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (cursor != null) {
            try {
                int dataCulum = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int displayNameCulum = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int latitudeColoum = cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE);
                int longitudeColoum = cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
                int orientationColoum = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int bucketDisplayNameColoum = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataTakenColoum = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int dateModifiedColoum = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int mimeTypeColoum = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                int heightColoum = 0;
                int widthColoum = 0;
                if (fillSize) {
                    heightColoum = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                    widthColoum = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                }
                // Only the first matching row is used. Fields whose columns are missing keep their
                // previous values.
                if (cursor.moveToNext()) {
                    if (dataCulum >= 0) {
                        imageInfo.path = cursor.getString(dataCulum);
                    }
                    if (displayNameCulum >= 0) {
                        imageInfo.name = cursor.getString(displayNameCulum);
                    }
                    if (latitudeColoum >= 0) {
                        imageInfo.lat = cursor.getString(latitudeColoum);
                    }
                    if (longitudeColoum >= 0) {
                        imageInfo.lon = cursor.getString(longitudeColoum);
                    }
                    if (orientationColoum >= 0) {
                        imageInfo.orientation = cursor.getInt(orientationColoum);
                    }

                    if (bucketDisplayNameColoum >= 0) {
                        imageInfo.albumName = cursor.getString(bucketDisplayNameColoum);
                    }

                    if (mimeTypeColoum >= 0) {
                        imageInfo.type = ("" + cursor.getString(mimeTypeColoum)).replace("image/", "");
                    }

                    long dataTime = 0l;
                    if (dataTakenColoum >= 0) {
                        dataTime = cursor.getLong(dataTakenColoum);
                    }
                    if (dataTime <= 0 && dateModifiedColoum >= 0) {
                        dataTime = cursor.getLong(dateModifiedColoum) * 1000L;
                    }
                    if (dataTime > 0) {
                        imageInfo.takeTime = DateUtils.formatDate(dataTime, "yyyy-MM-dd HH:mm:ss");
                    }


                    if (fillSize) {
                        if (heightColoum >= 0) {
                            imageInfo.height = cursor.getInt(heightColoum);
                        }
                        if (widthColoum >= 0) {
                            imageInfo.width = cursor.getInt(widthColoum);
                        }
                    }

                    if (imageInfo.height == 0 && imageInfo.width == 0) {
                        ExifInterface ex = new ExifInterface(imageInfo.path);
                        imageInfo.height = ex.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                        imageInfo.width = ex.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    }

                    // The swap runs once per call on the freshly read size. If no size column or
                    // EXIF value replaced the old values, a second call would swap them back.
                    if (imageInfo.orientation % 180 == 90) {
                        int width = imageInfo.width;
                        int height = imageInfo.height;
                        imageInfo.width = height;
                        imageInfo.height = width;
                    }


                    // Same album fallback as queryImages: first the parent folder name, then "其他".
                    if (StringUtil.isBlank(imageInfo.albumName)) {
                        File file = new File(imageInfo.path);
                        file = file.getParentFile();
                        imageInfo.albumName = "" + file.getName();
                    }
                    if (StringUtil.isBlank(imageInfo.albumName)) {
                        imageInfo.albumName = "其他";
                    }
                }
            } catch (Exception e) {
                // A failure is printed, reported through EventAgent and then swallowed. Fields set
                // before the failure stay updated.
                e.printStackTrace();
                EventAgent.reportError(e);
            } finally {
                cursor.close();
            }
        }
    }


    /**
     * Scans the external image store and orders the result with ImageInfo.ComparatorImageInfo.
     * groupByDay depends on this order to keep images from the same day next to each other.
     */
    public static ArrayList<ImageInfo> loadSortedImages(Context context) {
        ArrayList<ImageInfo> photoInfo = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Collections.sort(photoInfo, new ImageInfo.ComparatorImageInfo());
        return photoInfo;
    }


    /**
     * Walks the list once and starts a new group whenever an image's takeTime no longer begins
     * with the current group's day. Equal days are merged only when they are adjacent, so days A,
     * A, B, A give three groups. Returns null for null input and an empty list for empty input.
     * Each takeTime must be non-null, which queryImages ensures for the images it keeps.
     */
    public static ArrayList<DayImages> groupByDay(List<ImageInfo> sourceList) {
        if (sourceList == null) return null;
        ArrayList<DayImages> result = new ArrayList<DayImages>();

        int i = 0;
        while (i < sourceList.size()) {
            // The first 10 characters of a yyyy-MM-dd HH:mm:ss takeTime are the yyyy-MM-dd date
            // part.
            String today = StringUtil.substringRange(sourceList.get(i).takeTime, 0, 10);
            DayImages dayImage = new DayImages();
            dayImage.time = today;
            dayImage.imageList = new ArrayList<ImageInfo>();
            while (true) {
                dayImage.imageList.add(sourceList.get(i));
                i++;
                if (i >= sourceList.size() || !sourceList.get(i).takeTime.startsWith(dayImage.time))
                    break;
            }
            result.add(dayImage);
        }

        return result;
    }

    /**
     * Buckets images by albumName, keeping the input order within each album. Because a HashMap is
     * used, the order of the albums after the first entry is unspecified.
     */
    private static ArrayList<AlbumImages> groupByAlbum(ArrayList<ImageInfo> sourceList) {
        if (sourceList == null) return null;
        Map<String, ArrayList<ImageInfo>> map = new HashMap<String, ArrayList<ImageInfo>>();
        for (int i = 0; i < sourceList.size(); i++) {
            if (map.get(sourceList.get(i).albumName) == null) {
                map.put(sourceList.get(i).albumName, new ArrayList<ImageInfo>());
            }
            map.get(sourceList.get(i).albumName).add(sourceList.get(i));
        }
        ArrayList<AlbumImages> result = new ArrayList<AlbumImages>();
        AlbumImages albumImages = new AlbumImages();
        albumImages.albumName = "所有图片";
        // The all-images entry holds the input list itself, not a copy, so changes to either one
        // show in the other.
        albumImages.imageList = sourceList;
        result.add(albumImages);
        for (Map.Entry<String, ArrayList<ImageInfo>> entry : map.entrySet()) {
            albumImages = new AlbumImages();
            albumImages.albumName = entry.getKey();
            albumImages.imageList = entry.getValue();
            result.add(albumImages);
        }
        return result;
    }

    /**
     * Replaces the shared albums cache on every call; the same list is also returned.
     */
    public static ArrayList<AlbumImages> loadAlbums(Context context) {
        albums = groupByAlbum(loadSortedImages(context));
        return albums;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees (90, 180 or 270). Mirrored orientations,
     * a missing tag, and a file that cannot be read all give 0.
     */
    public static int getExifRotation(String imgpath) {
        int degree = 0;
        try {
            // Create an ExifInterface object for accessing the image EXIF
            // metadata
            ExifInterface exifInterface = new ExifInterface(imgpath);
            // Obtain the image's orientation
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns the same bitmap when no rotation is needed. Otherwise it returns a new bitmap
     * rotated by the EXIF degrees, drawn with filtering. A null bitmap returns null.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) return null;

        //将Exif的旋转方向保存到bitmap中
        int exifRotation = getExifRotation(path);
        if (exifRotation != 0) {
            // 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
            Matrix m = new Matrix();
            m.postRotate(exifRotation); // 旋转图片 动作
            // 创建新的图片
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);

            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

}
