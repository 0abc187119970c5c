/*
 * Fetches voice clips over HTTP into a local cache file and reports the result to a VoicePlayer
 * callback. download skips a clip that VoicePlayer reports as playing, plays a local file that
 * already exists, and only otherwise starts a worker thread that streams the URL into the
 * request's file path. Results from the worker reach the callback through handlers on the main
 * looper, while the early URL and network checks call it directly on the caller's thread.
 * downloadThreads keys each running thread by its URL.
 */
package com.norvilia.withme.module.app.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.utils.NetWorkUtil;
import com.norvilia.withme.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 语音下载;
 */
public class AudioDownloader {

    private static AudioDownloader instance = null;

    /**
     * Creates the one shared instance lazily on the first call.
     */
    public static synchronized AudioDownloader getInstance() {
        if (null == instance) {
            synchronized (AudioDownloader.class) {
                if (null == instance) {
                    instance = new AudioDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Running download threads keyed by URL; a thread adds its entry when it starts and removes it
     * on success or on an IOException.
     */
    private HashMap<String, Thread> downloadThreads = new HashMap<String, Thread>();

    private AudioDownloader() {

    }

    public boolean isDownloaded(DownloadRequest request) {
        return VoicePlayer.isPlayingPath(request.getPlayPath());
    }

    /**
     * 下载并选择合适的回调
     */
    public void download(DownloadRequest request, VoicePlayer.PlayerCallback callback) {
        if (isDownloaded(request)) {
            return;
        }

        // A source file or an already downloaded cache file is played directly instead of being
        // fetched again.
        if (!StringUtil.isBlank(request.getPlayPath())) {
            VoicePlayer.play(request.getPlayPath(), callback);
            return;
        }

        startDownload(request, callback);
    }

    /**
     * 开启下载线程;
     *
     * @param callback 回调对象
     */
    private void startDownload(final DownloadRequest request, final VoicePlayer.PlayerCallback callback) {
        // Reported codes are 0 for a missing URL and -1 with a message when offline; both are
        // reported synchronously, before any thread exists.
        if (StringUtil.isBlank(request.getUrl())) {
            if (null != callback) {
                callback.onError(0, "");
            }
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(AppInitializer.appContext)) {
            if (null != callback) {
                callback.onError(-1, ResourceUtils.getString(R.string.network_is_not_available));
            }
            return;
        }

        Thread downloadThread = new Thread() {
            @Override
            public void run() {
                downloadThreads.put(request.getUrl(), this);
                try {
                    doDownload(request, callback);
                } catch (IOException e) {
                    postFailure(callback, 1, "");
                    downloadThreads.remove(request.getUrl());
                    e.printStackTrace();
                }
            }
        };
        downloadThread.start();
    }

    /**
     * 下载操作
     */
    private void doDownload(DownloadRequest request, VoicePlayer.PlayerCallback callback) throws IOException {
        if (null == request || StringUtil.isBlank(request.getUrl())) {
            postFailure(callback, 1, "");
            return;
        }
        URL url = new URL(request.getUrl());
        URLConnection conn = url.openConnection();
        if (null == conn) {
            postFailure(callback, -2, "");
            return;
        }
        conn.connect();
        InputStream in = conn.getInputStream();
        // getContentLength returns -1 when the length is unknown, so such responses are reported
        // as failure 1, as are empty ones.
        int total = conn.getContentLength();
        if (null == in || total <= 0) {
            postFailure(callback, 1, "");
            return;
        }
        File file = new File(request.getFilePath());
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte temp[] = new byte[1024];
            int count;
            while ((count = in.read(temp)) != -1) {
                out.write(temp, 0, count);
            }
        } catch (IOException e) {
            in.close();
            // A partial file at the cache path would later pass as the whole clip.
            file.delete();
            throw e;
        } finally {
            out.close();
        }
        downloadThreads.remove(request.getUrl());
        // Success is posted before the input stream is closed, and a failure to close is only
        // logged.
        postSuccess(callback, file.getPath());
        try {
            in.close();
        } catch (Exception e) {
            Log.e("", "" + e.getMessage(), e);
        }
    }

    /**
     * 失败回调处理;
     *
     * @param callback 回调
     * @param code     错误码
     * @param message  错误信息
     */
    private void postFailure(final VoicePlayer.PlayerCallback callback, final int code, final String message) {
        // A new Handler on the main looper for each call makes the callback run on the UI thread,
        // whichever thread reports.
        if (null != callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, message);
                }
            });
        }
    }
    /**
     * 成功回调处理;
     *
     * @param callback 回调
     * @param path     文件路径
     */
    private void postSuccess(final VoicePlayer.PlayerCallback callback, final String path) {
        if (null != callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPrepared(path);
                }
            });
        }
    }

}
