/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalriria.netease.nim.neteaselib.avchat;

public class AVChatNotification {
}
