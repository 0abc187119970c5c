/*
 * Builds the invite link shown in the user's QR code, and tests whether a scanned string is such a
 * link.
 */
package com.norvilia.withme.module.timeline.common;

import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

public class InviteUrlHelper {

    public static String buildInviteUrl(){
        String url;
        // With identify code "abc" the link is base + "?uniqueCode=abc"; without one it falls back
        // to the user id.
        if(StringUtil.isBlank(UserStore.getIdentifyCode())){
            url = UrlConfig.getQrcodeUrl() + "?uid=" + UserStore.getUserId();
        }else{
            url = UrlConfig.getQrcodeUrl() + "?uniqueCode=" + UserStore.getIdentifyCode();
        }
        return url;
    }


    public static boolean isInviteUrl(String url){
        return url != null && url.startsWith(UrlConfig.getQrcodeUrl());
    }
}
