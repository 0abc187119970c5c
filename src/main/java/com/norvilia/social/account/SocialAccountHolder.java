/*
 * Keeps one process-wide SocialAccount in a static field. setAccount must run before getAccount,
 * which throws IllegalArgumentException until then.
 */
package com.norvilia.social.account;

public class SocialAccountHolder {
  private static SocialAccount account;


  public static void setAccount(SocialAccount account) {
    SocialAccountHolder.account = account;
  }


  public static SocialAccount getAccount() {
    if (account == null) {
      throw new IllegalArgumentException("请设置SocialAccount!!!");
    }
    return account;
  }
}
