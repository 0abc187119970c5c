// Replacement for the Qiniu cloud storage SDK, which these machines cannot have: polled while an upload runs; true stops it.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
