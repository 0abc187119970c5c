// Stand-in for the NetEase NIM SDK, which these machines cannot have: the delivery settings of a custom notification.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotificationConfig {
}
