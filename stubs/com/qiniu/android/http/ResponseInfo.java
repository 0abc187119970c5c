// Replacement for the Qiniu cloud storage SDK, which these machines cannot have: the outcome of one upload (200 = stored; -1 = network/file error; -2 = cancelled).
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;

    public final int statusCode;
    public final String reqId;
    public final String xlog;
    public final String xvia;
    public final String host;
    public final String path;
    public final String ip;
    public final int port;
    public final double duration;
    public final long sent;
    public final String error;

    public ResponseInfo(int statusCode, String reqId, String xlog, String xvia, String host, String path,
                        String ip, int port, double duration, long sent, String error) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.xlog = xlog;
        this.xvia = xvia;
        this.host = host;
        this.path = path;
        this.ip = ip;
        this.port = port;
        this.duration = duration;
        this.sent = sent;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo statusCode:" + statusCode + ", host:" + host + ", path:" + path
                + ", duration:" + duration + " s, sent:" + sent + ", error:" + error + "}";
    }
}
