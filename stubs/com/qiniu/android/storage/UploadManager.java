// Replacement for the Qiniu cloud storage SDK, which these machines cannot have: sends the file to the app's backend (POST <withme.server>/upload?key=&token=, raw bytes), reporting progress, honouring cancellation and answering on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.norvilia.withme.app.config.UrlConfig;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {

    private static final int CHUNK = 16 * 1024;

    private final Handler main = new Handler(Looper.getMainLooper());

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo[] info = new ResponseInfo[1];
                final JSONObject[] response = new JSONObject[1];
                long start = System.currentTimeMillis();
                long sent = 0;
                String host = null;
                String path = null;
                int port = -1;
                HttpURLConnection conn = null;
                try {
                    File file = new File(filePath);
                    long total = file.length();
                    URL url = new URL(UrlConfig.getApiRoot() + "upload?key=" + URLEncoder.encode(key, "UTF-8")
                            + "&token=" + URLEncoder.encode(token, "UTF-8"));
                    host = url.getHost();
                    path = url.getPath();
                    port = url.getPort();
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
                    conn.setFixedLengthStreamingMode(total);
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        byte[] buf = new byte[CHUNK];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (cancelled(options)) {
                                info[0] = result(ResponseInfo.Cancelled, host, path, port, start, sent, "cancelled by user");
                                break;
                            }
                            out.write(buf, 0, n);
                            sent += n;
                            progress(options, key, total == 0 ? 1.0 : (double) sent / total);
                        }
                    }
                    if (info[0] == null) {
                        int code = conn.getResponseCode();
                        InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                        String text = body == null ? "" : read(body);
                        JSONObject json = text.isEmpty() ? null : new JSONObject(text);
                        response[0] = json;
                        String error = code == 200 ? null : (json != null ? json.optString("error", "") : text);
                        info[0] = result(code, host, path, port, start, sent, error);
                    }
                } catch (Exception e) {
                    // a cancelled upload is cut off mid-body, so closing its stream fails: it stays cancelled
                    if (info[0] == null) info[0] = result(ResponseInfo.NetworkError, host, path, port, start, sent, String.valueOf(e));
                } finally {
                    if (conn != null) conn.disconnect();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completionHandler != null) completionHandler.complete(key, info[0], response[0]);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private static boolean cancelled(UploadOptions options) {
        return options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private void progress(final UploadOptions options, final String key, final double percent) {
        if (options == null || options.progressHandler == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                options.progressHandler.progress(key, percent);
            }
        });
    }

    private static ResponseInfo result(int code, String host, String path, int port, long start, long sent, String error) {
        // The request id, xlog and xvia always come out blank and ip repeats the host name, unlike
        // the Qiniu SDK, which fills them from the server's response headers and the address it
        // connected to.
        return new ResponseInfo(code, "", "", "", host, path, host, port,
                (System.currentTimeMillis() - start) / 1000.0, sent, error);
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toString("UTF-8");
        }
    }
}
