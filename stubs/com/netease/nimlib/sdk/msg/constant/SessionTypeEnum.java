// Stand-in for the NetEase NIM SDK, which these machines cannot have: the kinds of session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
