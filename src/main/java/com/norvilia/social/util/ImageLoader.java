/*
 * Downloads an image with HttpURLConnection and decodes it to a Bitmap. fetchBitmap does this
 * blocking; loadBitmap runs it on AsyncTask's serial background executor, so loads run one at a
 * time.
 */
package com.norvilia.social.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalriria.uikit.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

  /**
   * 异步加载网络图片
   */
  public static void loadBitmap(String url, BitmapCallback callback) {
    Logger.d("LoadUtils", url + "");
    // The callback runs on that background thread, not the main thread, and gets null when the
    // fetch fails.
    AsyncTask.execute(() -> {
      Bitmap bitmap = fetchBitmap(url);
      if (callback != null) {
        callback.onBitmapLoaded(bitmap);
      }
    });
  }

  // 获得网络图片
  public static Bitmap fetchBitmap(String url) {
    Bitmap bitmap = null;
    try {
      URL urls = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
      if (conn == null) {
        bitmap = null;
      } else {
        conn.setDoInput(true);
        conn.connect();
        InputStream is = conn.getInputStream();
        // decodeStream returns null for data it cannot decode.
        bitmap = BitmapFactory.decodeStream(is);
        is.close();
      }
    } catch (Exception e) {
      // Connection and read exceptions are printed and leave bitmap null.
      e.printStackTrace();
    }
    return bitmap;
  }


  public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);
  }
}
