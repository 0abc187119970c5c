// Stand-in for the Tencent QQ SDK (sign-in/share service, not rebuilt here): login and share answer cancelled, no network.
package com.tencent.connect.auth;

public class QQToken {
}
