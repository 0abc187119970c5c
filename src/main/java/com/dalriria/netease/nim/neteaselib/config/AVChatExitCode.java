/*
 * Maps an int exit code to a readable name; only the listed codes have names, and every other
 * value falls to the default case.
 */
package com.dalriria.netease.nim.neteaselib.config;

/**
 * Names of the exit codes AVChatController closes a call with (and of the SDK failure 403).
 */
public class AVChatExitCode {

    public static String getExitString(int code) {
        switch (code) {
            case 0:
                return "PEER_HANGUP";
            case 1:
                return "PEER_REJECT";
            case 2:
                return "HANGUP";
            case 6:
                return "PEER_BUSY";
            case 8:
                return "NET_BROKEN";
            case 10:
                return "NET_ERROR";
            case 12:
                return "LOCAL_PROTOCOL_LOW_VERSION";
            case 13:
                return "PEER_PROTOCOL_LOW_VERSION";
            case 14:
                return "INVALID_CHANNEL";
            case 15:
                return "DEVICE_NO_READY";
            case 19:
                return "PEER_NO_RESPONSE";
            case 20:
                return "CANCEL";
            case 21:
                return "LOCAL_CALL_BUSY";
            case 403:
                return "NO_PERMISSION";
            default:
                // Any other value, including the gaps such as 7 or 11, comes back as e.g.
                // "UNKNOWN(7)", so the method never returns null.
                return "UNKNOWN(" + code + ")";
        }
    }
}
