// Stand-in for the Sina Weibo SDK (sign-in/share service, not rebuilt here): the Weibo app counts as not installed, sign-in answers cancelled, no network.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
