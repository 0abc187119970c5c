/*
 * Declares one callback that receives an integer share status.
 */
package com.norvilia.withme.module.share.callback;

/**
 * 分享状态回调
 *
 */
public interface ShareStatusCallback {

    public void onResult(int status);

}
