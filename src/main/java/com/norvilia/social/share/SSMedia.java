/*
 * Bundles one optional payload per share target type, WXMedia, WBMedia and QQMedia, as a
 * Serializable bean. Each getter returns null for any payload never set.
 */
package com.norvilia.social.share;

import com.norvilia.social.share.qq.QQMedia;
import com.norvilia.social.share.weibo.WBMedia;
import com.norvilia.social.share.weixin.WXMedia;

import java.io.Serializable;

public class SSMedia implements Serializable {
  private WXMedia wxMedia;
  private WBMedia wbMedia;
  private QQMedia qqMedia;

  public WXMedia getWxMedia() {
    return wxMedia;
  }

  public void setWxMedia(WXMedia wxMedia) {
    this.wxMedia = wxMedia;
  }

  public WBMedia getWbMedia() {
    return wbMedia;
  }

  public void setWbMedia(WBMedia wbMedia) {
    this.wbMedia = wbMedia;
  }

  public QQMedia getQqMedia() {
    return qqMedia;
  }

  public void setQqMedia(QQMedia qqMedia) {
    this.qqMedia = qqMedia;
  }
}
