/*
 * Describes shareable content: its target, validity, extra values and image.
 */
package com.norvilia.social.share;

public interface ShareContent {

  SHARE_MEDIA getShareMedia();

  boolean isValid();

  Object[] getExtras();

  void setImage(SSImage image);
}
