package com.norvilia.withme.module.apkupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Started service that downloads an APK in the background and reports progress in a notification.
 * onStartCommand reads the URL, name and version from the intent extras, deletes any old file at
 * the version's path, posts the notification and starts DownloadThread. The thread streams the
 * download to a temp file, renames it into place and posts a message to the handler. The handler
 * marks the notification done or failed, launches the installer on success and stops the service.
 * The fields are written before the thread starts and read by both the thread and the handler.
 */
public class ApkUpdateService extends Service {

    /**
     * A fixed id, so every progress and result update replaces the same notification.
     */
    private final int notificationId = 0x6000;

    private String downloadUrl;
    private String apkPath;
    private String appName;
    private String version;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With the default sticky return at the end, the system may restart the service with a
        // null intent; that case only stops it.
        if (intent == null) {
            this.stopSelf();
            return START_NOT_STICKY;
        }
        appName = intent.getStringExtra("DOWN_NAME");
        if(StringUtil.isBlank(appName)){
            appName = getResources().getString(R.string.app_name_withme) ;
        }
        version = intent.getStringExtra("DOWN_VERSION");
        downloadUrl = intent.getStringExtra("DOWN_URL");
        apkPath = ApkFiles.getApkPath(version) ;
        if(!StringUtil.isBlank(apkPath)){
            File file = new File(apkPath);
            if( file.exists()) {
                file.delete();
            }
            showNotification();
            startDownload();
        }else{
            Toast.makeText(ApkUpdateService.this, "找不到储存路径", Toast.LENGTH_SHORT).show();
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private class DownloadThread extends Thread{

        @Override
        public void run() {
            // Posts what 1 on success and 0 on an exception; a download of zero bytes posts
            // nothing, so the handler never runs for it.
            Message message = new Message();
            try {
                if(downloadFile(downloadUrl, apkPath)) {
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 0;
                handler.sendMessage(message);
            }
        }

    }

    public void startDownload(){
        DownloadThread downloadThread = new DownloadThread();
        downloadThread.start();
    }


    public void showNotification(){
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_start_launcher)
                .setLargeIcon(
                        BitmapFactory.decodeResource(AppInitializer.appContext.getResources(),
                                R.drawable.ic_launcher))
                .setContentTitle(getResources().getString(R.string.app_name_withme)
                        + "正在下载...").setContentText("正在下载..").setTicker("正在下载..").setAutoCancel(true);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Returns true when at least one byte was read; throws on a 404 or on any I/O error, which
     * DownloadThread turns into a failure message.
     */
    public  boolean downloadFile(String url, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();// 打开连接
        conn.setConnectTimeout(10000);// 设置连接超时时间为10秒
        conn.setReadTimeout(10000);// 设置读取超时时间为10秒
        // This is -1 when the server sends no length; then only the first chunk updates the
        // notification, because progress*100/-1 is negative after that.
        int contentLength = conn.getContentLength();
        if (conn.getResponseCode() == 404) {// 404未找到该资源
            throw new Exception("fail!");
        }
        // The data is written to a uniquely named temp file and only renamed onto the APK path
        // after the read loop ends.
        File file = File.createTempFile(UUID.randomUUID().toString(),".tmp",new File(FileCache.getInstance(AppInitializer.appContext).getTempPath())) ;
        InputStream is = conn.getInputStream();// 获取输入流
        OutputStream os = new FileOutputStream(file, false);// 获取文件输出流
        byte[] buffer = new byte[1024];// 创建数据缓冲区
        int len = 0;
        int percent = 0;// 当前下载百分比
        int progress = 0;
        while ((len = is.read(buffer)) != -1) {// 循环读取数据
            os.write(buffer, 0, len);// 写数据
            progress += len;
            // 每增加3%刷新一次通知
            if(percent ==0 || progress * 100 / contentLength - percent >= 3){
                percent += 3;
                notificationBuilder.setContentTitle("正在下载" + appName);
                notificationBuilder.setTicker("正在下载 " + percent + "%");
                notificationBuilder.setContentText(percent+"%");
                notificationBuilder.setProgress(100,percent,false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
        is.close();// 关闭输入流
        os.close();// 关闭输出流
        conn.disconnect();// 断开HTTP链接
        // Moves the finished temp file onto the APK path built in onStartCommand.
        file.renameTo(new File(path));
        return progress > 0;// 文件下载成功
    }

    /**
     * 处理消息：下载失败时提示失败
     * 下载完成：调用文件路径，打开安装界面
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was created with the service on the main thread, so the notification and
            // install calls run there rather than on the download thread.
            switch (msg.what) {
                case 0:
                    notificationBuilder.setContentTitle(appName+"下载失败");
                    notificationBuilder.setContentText("请检查网络");
                    notificationBuilder.setTicker(appName+"下载失败");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // The failure text stays in the notification after the service stops.
                    ApkUpdateService.this.stopSelf();
                    break;
                case 1:
                    Uri uri = Uri.fromFile(new File(apkPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    // Tapping the finished notification opens the installer, so the install can be
                    // started again after the direct launch below.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            ApkUpdateService.this, 0, intent, 0);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setContentTitle(appName+"下载完成");
                    notificationBuilder.setContentText("点击安装更新");
                    notificationBuilder.setTicker(appName+"下载完成");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // The application context works here because ApkFiles.install adds
                    // FLAG_ACTIVITY_NEW_TASK.
                    ApkFiles.install(getApplicationContext(),apkPath);
                    ApkUpdateService.this.stopSelf();
                    break;
            }
        }

    };

}
