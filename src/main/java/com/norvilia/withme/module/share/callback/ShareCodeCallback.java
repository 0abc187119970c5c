package com.norvilia.withme.module.share.callback;

/**
 * 分享结果回调
 */
public interface ShareCodeCallback {
    /**
     * @param code 结果码
     */
    public void onResult(int code);
}
