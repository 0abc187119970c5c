// Stand-in for the NetEase NIM SDK, which these machines cannot have: result codes.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
}
