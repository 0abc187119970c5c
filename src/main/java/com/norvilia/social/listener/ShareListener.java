package com.norvilia.social.listener;

import com.norvilia.social.share.SHARE_MEDIA;

/**
 * Receives the outcome of one share request; platform_type says which target it was for.
 */
public interface ShareListener {

  /**
   * 返回分享操作的结果
   *
   * @param platform_type 平台类型
   * @param data          平台返回的数据
   * @param code          返回码
   */
  void onResult(SHARE_MEDIA platform_type, Object data, int code);
}
