// Stand-in for the WeChat SDK (sign-in/share service, not rebuilt here): the WeChat app counts as not installed, no network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static volatile boolean testPaid = false;

    /**
     * Test hook for WeChat Pay, off by default (nothing in the app sets it): while on, sendReq takes a
     * PayReq (answers true). The app has no receiver for WeChat Pay's answer, so no response follows;
     * the trade itself is paid only through the backend replacement's markPaid.
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always false, unlike the WeChat SDK, which checks whether WeChat is installed on
                // the device.
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            /** Nothing takes the request: no WeChat app, so no response ever comes back (a PayReq is taken only under the test hook). */
            @Override
            public boolean sendReq(BaseReq req) {
                return testPaid && req instanceof PayReq;
            }

            /** No intent here comes from WeChat, so the handler is never called. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
