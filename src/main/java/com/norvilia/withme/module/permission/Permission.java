/*
 * Pairs each runtime permission the app requests with its Android permission string and an
 * explanation for the settings toast.
 */
package com.norvilia.withme.module.permission;

import android.Manifest;

public enum Permission {
    CONTACTS(Manifest.permission.READ_CONTACTS, "获取通讯录联系人"),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储文件"),
    CAMERA(Manifest.permission.CAMERA, "相机"),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "获取位置信息"),
    RECORD(Manifest.permission.RECORD_AUDIO, "录音"),
    PHONE(Manifest.permission.READ_PHONE_STATE, "读取手机信息");

    private String name;
    /**
     * Feature description that PermissionManager puts into its toast when a permission is
     * permanently denied.
     */
    private String explain;

    Permission(String name, String explain) {
        this.name = name;
        this.explain = explain;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }
}
