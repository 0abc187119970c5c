/*
 * Callback base that shows every error message as a toast and leaves success and finish to
 * subclasses.
 */
package com.norvilia.withme.http;

import com.norvilia.withme.utils.ToastUtil;

public abstract class ToastResponseCallback extends ResponseCallback {
    @Override
    public void onError(int code, String msg) {
        ToastUtil.showText(msg);
    }
}
