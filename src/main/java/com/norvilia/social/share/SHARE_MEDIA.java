/*
 * Lists the share targets that ShareListener results report as platform type.
 */
package com.norvilia.social.share;

public enum SHARE_MEDIA {

  QQ,
  QQ_ZONE,
  WEIBO,
  WEIXIN,
  WEIXIN_CIRCLE,
  QQ_IMAGE,
  WEIBO_IMAGE,
  WEIXIN_IMAGE,
  WEIXIN_CIRCLE_IMAGE
}
