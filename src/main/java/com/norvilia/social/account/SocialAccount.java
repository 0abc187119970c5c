/*
 * Exposes an app id, key and secret as plain string accessors.
 */
package com.norvilia.social.account;

public interface SocialAccount {

  String getAppId();

  String getAppKey();

  String getAppSecret();
}
