// Replacement for the Qiniu cloud storage SDK, which these machines cannot have: upload progress, percent from 0 to 1 (on the main thread).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
