// Stand-in for the NetEase NIM SDK, which these machines cannot have: the fields of a team.
package com.netease.nimlib.sdk.team.constant;

public enum TeamFieldEnum {
    ICON
}
